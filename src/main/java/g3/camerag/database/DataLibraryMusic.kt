/*
 * Top level of the music library JSON, holding the genre list; it is null when list_genre is
 * missing.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DataLibraryMusic : Serializable {
    @SerializedName("list_genre")
    @Expose
    var listGenre: List<ItemGenre>? = null
}
