/*
 * Fetches the JSON catalogues for each kind of downloadable content, keeps them in Hawk, and
 * builds download links for the items those catalogues list. Each loader except getFrameFromCache
 * follows the same path. It bumps a per-URL call counter and hands back a stored copy at once if
 * there is one. With no stored copy, or once the counter reaches MAX_COUNT, it subscribes to
 * apiService on the IO scheduler, receives the result on the main thread and stores it. Hawk is
 * the shared state: the data is kept under the relative URL itself and the counter under a hashed
 * key derived from that URL. The companion's link builders only join strings taken from the models
 * the loaders return, so they need no instance.
 */
package g3.camerag.database

import android.content.Context
import android.util.Log

import com.orhanobut.hawk.Hawk

import g3.module.creativeframemagic.data.api.APIClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import mylibsutil.util.UtilLib

/**
 * Loads each catalogue JSON from the catalogue host and caches it in Hawk under its full relative
 * URL. A cached copy is handed back at once and refreshed from the network only every MAX_COUNT
 * calls.
 */
class APIFactory(private val context: Context) {
    val tag = "APIFactory"
    /**
     * Read from a string resource. apiService is built on this base, and the loaders pass it only
     * the relative part that getFullUrl produces.
     */
    val baseUrlApi = context.getString(g3.camerag.R.string.url_catalogue_server)
    /**
     * getFullUrl appends this after the file name, so it becomes the query string at the end of
     * every relative URL.
     */
    val tokenAPI = "?alt=media&token=YOUR_TOKEN"
    /**
     * %2F is an encoded '/', so the whole folder path stays inside the single object-name segment
     * that follows baseUrlApi; the catalogue host decodes it back into folders.
     */
    val folderAPI = "API%2F"
    /**
     * The same encoded separator, placed between the package name and the file name.
     */
    val pathSeparator = "%2F";
    // A cached result is refreshed from the network once this many calls have been made
    val MAX_COUNT = 10

    /**
     * Appended to a URL before hashing to form the counter key, which keeps the counter apart from
     * the data stored under the URL itself.
     */
    var KEY_COUNT = "KEY_COUNT"
    /**
     * init replaces the first eight of these file names with full relative URLs.
     * urlStickerLibrary, urlBubble, urlMusicLibrary, urlFrame and urlDispersion stay bare and are
     * expanded at each call, so running getFullUrl on an already expanded field would prefix it
     * twice.
     */
    var urlMusic = "music.json"
    var urlSticker = "sticker.json"
    var urlStickerLibrary = "library_sticker.json"
    var urlSky = "sky.json"
    var urlPreset = "preset.json"
    var urlLibraryExposure = "library_exposure.json"
    var urlExposure = "exposure.json"
    var urlPresetLibrary = "photo_filter_v2.json"
    var urlOverlayLibrary = "overlay.json"
    var urlBubble = "bubble_text_sticker.json"
    var urlMusicLibrary = "library_music.json"
    var urlFrame = "frame.json"
    var urlDispersion = "dispersion.json"


    /**
     * Collects every network subscription the loaders start.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Built from baseUrlApi, which is declared above. Kotlin runs property initializers in
     * declaration order, so moving this line above baseUrlApi would pass it an unset value.
     */
    private val apiService: APIInterface = APIClient.getClient(baseUrlApi)

