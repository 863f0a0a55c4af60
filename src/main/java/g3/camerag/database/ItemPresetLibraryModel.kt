/*
 * Gson model of one preset library entry: two names, a folder and a thumbnail folder, a mode
 * string, a default alpha and a file count.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ItemPresetLibraryModel : Serializable {
    @SerializedName("name_en")
    @Expose
    var nameEn: String? = null

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("name_folder")
    @Expose
    var nameFolder: String? = null

    @SerializedName("thumb_folder")
    @Expose
    var thumbFolder: String? = null

    @SerializedName("mode")
    @Expose
    var mode: String? = null

    /**
     * defaultAlpha and totalFile stay 0 when absent from the JSON.
     */
    @SerializedName("default_alpha")
    @Expose
    var defaultAlpha: Int = 0

    @SerializedName("total_file")
    @Expose
    var totalFile: Int = 0
}
