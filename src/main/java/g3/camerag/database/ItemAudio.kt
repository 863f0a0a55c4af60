/*
 * One audio track nested under ItemMood. The server fields map through Gson, while pathFileLocal,
 * downloaded, percent and startDownload have neither @SerializedName nor @Expose.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ItemAudio : Serializable {
    @SerializedName("key_id")
    @Expose
    var keyId: String? = null

    @SerializedName("audio_name")
    @Expose
    var audioName: String? = null

    @SerializedName("audio_url")
    @Expose
    var audioUrl: String? = null

    /**
     * duration and the two Boolean flags are nullable, so a missing key reads as null rather than
     * 0 or false.
     */
    @SerializedName("duration")
    @Expose
    var duration: Int? = null

    @SerializedName("music_mood")
    @Expose
    var musicMood: String? = null

    @SerializedName("music_genre")
    @Expose
    var musicGenre: String? = null

    @SerializedName("music_premium")
    @Expose
    var musicPremium : Boolean? = null

    @SerializedName("music_watch_video")
    @Expose
    var musicWatchVideo: Boolean? = null

    var pathFileLocal: String = ""

    var downloaded : Boolean = false

    var percent: Int = 0

    var startDownload = false
    /**
     * Read-only view of startDownload; changes still go through startDownload itself.
     */
    val isStartDownload get() = startDownload
}
