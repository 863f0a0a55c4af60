/*
 * Gson-mapped mood inside an ItemGenre. It carries its names, a thumbnail, premium and watch-video
 * flags, a track count and its ItemAudio list.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ItemMood : Serializable {
    @SerializedName("mood_thumbnail")
    @Expose
    var moodThumbnail: String? = null

    @SerializedName("mood_name_en")
    @Expose
    var moodNameEn: String? = null

    @SerializedName("mood_name_vi")
    @Expose
    var moodNameVi: String? = null

    @SerializedName("mood_premium")
    @Expose
    var moodPremium : Boolean? = null

    @SerializedName("mood_watch_video")
    @Expose
    var moodWatchVideo: Boolean? = null

    /**
     * Read from the JSON rather than derived from listAudio, so the two can disagree.
     */
    @SerializedName("mood_total_track")
    @Expose
    var moodTotalTrack: Int? = null

    @SerializedName("list_audio")
    @Expose
    var listAudio: List<ItemAudio>? = null
}
