// Replacement for the in-house lib.managerstorage module: reads a text object by its storage key
// over HTTP from the catalogue host (string resource url_catalogue_server) on a background thread,
// and answers on the main thread. Without an active network it fails, as the real fetch would.
package lib.managerstorage

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL

object ManagerStorage {
    fun init() {}

    fun getStringFromUrl(context: Context, key: String, listener: OnGetStringFromUrlListener) {
        val url = context.getString(g3.camerag.R.string.url_catalogue_server) + key.removePrefix("/")
        val network = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo
        if (network == null || !network.isConnected) {
            Handler(Looper.getMainLooper()).post { listener.OnFailListener() }
            return
        }
        Thread {
            val str: String? = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode == HttpURLConnection.HTTP_OK)
                        connection.inputStream.bufferedReader().use { it.readText() } else null
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post {
                if (str != null) listener.OnSuccessListener(str) else listener.OnFailListener()
            }
        }.start()
    }
}
