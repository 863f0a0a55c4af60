// Replacement for AWS Amplify (core + S3 storage): the object store is the catalogue server named by
// the string resource url_catalogue_server. Storage.list(prefix) asks it, over HTTP on a background
// thread, for GET <server>list?prefix=<prefix> (one key per line) and answers on the main looper.
package com.amplifyframework.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amplifyframework.storage.StorageException
import com.amplifyframework.storage.StorageItem
import com.amplifyframework.storage.result.StorageListResult
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object Amplify {
    private var server: String? = null

    @JvmField
    val Storage = StorageCategory()

    fun addPlugin(plugin: Any) {}

    fun configure(context: Context) {
        server = context.getString(g3.camerag.R.string.url_catalogue_server)
    }

    class StorageCategory {
        fun list(path: String, onSuccess: Consumer<StorageListResult>, onError: Consumer<StorageException>) {
            val main = Handler(Looper.getMainLooper())
            Thread {
                try {
                    val base = server ?: throw IllegalStateException("Amplify is not configured")
                    val connection = URL(base + "list?prefix=" + URLEncoder.encode(path, "UTF-8")).openConnection() as HttpURLConnection
                    try {
                        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                            throw IllegalStateException("HTTP " + connection.responseCode)
                        }
                        val keys = connection.inputStream.bufferedReader().readLines().filter { it.isNotEmpty() }
                        val result = StorageListResult(keys.map { StorageItem(it) })
                        main.post { onSuccess.accept(result) }
                    } finally {
                        connection.disconnect()
                    }
                } catch (e: Exception) {
                    main.post { onError.accept(StorageException("Storage.list failed for $path: $e", e)) }
                }
            }.start()
        }
    }
}

fun interface Consumer<T> {
    fun accept(value: T)
}
