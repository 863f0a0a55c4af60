/*
 * Holds the video recording constants and works out the app's storage folders. initFolder chooses
 * a root under the external Movies directory, tests it by creating a file, and falls back to the
 * app's internal files directory if that fails. The hidden sub-folders then hang off that root.
 * The gallery folder name is read from Hawk when the object first loads, so Hawk must be set up
 * before this object is touched. The path fields stay empty until initFolder runs.
 */
package g3.camerag

import android.content.Context
import android.os.Environment
import android.util.Log
import com.orhanobut.hawk.Hawk
import java.io.File
import java.io.IOException

object ConfigCameraG {
    const val FPS = 33
    const val VIDEO_WIDTH = 1280
    const val VIDEO_HEIGHT = 720
    const val VIDEO_RESOLUTION = 720

    const val ROOT_FOLDER = "Private"
    const val ROOT_FOLDER_HIDE = ".HIDE"
    const val ROOT_FOLDER_MUSIC = "MUSIC"

    const val ROOT_FOLDER_STICKER = "STICKER"
    const val ROOT_FOLDER_STICKER_ZIP = "ZIP"
    const val ROOT_FOLDER_STICKER_UNZIP = "UNZIP"

    const val ROOT_FOLDER_SKY = "SKY"
    const val ROOT_FOLDER_SKY_ZIP = "ZIP"
    const val ROOT_FOLDER_SKY_UNZIP = "UNZIP"


    val nameFileVideoTmp = "video_tmp"
    val formatVideo = ".mp4"
    val formatGif = ".gif"
    val timeVideo = 10 * 1000

    var FOLDER_SAVE_FILE = "FOLDER_SAVE_FILE"
    /**
     * Read once from Hawk when the object loads, with G3Video as the default; folderSave keeps
     * this field and Hawk in step.
     */
    var ROOT_FOLDER_GALLERY = Hawk.get(FOLDER_SAVE_FILE, "G3Video")
    var tag = "ConfigCameraG"
    var environment = ""
    var pathRootFolder = ""
    var pathFolderHide = ""
    var pathFolderMusic = ""
    var pathFolderSticker = ""
    var pathFolderZipSticker = ""
    var pathFolderUnZipSticker = ""
    var pathFolderSky = ""
    var pathFolderZipSky = ""
    var pathFolderUnZipSky = ""

    var pathFolderGalleryApp = ""
    var fullPathFolderGalleryApp = ""

    /**
     * The setter updates the field and Hawk, but the gallery paths built from it are only rebuilt
     * on the next initFolder call.
     */
    var folderSave: String
        get() = ROOT_FOLDER_GALLERY
        set(folder) {
        ROOT_FOLDER_GALLERY = folder
        Hawk.put(FOLDER_SAVE_FILE, folder)
    }

    /**
     * JvmName avoids a JVM signature clash with the getter generated for the property of the same
     * name.
     */
    @JvmName("pathFolderHideValue")
    fun getPathFolderHide() = pathFolderHide

    @JvmName("pathFolderZipSkyValue")
    fun getPathFolderZipSky() = pathFolderZipSky

    @JvmName("pathFolderUnZipSkyValue")
    fun getPathFolderUnZipSky() = pathFolderUnZipSky

    fun initFolder(context: Context) {
        // The first choice of root is the external Movies directory plus Private.
        environment =
            Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_MOVIES
        pathRootFolder = environment + "/" + ROOT_FOLDER
        val fileRoot = File(pathRootFolder)
        val fileCheck = File(pathRootFolder, "NameTest.txt");
        Log.e(tag, "file test = " + fileCheck.absolutePath)
        // A failed mkdirs is only logged; the probe file below decides which location is really
        // used.
        if (!fileRoot.exists()) {
            try {
                if (!fileRoot.mkdirs()) {
                    Log.e(
                        tag,
                        "Make folder fail pathRootFolder = $pathRootFolder"
                    )
                }
            } catch (e: IOException) {
            }
        }
        // Removing any old probe first means createNewFile returns false only when it cannot
        // create the file, not because the file is already there. After a successful probe the
        // file is left in place.
        fileCheck.delete()
        try {
            if (!fileRoot.mkdirs()) {
                Log.e(
                    tag,
                    "Make folder fail pathRootFolder = $pathRootFolder"
                )
            }
            // fall back to internal storage when the external folder is not writable
            if (!fileCheck.createNewFile()) {
                // Only environment and pathRootFolder switch to internal storage.
                environment = context.filesDir.path
                pathRootFolder = environment + "/" + ROOT_FOLDER
            }
        } catch (e: IOException) {
            // An IOException from the probe leads to the same internal-storage fallback.
            environment = context.filesDir.path
            pathRootFolder = environment + "/" + ROOT_FOLDER
        }

        // The gallery paths ignore the fallback: they always use external Movies plus the saved
        // folder name, given once as a relative path and once as an absolute path.
        pathFolderGalleryApp = Environment.DIRECTORY_MOVIES + "/" + ROOT_FOLDER_GALLERY
        fullPathFolderGalleryApp =
            Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_MOVIES + "/" + ROOT_FOLDER_GALLERY
        // Layout is root, then .HIDE, holding MUSIC, STICKER with ZIP and UNZIP, and SKY with ZIP
        // and UNZIP. The code only builds these path strings and creates none of these folders.
        pathFolderHide = pathRootFolder + "/" + ROOT_FOLDER_HIDE
        //music
        pathFolderMusic = pathFolderHide + "/" + ROOT_FOLDER_MUSIC
        //sticker
        pathFolderSticker = pathFolderHide + "/" + ROOT_FOLDER_STICKER
        pathFolderZipSticker = pathFolderSticker + "/" + ROOT_FOLDER_STICKER_ZIP
        pathFolderUnZipSticker = pathFolderSticker + "/" + ROOT_FOLDER_STICKER_UNZIP
        //sky
        pathFolderSky = pathFolderHide + "/" + ROOT_FOLDER_SKY
        pathFolderZipSky = pathFolderSky + "/" + ROOT_FOLDER_SKY_ZIP
        pathFolderUnZipSky = pathFolderSky + "/" + ROOT_FOLDER_SKY_UNZIP


        Log.d(tag, "pathRootFolder = $pathRootFolder")
        Log.d(tag, "pathFolderHide = $pathFolderHide")
        Log.d(tag, "pathFolderMusic = $pathFolderMusic")
        Log.d(tag, "pathFolderSticker = $pathFolderSticker")
        Log.d(tag, "pathFolderZipSticker = $pathFolderZipSticker")
        Log.d(tag, "pathFolderUnZipSticker = $pathFolderUnZipSticker")
        Log.d(tag, "pathFolderSky = $pathFolderSky")
        Log.d(tag, "pathFolderZipSky = $pathFolderZipSky")
        Log.d(tag, "pathFolderUnZipSky = $pathFolderUnZipSky")

    }

}
