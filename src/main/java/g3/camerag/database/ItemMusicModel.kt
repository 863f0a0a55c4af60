/*
 * Music entry whose only Gson-mapped field is name. The link, path, flag and percent fields carry
 * no annotation and start at empty, false or 0.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemMusicModel {
    @SerializedName("name")
    @Expose
    var name: String? = null

    var linkDownloadMp3: String = ""

    var pathFileLocal: String = ""

    var isDownloaded: Boolean = false

    var isVip: Boolean = false

    var percent: Int = 0

    var isStartDownload: Boolean = false
}
