/*
 * Sky entry read from JSON (folder, cover, index), plus local download state that SkyAdapter reads
 * to choose how a tile looks.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemSkyModel {
    @SerializedName("folder")
    @Expose
    var folder: String? = null

    @SerializedName("cover")
    @Expose
    var cover: String? = null

    @SerializedName("index")
    @Expose
    var index: Int = 0

    /**
     * The fields below are local state.
     */
    var pathFileLocal: String = ""

    /**
     * SkyAdapter checks downloaded before startDownload, so downloaded wins when both are true.
     */
    var downloaded: Boolean = false

    var startDownload: Boolean = false
}
