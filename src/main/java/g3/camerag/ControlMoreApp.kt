package g3.camerag

import android.app.Activity
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.orhanobut.hawk.Hawk
import lib.managerstorage.ManagerStorage
import lib.managerstorage.OnGetStringFromUrlListener
import mylibsutil.util.ExtraUtils
import mylibsutil.util.UtilLib
import kotlin.random.Random

/**
 * The developer's list of promoted apps ("more apps"), shown in place of a native ad that could not
 * be loaded.
 */
object ControlMoreApp {

    class ItemMoreApp {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("package")
        var packageName: String? = null

        /**
         * Absolute URL, or a path relative to the catalogue server.
         */
        @SerializedName("icon")
        var icon: String? = null
    }

    class ListMoreApp {
        @SerializedName("list")
        var list: List<ItemMoreApp>? = null
    }

    /**
     * Fetches the list when nothing is cached, and otherwise on every COUNT_DATA_MORE_APP-th call.
     * A failed or empty answer keeps the cached list.
     */
    fun requestUpdateListMoreApp(activity: Activity) {
        val count = Hawk.get(AppConst.KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP, 0) + 1
        Hawk.put(AppConst.KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP, count)
        if (Hawk.contains(AppConst.KEY_SAVE_DATA_MORE_APP) && count < AppConst.COUNT_DATA_MORE_APP) return
        ManagerStorage.getStringFromUrl(activity, AppConst.linkApiMoreApp, object : OnGetStringFromUrlListener {
            override fun OnSuccessListener(str: String) {
                if (str.isNotEmpty()) {
                    Hawk.put(AppConst.KEY_SAVE_DATA_MORE_APP, str)
                    Hawk.put(AppConst.KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP, 0)
                }
            }

            override fun OnFailListener() {
            }
        })
    }

    /**
     * Draws one promoted app (not this app) from the cached list into layout: icon, name and an
     * install button that opens its store page. Leaves layout untouched when there is nothing to show.
     */
    fun loadNative(activity: Activity?, layout: LinearLayout?, nativeType: Int?) {
        if (activity == null || layout == null) return
        val data: String = Hawk.get(AppConst.KEY_SAVE_DATA_MORE_APP, "")
        if (data.isEmpty()) return
        val list = try {
            Gson().fromJson(data, ListMoreApp::class.java)?.list
        } catch (e: JsonSyntaxException) {
            null
        } ?: return
        val listApp = list.filter { !it.packageName.isNullOrEmpty() && it.packageName != activity.packageName }
        if (listApp.isEmpty()) return
        val item = listApp[Random.nextInt(listApp.size)]

        // Small banners (nativeSmall, native50) get a small icon; the other sizes a large one.
        val isSmall = nativeType == GlobalApplication.nativeSmall || nativeType == GlobalApplication.native50
        val sizeIcon = ExtraUtils.convertDpToPixel(if (isSmall) 40f else 72f, activity).toInt()
        val padding = ExtraUtils.convertDpToPixel(8f, activity).toInt()

        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(padding, padding, padding, padding)

        val icon = ImageView(activity)
        row.addView(icon, LinearLayout.LayoutParams(sizeIcon, sizeIcon))
        val linkIcon = item.icon
        if (!linkIcon.isNullOrEmpty()) {
            val url = if (linkIcon.startsWith("http")) linkIcon
            else activity.getString(R.string.url_catalogue_server) + linkIcon.removePrefix("/")
            Glide.with(activity).load(url).into(icon)
        }

        val name = TextView(activity)
        name.text = item.name ?: item.packageName
        name.setPadding(padding, 0, padding, 0)
        row.addView(name, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

        val btnInstall = Button(activity)
        btnInstall.setText(R.string.install)
        row.addView(btnInstall, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        btnInstall.setOnClickListener {
            UtilLib.getInstance().showDetailApp(activity, item.packageName!!)
        }
        row.setOnClickListener { btnInstall.performClick() }

        layout.removeAllViews()
        layout.addView(row, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }
}
