/*
 * Holds stateless helpers that an app's screens call directly: time formatting, media-store
 * copying and scanning, screen and view sizing, delayed callbacks, file downloads, share and store
 * intents, blend-mode lookup and a URL check. Nothing is shared between calls apart from the
 * store-link prefix and the colour list at the end. Every share helper calls disableExposure first
 * and then sends an ACTION_SEND intent that carries the given path as EXTRA_STREAM. Output paths
 * come from ConfigCameraG, so copyToPublic and the gallery folder settings there must agree.
 */
package g3.camerag.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff.Mode
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.provider.MediaStore
import android.provider.Telephony
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.webkit.MimeTypeMap
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import g3.camerag.ConfigCameraG
import g3.camerag.R
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.roundToInt
import mylibsutil.util.T

object AppUtil {

    /**
     * Builds "mm:ss" by zero-padding minutes and seconds separately. For example, 65,000 ms gives
     * sec = 65 % 60 = 5 and min = 1, so the result is "01:05". Any input under one second returns
     * "00:00".
     */
    fun formatSeconds(millisSeconds: Long): String {
        if (millisSeconds < 1000) return "00:00"

        val sec = (millisSeconds / 1000) % 60
        val min = millisSeconds / 60000 % 60
        val hour = millisSeconds / 3600000
        return ((if (min == 0L) "00" else if (min < 10) "0$min" else min.toString()) + ":"
                + if (sec == 0L) "00" else if (sec < 10) "0$sec" else sec.toString())
    }
    /**
     * Int overload that widens to Long so callers holding Int durations reuse the same formatting.
     */
    fun formatSeconds(millisSeconds: Int) = formatSeconds(millisSeconds.toLong())

    /**
     * Asks the media scanner, by broadcast, to index the file at path through a file-scheme Uri
     * built from it.
     */
    fun scanMedia(context: Context, path: String) {
        val file = File(path)
        val uri = Uri.fromFile(file)
        val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        context.sendBroadcast(scanFileIntent)
    }

