/*
 * Gson model of an overlay catalogue: root folder, the type_photo string, start URL and the list
 * of ItemOverlayModel entries.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OverlayModel : Serializable {
    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("type_photo")
    @Expose
    var type_photo: String? = null

    @SerializedName("list")
    @Expose
    var list: List<ItemOverlayModel>? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null
}
