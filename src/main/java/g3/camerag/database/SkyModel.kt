/*
 * Gson-mapped sky catalogue: a root folder, a start URL and a list of sky items read from JSON.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SkyModel {
    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("list")
    @Expose
    var list: List<ItemSkyModel>? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null
}
