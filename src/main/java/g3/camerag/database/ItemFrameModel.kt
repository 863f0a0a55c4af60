/*
 * Gson model of one frame entry. It has the same fields as an exposure entry plus an index, all
 * mapped by @SerializedName.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ItemFrameModel : Serializable {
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

    /**
     * index and totalImage stay 0 when their keys are missing.
     */
    @SerializedName("index")
    @Expose
    var index: Int = 0

    @SerializedName("total_image")
    @Expose
    var totalImage: Int = 0
}