    companion object {
        // Extension for sky clips; only getLinkDownloadSkyZip uses it.
        const val TYPE_FILE_SKY = ".m4v"

        // The companion builders insert no separator after startUrl or rootFolder, so those values
        // must carry their own trailing slash. For example, startUrl "h/", rootFolder "m/" and
        // name "a.mp3" give "h/m/a.mp3". The leading "" makes each expression a String
        // concatenation, so a null part would appear as the text null.
        fun getLinkDownloadMusic(musicModel: MusicModel, itemMusicModel: ItemMusicModel): String {
            return "" + musicModel.startUrl + musicModel.rootFolder + itemMusicModel.name
        }

        // Indexes itemData directly, so a position outside 0 until itemData.size throws
        // IndexOutOfBoundsException.
        fun getLinkDownloadLibraryMusic(model: LibraryMusicModel, itemData: ArrayList<ItemAudio>, position: Int): String {
            return "" + model.startUrl + model.rootFolder + itemData[position].audioUrl
        }

        // Example: startUrl "h/", rootFolder "r/", folder "f" and position 3 give "h/r/f/3.zip".
        // The zip is named by its position, not by an item name.
        fun getLinkDownloadStickerZip(stickerModel: StickerModel, itemStickerModel: ItemStickerModel, position: Int): String {
            return "" + stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + position + ".zip"
        }

        // cover is a subfolder inside the item folder: the same inputs with cover "c" give
        // "h/r/f/c/3.gif".
        fun getLinkDownloadStickerCover(stickerModel: StickerModel, itemStickerModel: ItemStickerModel, position: Int): String {
            return "" + stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + itemStickerModel.cover + "/" + position + ".gif"
        }

        // Same path as the sticker zip, with .gif in place of .zip.
        fun getLinkDownloadLibrarySticker(stickerModel: StickerModel, itemStickerModel: ItemStickerModel, position: Int): String {
            return "" + stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + position + ".gif"
        }

        // Uses TYPE_FILE_SKY, so position 2 gives a path ending in "f/2.m4v".
        fun getLinkDownloadSkyZip(skyModel: SkyModel, itemSkyModel: ItemSkyModel, position: Int): String {
            return "" + skyModel.startUrl + skyModel.rootFolder + itemSkyModel.folder + "/" + position + TYPE_FILE_SKY
        }

        fun getLinkDownloadSkyCover(skyModel: SkyModel, itemSkyModel: ItemSkyModel, position: Int): String {
            return "" + skyModel.startUrl + skyModel.rootFolder + itemSkyModel.folder + "/" + itemSkyModel.cover + "/" + position + ".gif"
        }

        // No item folder here: the file sits directly under rootFolder. For example, position 5
        // with type_photo "jpg" ends in "5.jpg".
        fun getLinkDownloadPreset(presetModel: PresetModel, position: Int): String {
            return "" + presetModel.startUrl + presetModel.rootFolder + position + "." + presetModel.type_photo
        }

        // Unlike the other builders, this one reads startLink and inserts "/" after rootFolder
        // itself, so a rootFolder ending in a slash would produce "//".
        fun getLinkDownloadThumbLibraryPreset(presetLibraryModel: PresetLibraryModel, itemPresetLibraryModel: ItemPresetLibraryModel, position: Int): String {
            return "" + presetLibraryModel.startLink + presetLibraryModel.rootFolder + "/" + itemPresetLibraryModel.nameFolder + "/" + itemPresetLibraryModel.thumbFolder + "/" + position + "." + presetLibraryModel.typePhoto
        }

        // Same path as the thumbnail link, without the thumbFolder segment.
        fun getLinkDownloadLibraryPreset(presetLibraryModel: PresetLibraryModel, itemPresetLibraryModel: ItemPresetLibraryModel, position: Int): String {
            return "" + presetLibraryModel.startLink + presetLibraryModel.rootFolder + "/" + itemPresetLibraryModel.nameFolder + "/" + position + "." + presetLibraryModel.typePhoto
        }

        fun getLinkDownloadExposure(exposureModel: ExposureModel, position: Int): String {
            return "" + exposureModel.startUrl + exposureModel.rootFolder + position + "." + exposureModel.type_photo
        }

        fun getLinkDownloadLibraryExposure(exposureModel: ExposureModel, itemExposureModel: ItemExposureModel, position: Int): String {
            return "" + exposureModel.startUrl + exposureModel.rootFolder + itemExposureModel.folder + "/" + position + "." + exposureModel.type_photo
        }

        // The cover folder sits between the item folder and the position, just as in the sticker
        // and sky cover links.
        fun getLinkDownloadLibraryCoverExposure(exposureModel: ExposureModel, itemExposureModel: ItemExposureModel, position: Int): String {
            return "" + exposureModel.startUrl + exposureModel.rootFolder + itemExposureModel.folder + "/" + itemExposureModel.cover + "/" + position + "." + exposureModel.type_photo
        }

        fun getLinkDownloadLibraryOverlay(overlayModel: OverlayModel, itemOverlayModel: ItemOverlayModel, position: Int): String {
            return "" + overlayModel.startUrl + overlayModel.rootFolder + itemOverlayModel.folder + "/" + position + "." + overlayModel.type_photo
        }

        // thumbFolder is followed directly by the position, so it must end with a separator. The
        // three bubble builders differ only in which folder field they use.
        fun getLinkDownloadCoverBubble(bubbleModel: BubbleModel, position: Int): String {
            return "" + bubbleModel.startUrl + bubbleModel.rootFolder + bubbleModel.thumbFolder + position + "." + bubbleModel.typePhoto
        }

        fun getLinkDownloadBgBubble(bubbleModel: BubbleModel, position: Int): String {
            return "" + bubbleModel.startUrl + bubbleModel.rootFolder + bubbleModel.bubbleFolder + position + "." + bubbleModel.typePhoto
        }

        fun getLinkDownloadMaskBubble(bubbleModel: BubbleModel, position: Int): String {
            return "" + bubbleModel.startUrl + bubbleModel.rootFolder + bubbleModel.maskFolder + position + "." + bubbleModel.typePhoto
        }

        // Covers always use .png, whatever image type the model declares.
        fun getLinkCoverFrame(frameModel: FrameModel, itemFrameModel: ItemFrameModel, position: Int): String {
            return "" + frameModel.startUrl + frameModel.rootFolder + itemFrameModel.folder + "/" + itemFrameModel.cover + "/" + position + ".png"
        }

        fun getLinkItemFrame(frameModel: FrameModel, itemFrameModel: ItemFrameModel, position: Int): String {
            // Ends in "/" and so names a folder per frame position rather than a file, for example
            // "h/r/f/Frame/4/".
            return "" + frameModel.startUrl + frameModel.rootFolder + itemFrameModel.folder + "/" + "Frame" + "/" + position + "/"
        }

        fun getLinkFolderItemFrame(frameModel: FrameModel, itemFrameModel: ItemFrameModel, position: Int): String {
            // Same path as getLinkItemFrame without startUrl, so the result is relative to the
            // host rather than a full link.
            return "" + frameModel.rootFolder + itemFrameModel.folder + "/" + "Frame" + "/" + position + "/"
        }

        fun getLinkDispersion(dispersionModel: DispersionModel, position: Int): String {
            return "" + dispersionModel.startUrl + dispersionModel.rootFolder + position + "." + dispersionModel.typePhoto
        }
    }

