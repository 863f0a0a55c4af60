/*
 * Gson-mapped sticker catalogue: a root folder, a start URL and a sticker list. It is
 * Serializable, the form PageLibraryArguments stores a model in.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StickerModel : Serializable {
    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("list")
    @Expose
    var list: List<ItemStickerModel>? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null
}
