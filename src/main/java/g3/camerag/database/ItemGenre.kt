/*
 * Gson-mapped genre entry from DataLibraryMusic. It holds two names, a thumbnail, premium and
 * watch-video flags, and its moods, which in turn hold ItemAudio tracks.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ItemGenre : Serializable {
    @SerializedName("genre_name_en")
    @Expose
    var genreNameEn: String? = null

    @SerializedName("genre_name_vi")
    @Expose
    var genreNameVi: String? = null

    @SerializedName("genre_thumbnail")
    @Expose
    var genreThumbnail: String? = null

    /**
     * Nullable Boolean, so callers have to handle null as a separate case from false.
     */
    @SerializedName("genre_premium")
    @Expose
    var genrePremium: Boolean? = null

    @SerializedName("genre_watch_video")
    @Expose
    var genreWatchVideo: Boolean? = null

    @SerializedName("list_mood")
    @Expose
    var listMood: List<ItemMood>? = null
}
