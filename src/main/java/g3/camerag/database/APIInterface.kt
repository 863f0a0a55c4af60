/*
 * Declares Retrofit GET endpoints. Each one takes a full URL from the caller through @Url and
 * returns an RxJava Single that emits either one Gson-parsed model or an error.
 */
package g3.camerag.database

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Url

interface APIInterface  {
    @GET
    fun getLibraryMusic(@Url url: String): Single<LibraryMusicModel>

    @GET
    fun getLibraryExposure(@Url url: String): Single<ExposureModel>

    @GET
    fun getPreset(@Url url: String): Single<PresetModel>
    @GET
    fun getPresetLibrary(@Url url: String): Single<PresetLibraryModel>
    @GET
    fun getMusic(@Url url: String): Single<MusicModel>
    @GET
    fun getSky(@Url url: String): Single<SkyModel>
    @GET
    fun getBubble(@Url url: String): Single<BubbleModel>
    @GET
    fun getDispersion(@Url url: String): Single<DispersionModel>
    @GET
    fun getSticker(@Url url: String): Single<StickerModel>
    @GET
    fun getOverlayLibrary(@Url url: String): Single<OverlayModel>
    @GET
    fun getFrame(@Url url: String): Single<FrameModel>
    /**
     * getExposure and getLibraryExposure both return ExposureModel and differ only in name; the
     * URL passed in decides what is fetched.
     */
    @GET
    fun getExposure(@Url url: String): Single<ExposureModel>
}