    /**
     * Copies the video at pathCurrent into the gallery folder as "Video_<millis>.mp4" and returns
     * the path the copy ended up under. On API 29 and later it goes through MediaStore, and on
     * older versions through a direct file copy.
     */
    @SuppressLint("InlinedApi")
    fun copyToPublic(pathCurrent:String,context: Context):String {
        //copy to Public
        /*Public Folder*/
        Log.d("copyToPublic", "pathCurrent = $pathCurrent")
        val currentTime = System.currentTimeMillis()
        var videoName = "Video_$currentTime.mp4"
        var stream: OutputStream
        var inStream: InputStream?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.Video.Media.DISPLAY_NAME, videoName)
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            values.put(MediaStore.Video.Media.RELATIVE_PATH,
                    ConfigCameraG.pathFolderGalleryApp)
            Log.d("copyToPublic", "values.RELATIVE_PATH = " + values.getAsString(MediaStore.Video.Media.RELATIVE_PATH))
            val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            // Throws a NullPointerException if insert returned no row or the stream cannot be
            // opened, so a failed MediaStore insert aborts the copy.
            stream = context.contentResolver.openOutputStream(uri!!)!!
            Log.d("copyToPublic", "Public to = " + uri.path!!)
            inStream = FileInputStream(pathCurrent)
            // The nested use blocks close both streams even if copyTo throws.
            inStream.use { input -> stream.use { input.copyTo(it) } }
            // MediaStore may give the file another name than the one asked for; the path
            // returned below must name the file it made.
            context.contentResolver.query(uri, arrayOf(MediaStore.Video.Media.DATA), null, null, null)
                ?.use { if (it.moveToFirst()) videoName = File(it.getString(0)).name }
        } else {
            val src = File(pathCurrent)
            val dest = File(ConfigCameraG.fullPathFolderGalleryApp + "/" + videoName)
            // Kotlin's File.copyTo does not overwrite, so it throws if a file with this name
            // already exists.
            src.copyTo(dest)
            Log.d("copyToPublic", "Public to = " + ConfigCameraG.fullPathFolderGalleryApp + "/" + videoName)
        }
        // Both branches return the same folder prefix, so the returned path is only correct if
        // fullPathFolderGalleryApp points at the folder that RELATIVE_PATH names.
        return ConfigCameraG.fullPathFolderGalleryApp + "/" + videoName
    }

    /**
     * On API 30 and later, subtracts the left and right system-bar insets (taken whether or not
     * the bars are visible) from the window bounds. Older versions read widthPixels from the
     * default display's metrics instead.
     */
    fun getWidthScreen(activity: Activity): Int {
        var widthScreen: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            widthScreen = windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            widthScreen = displayMetrics.widthPixels
        }
        return widthScreen
    }

    /**
     * Same approach as getWidthScreen, applied vertically: the top and bottom bar insets come off
     * the window height on API 30 and later.
     */
    fun getHeightScreen(activity: Activity): Int {
        val heightScreen: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            heightScreen = windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            heightScreen = displayMetrics.heightPixels
        }
        return heightScreen
    }

    /**
     * Defers the callback until the next global layout, when width and height are measured.
     * Calling this before layout therefore still yields real sizes.
     */
    fun getWidthHeightView(view: View, onView: (width: Int, height: Int) -> Unit) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself before invoking, so onView runs only once even
                // though layouts repeat.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                onView.invoke(view.width, view.height)
            }
        })
    }

    /**
     * Posts onSuccess after time milliseconds on the calling thread's Looper. If the calling
     * thread has no Looper, nothing is scheduled and onSuccess never runs.
     */
    fun delay(time: Long,onSuccess:()->Unit){
        Looper.myLooper()?.let { Handler(it).postDelayed({
            onSuccess()
        }, time) }
    }

    /**
     * Starts a PRDownloader request that saves the file as folderToSave/fileName. It reports
     * whole-number percentages through onDownloadUpdateProgress and hands completion and errors to
     * onDownloadListener. The start, pause and cancel listeners are no-ops.
     */
    fun downloadFile(
        urlDownload: String, folderToSave: String, fileName: String,
        onDownloadUpdateProgress: (progress: Int) -> Unit, onDownloadListener: OnDownloadListener
    ) {
        PRDownloader.download(urlDownload, folderToSave, fileName)
            .build()
            .setOnStartOrResumeListener {}
            .setOnPauseListener(OnPauseListener {})
            .setOnCancelListener(OnCancelListener {})
            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress) {
                    // A total of zero or less skips the update rather than dividing by it.
                    if (progress.totalBytes <= 0) return
                    // For example, 512 of 2048 bytes gives 0.25 * 100 = 25.
                    val percentage = progress.currentBytes.toFloat() / progress.totalBytes * 100f
                    onDownloadUpdateProgress(percentage.roundToInt())
                }
            })
            .start(onDownloadListener)
    }

    /**
     * Offers the image at path to the one package set below through a chooser. If no activity
     * handles it, the error string is shown through T.show.
     */
    fun shareFacebook(activity: Activity, path: String?) {
        disableExposure()
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Some text you would like to share...")
            shareIntent.setPackage("com.facebook.katana")
            activity.startActivity(Intent.createChooser(shareIntent, "Share photo to Facebook"))

        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            T.show(activity.getString(R.string.mp_error_share_fb))
        }
    }

    /**
     * Same flow as shareFacebook, with a different target package and error string.
     */
    fun shareInstagram(activity: Activity, path: String?) {
        disableExposure()
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Some text you would like to share...")
            shareIntent.setPackage("com.instagram.android")
            activity.startActivity(Intent.createChooser(shareIntent, "Share photo to Instagram"))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            T.show(activity.getString(R.string.mp_error_share_instagram))
        }

    }

    /**
     * May return null when no default SMS app is set. setPackage(null) then leaves the intent
     * unrestricted.
     */
    private fun getDefaultSmsPackage(context: Context): String? {
        return Telephony.Sms.getDefaultSmsPackage(context)
    }

    /**
     * Uses reflection to call StrictMode's disableDeathOnFileUriExposure on API 24 and later, so
     * the file-scheme Uris put in EXTRA_STREAM do not trip that StrictMode check. Any reflection
     * failure is only printed.
     */
    fun disableExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends the image with the same app-name and store-link text twice: in sms_body, which SMS
     * apps read, and in EXTRA_TEXT, for other handlers.
     */
    fun shareSMS(activity: Activity, path: String?) {
        disableExposure()
        try {

            val intent = Intent(Intent.ACTION_SEND)
            intent.setPackage(AppUtil.getDefaultSmsPackage(activity))
            val appName = activity.getString(R.string.app_name)
            val storeLink = BASE_GOOGLE_PLAY + activity.packageName
            intent.putExtra(
                "sms_body", "Created by $appName :$storeLink"
            )
            intent.putExtra(
                Intent.EXTRA_TEXT, "Created by " + appName + " :" + storeLink
            )
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
            intent.type = "image/*"
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(Intent.createChooser(intent, "Share photo to SMS"))

        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            T.show(activity.getString(R.string.mp_error_share_sms))
        }

    }

    /**
     * The next several helpers share one pattern: a fixed target package, a "Created by <app name>
     * :<store link>" text, the image stream, and FLAG_ACTIVITY_NEW_TASK. Each shows its own error
     * string only when ActivityNotFoundException is thrown.
     */
    fun shareTwitter(activity: Activity, path: String?) {
        disableExposure()
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setPackage("com.twitter.android")
            val appName = activity.getString(R.string.app_name)
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Created by " + appName + " :" + BASE_GOOGLE_PLAY + activity.packageName
            )
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
            shareIntent.type = "image/*"
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(Intent.createChooser(shareIntent, "Share Photo to Twitter"))

        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            T.show(activity.getString(R.string.mp_error_share_twitter))
        }

    }

    fun shareGooglePlus(activity: Activity, path: String?) {
        disableExposure()
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setPackage("com.google.android.apps.plus")
            val appName = activity.getString(R.string.app_name)
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Created by " + appName + " :" + BASE_GOOGLE_PLAY + activity.packageName
            )
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
            shareIntent.type = "image/*"
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(Intent.createChooser(shareIntent, "Share photo to Google+"))

        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            T.show(activity.getString(R.string.mp_error_share_google_plus))
        }

    }

    fun shareFbMessages(activity: Activity, path: String?) {
        disableExposure()
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setPackage("com.facebook.orca")
            val appName = activity.getString(R.string.app_name)
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Created by " + appName + " :" + BASE_GOOGLE_PLAY + activity.packageName
            )
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
            shareIntent.type = "image/*"
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(Intent.createChooser(shareIntent, "Share photo to Facebook Messenger"))

        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            T.show(activity.getString(R.string.mp_error_share_fb_mes))
        }

    }

    fun sharePintrest(activity: Activity, path: String?) {
        disableExposure()
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setPackage("com.pinterest")
            val appName = activity.getString(R.string.app_name)
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Created by " + appName + " :" + BASE_GOOGLE_PLAY + activity.packageName
            )
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
            shareIntent.type = "image/*"
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(Intent.createChooser(shareIntent, "Share photo to Pintrest"))

        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            T.show(activity.getString(R.string.mp_error_pinterest))
        }

    }

    /**
     * Builds the video share message plus the store link and delegates to shareImageAndText, which
     * picks the MIME type from the file extension.
     */
    fun shareMore(activity: Activity, path: String?) {
        disableExposure()
        val storeLink = BASE_GOOGLE_PLAY + activity.packageName

        val textShare =
            activity.resources.getString(R.string.message_share_video) + " " + storeLink

        shareImageAndText(
            activity,
            path,
            activity.getString(R.string.app_name),
            textShare
        )
    }

    /**
     * Shares only the text message with the store link, with no file and no target package.
     */
    fun shareMore(activity: Activity) {
        // Share the app's store link
        val storeLink = BASE_GOOGLE_PLAY + activity.packageName

        val textShare =
            activity.resources.getString(R.string.message_share_app) + " " + storeLink

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/html"
        intent.putExtra(Intent.EXTRA_TEXT, textShare)

        activity.startActivity(
            Intent.createChooser(
                intent,
                activity.resources.getString(R.string.mp_title_share_file)
            )
        )
    }

    /**
     * Shares one file with a subject and text to any app that accepts its MIME type. If no such
     * app exists, it opens this app's store page instead.
     */
    fun shareImageAndText(
        mContext: Context,
        pathFile: String?, subject: String?,
        text: String?
    ) {

        var extension = ""
        try {
            val file = File(pathFile)
            val shareIntent = Intent()

            val map = MimeTypeMap.getSingleton()
            // Takes the text after the last dot. With no dot, lastIndexOf returns -1, so the whole
            // name is used, and the MIME lookup may then return null.
            extension = file.name.substring(file.name.lastIndexOf(".") + 1)
            val type = map.getMimeTypeFromExtension(extension)

            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = type
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)

            val resInfos = mContext.packageManager.queryIntentActivities(
                shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            // Checks for a handler before startActivity, so the chooser is never opened with no
            // targets.
            if (resInfos.size > 0) {
                mContext.startActivity(
                    Intent.createChooser(
                        shareIntent,
                        mContext.resources.getString(R.string.mp_title_share_file)
                    )
                )
            } else {
                showDetailApp(mContext, mContext.packageName)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Tries the store's market scheme first. If starting it throws, it falls back to the web URL,
     * and an exception from that second start is not caught.
     */
    fun showDetailApp(mActivity: Context, package_name: String) {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$package_name")
            )
            mActivity.startActivity(intent)
        } catch (e: Exception) {
            mActivity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$package_name")
                )
            )
        }

    }
    /**
     * Opens a mail composer limited to one package, with recipient, subject and body set. If none
     * can start, it shows txt_not_email_send through T.show.
     */
    fun feedBack(context: Context, mailTo: String, subjectPackage: String, text: String) {
        try {
            var emailIntent: Intent? = null
            emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectPackage)
            emailIntent.putExtra(Intent.EXTRA_TEXT, text)
            emailIntent.type = "message/rfc822" //run for android Gmail App

            emailIntent.setPackage("com.google.android.gm")
            context.startActivity(emailIntent)
        } catch (e: Exception) {
            T.show(R.string.txt_not_email_send)
            e.printStackTrace()
        }
    }

    /**
     * Matches mode case-insensitively by substring, in a fixed priority, and returns the first
     * hit. For example, "screen_overlay" gives SCREEN because SCREEN is tested before OVERLAY. A
     * string matching none falls back to OVERLAY.
     */
    fun getModeRaw(mode: String): Mode {
        val nameMode = mode.uppercase()
        return if (nameMode.contains(Mode.SCREEN.toString().uppercase())) {
            Mode.SCREEN
        } else if (nameMode.contains(Mode.LIGHTEN.toString().uppercase())) {
            Mode.LIGHTEN
        } else if (nameMode.contains(Mode.OVERLAY.toString().uppercase())) {
            Mode.OVERLAY
        } else if (nameMode.contains(Mode.DARKEN.toString().uppercase())) {
            Mode.DARKEN
        } else if (nameMode.contains(Mode.ADD.toString().uppercase())) {
            Mode.ADD
        } else if (nameMode.contains(Mode.MULTIPLY.toString().uppercase())) {
            Mode.MULTIPLY
        } else {
            Mode.OVERLAY
        }
    }

    /**
     * Blocking HTTP request, so it must run off the main thread. It returns true only for response
     * code 200 and always disconnects. Malformed URLs and I/O failures propagate to the caller.
     */
    @Throws(IOException::class)
    fun checkIsUrlExist(urlParam: String): Boolean {
        val url = URL(urlParam)
        val urlConn = url.openConnection() as HttpURLConnection
        try {
            return (HttpURLConnection.HTTP_OK == urlConn.responseCode)
        } finally {
            urlConn.disconnect()
        }
    }


    /**
     * Prefix for store links; callers append a package name.
     */
    const val BASE_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id="

    /**
     * Six-digit hex strings without a leading '#' or alpha part, so callers must add these before
     * parsing.
     */
    val listColor: Array<String> = arrayOf(
        "FFFFFF",
        "F5F5F5",
        "E0E0E0",
        "9E9E9E",
        "616161",
        "212121",
        "FFF9C4",
        "FFF176",
        "FFEB3B",
        "FBC02D",
        "F57F17",
        "FFECB3",
        "FFD54F",
        "FFC107",
        "FFA000",
        "FF6F00",
        "FFCCBC",
        "FF8A65",
        "FF5722",
        "E64A19",
        "BF360C",
        "F0F4C3",
        "DCE775",
        "CDDC39",
        "AFB42B",
        "827717",
        "DCEDC8",
        "AED581",
        "8BC34A",
        "689F38",
        "33691E",
        "C8E6C9",
        "81C784",
        "4CAF50",
        "388E3C",
        "1B5E20",
        "B2DFDB",
        "4DB6AC",
        "009688",
        "00796B",
        "004D40",
        "B2EBF2",
        "4DD0E1",
        "00BCD4",
        "0097A7",
        "006064",
        "BBDEFB",
        "64B5F6",
        "2196F3",
        "1976D2",
        "0D47A1",
        "C5CAE9",
        "7986CB",
        "3F51B5",
        "303F9F",
        "1A237E",
        "D1C4E9",
        "9575CD",
        "673AB7",
        "512DA8",
        "311B92",
        "E1BEE7",
        "BA68C8",
        "9C27B0",
        "7B1FA2",
        "4A148C",
        "F8BBD0",
        "F06292",
        "E91E63",
        "C2185B",
        "880E4F"
    )

    /**
     * JvmName renames this function for Java, because the property listColor already claims the
     * JVM getter name getListColor.
     */
    @JvmName("listColorValue") fun getListColor() = listColor
}
