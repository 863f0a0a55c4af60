/*
 * Gson-mapped preset catalogue record filled from the JSON keys root_folder, type_photo,
 * total_image and start_url.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PresetModel {
    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("type_photo")
    @Expose
    var type_photo: String? = null

    /**
     * Stays 0 when the JSON has no total_image key.
     */
    @SerializedName("total_image")
    @Expose
    var totalImage: Int = 0

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null
}
