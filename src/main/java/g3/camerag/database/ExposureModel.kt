/*
 * Gson-mapped exposure catalog returned by both exposure endpoints of APIInterface. It carries
 * name and name_vi, a root folder, a photo type, an image count, an item list, a start index, and
 * start and end URLs.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ExposureModel : Serializable {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    /**
     * Unlike the other fields, this one keeps the snake_case JSON name as its Kotlin name.
     */
    @SerializedName("type_photo")
    @Expose
    var type_photo: String? = null

    @SerializedName("total_image")
    @Expose
    var totalImage: Int = 0

    @SerializedName("list")
    @Expose
    var list: List<ItemExposureModel>? = null

    /**
     * Stays 0 when index_start is missing.
     */
    @SerializedName("index_start")
    @Expose
    var indexStart = 0

    @SerializedName("end_url")
    @Expose
    var endUrl: String? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

}