    /**
     * Runs after every property initializer above it, so the file names, folderAPI, pathSeparator
     * and tokenAPI are all set when getFullUrl reads them. Hawk is built here if needed because
     * every loader reads and writes it.
     */
    init {
        if (!Hawk.isBuilt()) Hawk.init(context).build()
        urlMusic = getFullUrl(urlMusic)
        urlSticker = getFullUrl(urlSticker)
        urlSky = getFullUrl(urlSky)
        urlExposure = getFullUrl(urlExposure)
        urlLibraryExposure = getFullUrl(urlLibraryExposure)
        urlPreset = getFullUrl(urlPreset)
        urlPresetLibrary = getFullUrl(urlPresetLibrary)
        urlOverlayLibrary = getFullUrl(urlOverlayLibrary)
    }

    /**
     * Example: package "a.b" and "sky.json" give "API%2Fa.b%2Fsky.json" followed by tokenAPI. This
     * one string serves as the request path, as the Hawk data key and as the base of the counter
     * key.
     */
    private fun getFullUrl(nameFileUrl: String): String {
        return "" + folderAPI + context.packageName + pathSeparator + nameFileUrl + tokenAPI
    }

    /**
     * The public wrappers pass the URL that init already expanded to the private loader of the
     * same name.
     */
    fun getListExposure(onLoadDataSuccess: ((data: ExposureModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        getListExposure(urlExposure, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Shared algorithm, repeated in every loader below: count the call, serve any stored copy, and
     * fetch only when nothing is stored or the count has reached MAX_COUNT.
     */
    private fun getListExposure(url: String, onLoadDataSuccess: ((data: ExposureModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        // The counter key differs from the data key url. The same url always yields the same key,
        // so the count lives in Hawk storage rather than in this object and is not lost when a new
        // APIFactory is created.
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        // A missing key reads as 0, so the first call gives 1. The count is saved before any
        // network result, so it counts calls, not fetches.
        val count = Hawk.get(key, 0) + 1
        Hawk.put(key, count)
        Log.d(tag, "getListSticker count = " + count)
        // Stays true only when nothing has been delivered yet. When it is false, the subscriber
        // only stores the fresh data, and this call's caller keeps the stored copy it already
        // received.
        var isCancelCallback = true;
        // Both checks must pass. If a key is present but its stored value is null, the call goes
        // on to the network as if nothing were stored.
        if (Hawk.contains(url)) {
            val exposureModel: ExposureModel? = Hawk.get(url)
            if (exposureModel != null) {
                onLoadDataSuccess.invoke(exposureModel)
                isCancelCallback = false
                // Trace: after a successful fetch resets the counter to 0, calls 1 through 9
                // return here. Call 10 reaches the network with the stored copy already delivered.
                // If that fetch fails, the counter is not reset, so calls 11, 12 and on each fetch
                // again until one succeeds.
                if (count < MAX_COUNT) return
            }
        }
        // The request runs on the IO scheduler and its callbacks on the main thread. The
        // stored-copy path above runs synchronously on the calling thread.
        compositeDisposable.add(apiService.getExposure(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                    if (isCancelCallback) onLoadDataSuccess.invoke(data)
                    // Storing under url is what lets the next call's contains check succeed.
                    Hawk.put(url, data)
                    // Reset only on success, which makes the next nine calls serve the stored copy
                    // without a fetch.
                    Hawk.put(key, 0)
                }, {
                    // Called even when a stored copy was already delivered, so one call can
                    // produce a success and then a failure. The counter and the stored data are
                    // left as they were.
                    onLoadDataFail.invoke()
                }))
    }

    fun getListLibraryExposure(onLoadDataSuccess: ((data: ExposureModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        getListLibraryExposure(urlLibraryExposure, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Same algorithm as getListExposure, with the library exposure URL and its own service call,
     * so it keeps its own data and counter keys.
     */
    private fun getListLibraryExposure(url: String, onLoadDataSuccess: ((data: ExposureModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val count = Hawk.get(key, 0) + 1
        Hawk.put(key, count)
        var isCancelCallback = true;
        if (Hawk.contains(url)) {
            val exposureModel: ExposureModel? = Hawk.get(url)
            if (exposureModel != null) {
                onLoadDataSuccess.invoke(exposureModel)
                isCancelCallback = false
                if (count < MAX_COUNT) return
            }
        }
        compositeDisposable.add(apiService.getLibraryExposure(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                    if (isCancelCallback) onLoadDataSuccess.invoke(data)
                    Hawk.put(url, data)
                    Hawk.put(key, 0)
                }, {
                    onLoadDataFail.invoke()
                }))
    }

    fun getListPreset(onLoadDataSuccess: ((data: PresetModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        getListPreset(urlPreset, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Same algorithm, applied to the preset catalogue.
     */
    private fun getListPreset(url: String, onLoadDataSuccess: ((data: PresetModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val count = Hawk.get(key, 0) + 1
        Hawk.put(key, count)
        Log.d(tag, "getListSticker count = " + count)
        var isCancelCallback = true;
        if (Hawk.contains(url)) {
            val presetModel: PresetModel? = Hawk.get(url)
            if (presetModel != null) {
                onLoadDataSuccess.invoke(presetModel)
                isCancelCallback = false
                if (count < MAX_COUNT) return
            }
        }
        compositeDisposable.add(apiService.getPreset(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                    if (isCancelCallback) onLoadDataSuccess.invoke(data)
                    Hawk.put(url, data)
                    Hawk.put(key, 0)
                }, {
                    onLoadDataFail.invoke()
                }))
    }

    /**
     * The public parameter names differ from the private loader's, but the callbacks are passed
     * through unchanged.
     */
    fun getListSky(onSuccess: ((data: SkyModel) -> Unit), onFailure: (() -> Unit)) {
        getListSky(urlSky, onSuccess, onFailure)
    }

    private fun getListSky(url: String, onLoadDataSuccess: ((data: SkyModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val count = Hawk.get(key, 0) + 1
        Hawk.put(key, count)
        Log.d(tag, "getListSticker count = " + count)
        var isCancelCallback = true;
        if (Hawk.contains(url)) {
            val skyModel: SkyModel? = Hawk.get(url)
            if (skyModel != null) {
                onLoadDataSuccess.invoke(skyModel)
                isCancelCallback = false
                if (count < MAX_COUNT) return
            }
        }
        compositeDisposable.add(apiService.getSky(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                    if (isCancelCallback) onLoadDataSuccess.invoke(data)
                    Hawk.put(url, data)
                    Hawk.put(key, 0)
                }, {
                    onLoadDataFail.invoke()
                }))
    }

    fun getListSticker(onLoadDataSuccess: ((data: StickerModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        getListSticker(urlSticker, onLoadDataSuccess, onLoadDataFail)
    }

    fun getListLibrarySticker(onLoadDataSuccess: ((data: StickerModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        // Expands the URL into a local value before the shared sticker loader is used,
        // so the library list is cached under its own key.
        val urlStickerLibraryFull = getFullUrl(urlStickerLibrary)
        getListSticker(urlStickerLibraryFull, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Shared by getListSticker and getListLibrarySticker. Each URL has its own data and counter
     * keys, so the two lists refresh independently.
     */
    private fun getListSticker(url: String, onLoadDataSuccess: ((data: StickerModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val count = Hawk.get(key, 0) + 1
        Hawk.put(key, count)
        Log.d(tag, "getListSticker count = " + count)
        var isCancelCallback = true;
        if (Hawk.contains(url)) {
            val stickerModel: StickerModel? = Hawk.get(url)
            if (stickerModel != null) {
                onLoadDataSuccess.invoke(stickerModel)
                isCancelCallback = false
                if (count < MAX_COUNT) return
            }
        }
        compositeDisposable.add(apiService.getSticker(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                    if (isCancelCallback) onLoadDataSuccess.invoke(data)
                    Hawk.put(url, data)
                    Hawk.put(key, 0)
                }, {
                    onLoadDataFail.invoke()
                }))
    }

    /**
     * Repeats the shared algorithm inline on urlMusic, which init has already expanded.
     */
    fun getListMusic(onLoadDataSuccess: ((data: MusicModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        val key = UtilLib.getInstance().md5(urlMusic + KEY_COUNT)
        val count = Hawk.get(key, 0) + 1
        Hawk.put(key, count)
        var isCancelCallback = true;
        if (Hawk.contains(urlMusic)) {
            val musicModel: MusicModel? = Hawk.get(urlMusic)
            if (musicModel != null) {
                onLoadDataSuccess.invoke(musicModel)
                isCancelCallback = false
                if (count < MAX_COUNT) return
            }
        }
        compositeDisposable.add(apiService.getMusic(urlMusic).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                    if (isCancelCallback) onLoadDataSuccess.invoke(data)
                    Hawk.put(urlMusic, data)
                    Hawk.put(key, 0)
                }, {
                    onLoadDataFail.invoke()
                }))
    }

    /**
     * Same algorithm on urlPresetLibrary. The URL is logged only when a fetch is about to start.
     */
    fun getLibraryPreset(onLoadDataSuccess: ((data: PresetLibraryModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        val key = UtilLib.getInstance().md5(urlPresetLibrary + KEY_COUNT)
        val count = Hawk.get(key, 0) + 1
        Hawk.put(key, count)
        var isCancelCallback = true;
        if (Hawk.contains(urlPresetLibrary)) {
            val presetLibraryModel: PresetLibraryModel? = Hawk.get(urlPresetLibrary)
            if (presetLibraryModel != null) {
                onLoadDataSuccess.invoke(presetLibraryModel)
                isCancelCallback = false
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "urlPresetLibrary = " + urlPresetLibrary)
        compositeDisposable.add(apiService.getPresetLibrary(urlPresetLibrary).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                    if (isCancelCallback) onLoadDataSuccess.invoke(data)
                    Hawk.put(urlPresetLibrary, data)
                    Hawk.put(key, 0)
                }, {
                    onLoadDataFail.invoke()
                }))
    }

    /**
     * Same algorithm on urlOverlayLibrary, expanded in init.
     */
    fun getLibraryOverlay(onLoadDataSuccess: ((data: OverlayModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        val key = UtilLib.getInstance().md5(urlOverlayLibrary + KEY_COUNT)
        val count = Hawk.get(key, 0) + 1
        Hawk.put(key, count)
        var isCancelCallback = true;
        if (Hawk.contains(urlOverlayLibrary)) {
            val overlayModel: OverlayModel? = Hawk.get(urlOverlayLibrary)
            if (overlayModel != null) {
                onLoadDataSuccess.invoke(overlayModel)
                isCancelCallback = false
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "urlOverlayLibrary = " + urlOverlayLibrary)
        compositeDisposable.add(apiService.getOverlayLibrary(urlOverlayLibrary).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                    if (isCancelCallback) onLoadDataSuccess.invoke(data)
                    Hawk.put(urlOverlayLibrary, data)
                    Hawk.put(key, 0)
                }, {
                    onLoadDataFail.invoke()
                }))
    }

    fun getBubble(onLoadDataSuccess: ((data: BubbleModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        // init leaves urlBubble bare, so it is expanded here into a local value; the field itself
        // stays unchanged.
        val urlBubbleFull = getFullUrl(urlBubble)
        val key = UtilLib.getInstance().md5(urlBubbleFull + KEY_COUNT)
        val count = Hawk.get(key, 0) + 1
        Hawk.put(key, count)
        var isCancelCallback = true;
        if (Hawk.contains(urlBubbleFull)) {
            val bubbleModel: BubbleModel? = Hawk.get(urlBubbleFull)
            if (bubbleModel != null) {
                onLoadDataSuccess.invoke(bubbleModel)
                isCancelCallback = false
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "getBubble = " + urlBubbleFull)
        compositeDisposable.add(apiService.getBubble(urlBubbleFull).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                    if (isCancelCallback) onLoadDataSuccess.invoke(data)
                    Hawk.put(urlBubbleFull, data)
                    Hawk.put(key, 0)
                }, {
                    onLoadDataFail.invoke()
                }))
    }

    fun getLibraryMusic(onLoadDataSuccess: ((data: LibraryMusicModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        // Expanded per call like the bubble URL, because init does not touch urlMusicLibrary.
        val urlMusicLibraryFull = getFullUrl(urlMusicLibrary)
        val key = UtilLib.getInstance().md5(urlMusicLibraryFull + KEY_COUNT)
        val count = Hawk.get(key, 0) + 1
        Hawk.put(key, count)
        var isCancelCallback = true;
        if (Hawk.contains(urlMusicLibraryFull)) {
            val data: LibraryMusicModel? = Hawk.get(urlMusicLibraryFull)
            if (data != null) {
                onLoadDataSuccess.invoke(data)
                isCancelCallback = false
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "getLibraryMusic = " + urlMusicLibraryFull)
        compositeDisposable.add(apiService.getLibraryMusic(urlMusicLibraryFull).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                    if (isCancelCallback) onLoadDataSuccess.invoke(data)
                    Hawk.put(urlMusicLibraryFull, data)
                    Hawk.put(key, 0)
                }, {
                    onLoadDataFail.invoke()
                }))
    }

    /**
     * Only reads storage: it neither bumps the counter nor fetches. It returns null when nothing
     * is stored or the stored value is null, for example before any getFrame has succeeded.
     */
    fun getFrameFromCache(): FrameModel? {
        val url = getFullUrl(urlFrame)
        if (Hawk.contains(url)) {
            val frameModel: FrameModel? = Hawk.get(url)
            if (frameModel != null) return frameModel
        }
        return null
    }

    fun getFrame(onLoadDataSuccess: ((data: FrameModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        // Builds the same key as getFrameFromCache, so once getFrame succeeds, that method returns
        // a non-null result.
        val url = getFullUrl(urlFrame)
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val count = Hawk.get(key, 0) + 1
        Hawk.put(key, count)
        var isCancelCallback = true;
        if (Hawk.contains(url)) {
            val frameModel: FrameModel? = Hawk.get(url)
            if (frameModel != null) {
                onLoadDataSuccess.invoke(frameModel)
                isCancelCallback = false
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "getFrame = " + url)
        compositeDisposable.add(apiService.getFrame(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                    if (isCancelCallback) onLoadDataSuccess.invoke(data)
                    Hawk.put(url, data)
                    Hawk.put(key, 0)
                }, {
                    onLoadDataFail.invoke()
                }))
    }

    fun getDispersion(onLoadDataSuccess: ((data: DispersionModel) -> Unit), onLoadDataFail: (() -> Unit)) {
        // Same algorithm on the dispersion catalogue, whose URL is expanded per call because init
        // leaves urlDispersion bare.
        val url = getFullUrl(urlDispersion)
        val key = UtilLib.getInstance().md5(url + KEY_COUNT)
        val count = Hawk.get(key, 0) + 1
        Hawk.put(key, count)
        var isCancelCallback = true;
        if (Hawk.contains(url)) {
            val dispersionModel: DispersionModel? = Hawk.get(url)
            if (dispersionModel != null) {
                onLoadDataSuccess.invoke(dispersionModel)
                isCancelCallback = false
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "getDispersion = " + url)
        compositeDisposable.add(apiService.getDispersion(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                    if (isCancelCallback) onLoadDataSuccess.invoke(data)
                    Hawk.put(url, data)
                    Hawk.put(key, 0)
                }, {
                    onLoadDataFail.invoke()
                }))
    }
}
