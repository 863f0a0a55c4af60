/*
 * Gson model of a music library catalogue: root folder, start URL, a DataLibraryMusic data object,
 * and the genre and mood lists.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LibraryMusicModel : Serializable {
    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("data")
    @Expose
    var data: DataLibraryMusic? = null

    /**
     * The lists stay null, not empty, when their keys are missing.
     */
    @SerializedName("list_genre_en")
    @Expose
    var listGenreEn: ArrayList<String>? = null

    @SerializedName("list_mood_en")
    @Expose
    var listMoodEn: ArrayList<String>? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null
}
