/*
 * Gson-mapped frame catalog: a root folder, the frame items read from the JSON key list, the
 * default entries as strings from list_default, and a start URL.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class FrameModel : Serializable {
    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("list")
    @Expose
    var listItemFrame: ArrayList<ItemFrameModel>? = null

    @SerializedName("list_default")
    @Expose
    var listDefault: ArrayList<String>? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null
}
