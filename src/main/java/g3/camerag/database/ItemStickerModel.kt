/*
 * Gson model of one sticker pack entry with its folder, cover, index, mode and image count. It
 * also holds local state for the saved file path, the two download flags and isVip.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ItemStickerModel : Serializable {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("folder")
    @Expose
    var folder: String? = null

    @SerializedName("cover")
    @Expose
    var cover: String? = null

    @SerializedName("index")
    @Expose
    var index: Int = 0

    @SerializedName("mode")
    @Expose
    var mode: String? = null

    @SerializedName("total_image")
    @Expose
    var totalImage: Int = 0

    /**
     * The fields below are local state. They are written as downloaded/startDownload and read as
     * isDownloaded/isStartDownload.
     */
    var pathFileLocal: String = ""

    /**
     * Kotlin already generates getDownloaded for this property, so isDownloaded is a separate
     * getter that returns the same value.
     */
    var downloaded: Boolean = false
    val isDownloaded get() = downloaded

    var startDownload: Boolean = false
    val isStartDownload get() = startDownload

    var isVip: Boolean = false
}
