/*
 * Gson model of a preset library catalogue with its root folder, photo type and list of
 * ItemPresetLibraryModel entries.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PresetLibraryModel : Serializable {
    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("type_photo")
    @Expose
    var typePhoto: String? = null

    @SerializedName("list")
    @Expose
    var listItemPresetLibraryModel: List<ItemPresetLibraryModel>? = null

    /**
     * Read from the key start_link, whereas MusicModel and OverlayModel use start_url.
     */
    @SerializedName("start_link")
    @Expose
    var startLink: String? = null
}
