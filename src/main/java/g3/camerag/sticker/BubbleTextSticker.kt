/*
 * Drives the bubble picker for text stickers. Construction sets up a loading-and-retry helper.
 * init() fetches the bubble list through the activity's apiFactory and, on success, builds a
 * horizontal list of items sized from the list's height, plus a none button. Tapping an item
 * downloads that bubble's background and mask with Glide and passes both to the text-sticker
 * controller once both have arrived. positionOld is the shared selection, with -1 meaning none;
 * taps, download callbacks and the none button all read and reset it, so late results of an
 * earlier tap are dropped.
 */
package g3.camerag.sticker

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.camerag.R
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.support.LoadingAndTryNow
import g3.camerag.activity.support.ManagerUI
import g3.camerag.apdapter.BubbleTextStickerAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.database.APIFactory
import g3.camerag.database.BubbleModel
import g3.camerag.myinterface.OnItemClickSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class BubbleTextSticker(private val mainEditorActivityParam: MainEditorActivity) : ManagerUI(), OnItemClickSticker,
    () -> Unit, OnCustomClickListener {
    private var mainEditorActivity: MainEditorActivity? = null
    private var bubbleModel: BubbleModel? = null
    private var bubbleTextStickerAdapter: BubbleTextStickerAdapter? = null
    private var positionOld = -1
    /**
     * Must be called after construction. No adapter exists until the fetch succeeds, and the retry
     * of loadingAndTryNow repeats the same fetch and build.
     */
    fun init() {
        fetchDataFromUrl { this.initAdapter() }
    }

    /**
     * Needed for the () -> Unit supertype. Invoking this object does nothing, so wherever it is
     * passed as a callback, that callback is empty.
     */
    override fun invoke() {
    }

    /**
     * Needs bubbleModel to be set and the list to be laid out already, since its measured height
     * decides every item size.
     */
    internal fun initAdapter() {
        val heightRecyclerView: Int =
            mainEditorActivity!!.findViewById<View>(R.id.recyclerViewListBubbleTextSticker).height
        // Items are four fifths as wide as the list is high, using integer math: a height of 101
        // px gives 404 / 5 = 80 px.
        val widthItem = heightRecyclerView * 4 / 5
        updateWidthHeight(
            mainEditorActivity!!.findViewById(R.id.btnNoneBubble),
            widthItem,
            heightRecyclerView
        )
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            mainEditorActivity!!.findViewById(R.id.btnNoneBubble),
            this
        )
        bubbleTextStickerAdapter = BubbleTextStickerAdapter(mainEditorActivity!!, bubbleModel!!, widthItem, heightRecyclerView)
        bubbleTextStickerAdapter?.setOnItemClick(this)
        bubbleTextStickerAdapter?.setOnShowLayoutAdjust(this)
        mainEditorActivity?.findViewById<RecyclerView>(R.id.recyclerViewListBubbleTextSticker)
            ?.setAdapter(bubbleTextStickerAdapter)
        mainEditorActivity?.findViewById<RecyclerView>(R.id.recyclerViewListBubbleTextSticker)
            ?.setLayoutManager(LinearLayoutManager(mainEditorActivity, RecyclerView.HORIZONTAL, false))
    }

    /**
     * Sizes the FrameLayout with id rootView inside the given view rather than the view itself.
     * requestLayout makes the new width and height take effect.
     */
    private fun updateWidthHeight(view: View, widthItem: Int, heightView: Int) {
        val rootView = view.findViewById<FrameLayout>(R.id.rootView)
        rootView.layoutParams.width = widthItem
        rootView.layoutParams.height = heightView
        rootView.invalidate()
        rootView.requestLayout()
    }

    /**
     * The success callback runs before loadDone, so the adapter is built while the loading state
     * is still showing. On failure, bubbleModel keeps its previous value.
     */
    private fun fetchDataFromUrl(onFetchSuccess: () -> Unit) {
        loadingAndTryNow!!.startLoad()
        mainEditorActivity?.apiFactory?.getBubble({
            bubbleModel = it
            onFetchSuccess.invoke()
            loadingAndTryNow!!.loadDone()
        }, {
            loadingAndTryNow!!.loadFail()
        })
    }

    init {
        this.mainEditorActivity = mainEditorActivityParam
        loadingAndTryNow = LoadingAndTryNow(
            mainEditorActivityParam,
            mainEditorActivityParam.findViewById<View>(R.id.layoutAdjustTextSticker),
            null
        ) { fetchDataFromUrl { this.initAdapter() } }
    }

    override fun OnItemClick(position: Int) {
        if (positionOld == position) {
            return
        }
        positionOld = position
        // Both links are built with position + 1, so tapping the first entry (position 0) passes
        // 1.
        var linkDownloadBgBubble = APIFactory.getLinkDownloadBgBubble(bubbleModel!!, position + 1)
        var linkDownloadMaskBubble = APIFactory.getLinkDownloadMaskBubble(bubbleModel!!, position + 1)
        // Each tap gets its own pair, captured by both Glide targets and by checkAndSetBubble, so
        // results of different taps never mix.
        var bitmapBackGroundBubble: Bitmap? = null
        var bitmapMaskBubble: Bitmap? = null
        // Applies the bubble once both the background and the mask have loaded
        val checkAndSetBubble: () -> Unit = {
            if (positionOld == position && bitmapBackGroundBubble != null && bitmapMaskBubble != null) {
                // The position check drops late results: after taps on 2 then 3, bitmaps finishing
                // for 2 fail positionOld == position. Hiding viewSelect on the none button shows
                // that a bubble is applied.
                mainEditorActivity!!.findViewById<CustomViewMain>(R.id.customViewMain)
                    .getControllerTextSticker().setBubble(bitmapBackGroundBubble!!, bitmapMaskBubble!!)
                mainEditorActivity!!.findViewById<View>(R.id.btnNoneBubble)
                    .findViewById<FrameLayout>(R.id.viewSelect).visibility = View.GONE
            }
        }
        // The two downloads run independently and may finish in either order, and the later one
        // triggers the apply. The memory cache is skipped, while the disk cache keeps both the
        // source and the decoded results.
        Glide.with(mainEditorActivity!!)
            .asBitmap()
            .load(linkDownloadBgBubble)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    bitmapBackGroundBubble = resource
                    checkAndSetBubble()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                }
            })
        Glide.with(mainEditorActivity!!)
            .asBitmap()
            .load(linkDownloadMaskBubble)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .into(object : CustomTarget<Bitmap>() {
                // Only a failed mask of the latest tap reverts the selection to "none" and lets
                // that bubble be tapped again. A failed background leaves the bubble unapplied
                // without changing the selection.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // Reverts to the none state just as the none button does, except that the
                    // controller's noneBubble is not called.
                    if (positionOld == position) {
                        mainEditorActivity!!.findViewById<View>(R.id.btnNoneBubble)
                            .findViewById<FrameLayout>(R.id.viewSelect).visibility = View.VISIBLE
                        bubbleTextStickerAdapter!!.setIndexSelected1(-1, false)
                        positionOld = -1
                    }
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    bitmapMaskBubble = resource
                    checkAndSetBubble()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // The view must be non-null. Only the none button's id is handled, and a tap while nothing
        // is chosen is ignored.
        when (v!!.getId()) {
            g3.onetouch.magicvideo.R.id.btnNoneBubble -> {
                if (positionOld == -1) {
                    return
                }
                positionOld = -1
                mainEditorActivity!!.findViewById<View>(R.id.btnNoneBubble)
                    .findViewById<FrameLayout>(R.id.viewSelect).visibility = View.VISIBLE
                bubbleTextStickerAdapter!!.setIndexSelected1(-1, false)
                mainEditorActivity!!.findViewById<CustomViewMain>(R.id.customViewMain)
                    .getControllerTextSticker().noneBubble()
            }
        }
    }
}
