/*
 * Gson-mapped dispersion catalog: a root folder, a photo type, an item total, a start index and a
 * start URL.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DispersionModel {
    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("type_photo")
    @Expose
    var typePhoto: String? = null

    @SerializedName("total")
    @Expose
    var total: Int = 0

    /**
     * Defaults to 1 when index_start is absent, whereas ExposureModel defaults to 0.
     */
    @SerializedName("index_start")
    @Expose
    var indexStart = 1

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

}
