/*
 * Shows a browsable sticker library. onCreate shows a loading popup and asks APIFactory for the
 * sticker model. On success it wires a horizontal title RecyclerView and a ViewPager2 with one
 * fragment per list entry, and keeps the two in step both ways. On failure it shows a message and
 * finishes. The companion fields pageOld and positionOld outlive each activity instance, so a
 * reopened library returns to the last page until clearCache resets them.
 */
package g3.camerag.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import g3.camerag.R
import g3.camerag.database.APIFactory
import g3.camerag.database.StickerModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.popup.PopupLoading
import g3.camerag.sticker.PageLibraryStickerFragment
import g3.camerag.sticker.TitleLibraryStickerAdapter
import g3.camerag.util.UtilActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.T

class LibraryStickerActivity : FragmentActivity(), OnCustomClickListener {
    var stickerModel: StickerModel? = null
    var titleLibraryStickerAdapter: TitleLibraryStickerAdapter? = null
    var apiFactory: APIFactory? = null
    /**
     * The last position given to autoScrollPositionTitle, used to tell forward paging from
     * backward; each new instance starts at 0.
     */
    private var positionState = 0

    companion object {
        const val KEY_LINK = "KEY_LINK"
        const val KEY_MODE = "SRC"
        const val KEY_TITLE = "KEY_TITLE"
        const val TAG = "LibraryStickerActivity"
        /**
         * Kept in the companion so the last viewed page is shared across instances; onCreate reads
         * it back after loading.
         */
        var pageOld = 0
        var positionOld = -1
        /**
         * The intent is built and launched inside the lambda handed to
         * MainEditorActivity.onStartLibrary, and the result goes back through the caller's
         * launcher.
         */
        fun startActivityLibrarySticker(
            activity: Activity,
            resultActivity: ActivityResultLauncher<Intent>,
        ) {
            MainEditorActivity.run {
                onStartLibrary {
                    val intent = Intent(activity, LibraryStickerActivity::class.java)
                    resultActivity.launch(intent)
                }
            }
        }

        /**
         * Resets the shared page memory to its starting values: page 0 and position -1.
         */
        fun clearCache() {
            pageOld = 0
            positionOld = -1
        }

        var isAutoScrollToPositionOld = false
    }

    /**
     * Runs on every construction, so each new library screen sets this companion-wide flag back to
     * true.
     */
    init {
        isAutoScrollToPositionOld = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this)
        setContentView(R.layout.library_sticker_activity)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById(R.id.btnBackLibrarySticker), this)
        // Shown before the request and dismissed in both the success and failure callbacks.
        var popupLoading: PopupLoading = PopupLoading(this){
        }
        popupLoading.show()
        apiFactory = APIFactory(this)
        apiFactory?.getListLibrarySticker({
            stickerModel = it
            Log.d(TAG, "stickerModel = $stickerModel")
            // The `!!` calls require the fetched model and its list to be non-null; a null throws
            // here.
            titleLibraryStickerAdapter = TitleLibraryStickerAdapter(this, stickerModel!!.list!!)
            titleLibraryStickerAdapter?.setOnItemClick(object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    findViewById<ViewPager2>(R.id.viewPagerSticker).setCurrentItem(position,true)
                    pageOld = position
                }
            })
            findViewById<RecyclerView>(R.id.recyclerViewTitleLibrarySticker).adapter = titleLibraryStickerAdapter
            findViewById<RecyclerView>(R.id.recyclerViewTitleLibrarySticker)
                .layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            // Created only after stickerModel is set, because getItemCount and createFragment read
            // it.
            val adapter = StickerViewPagerAdapter(this)
            findViewById<ViewPager2>(R.id.viewPagerSticker).adapter = adapter
            findViewById<ViewPager2>(R.id.viewPagerSticker)
                .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                    // A swipe highlights the matching title, keeps it in view and records the page
                    // so a later instance can restore it.
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        autoScrollPositionTitle(position, stickerModel!!.list!!.size, findViewById<RecyclerView>(R.id.recyclerViewTitleLibrarySticker))
                        titleLibraryStickerAdapter?.setIndexSelected1(position)
                        pageOld = position
                    }
                 })
            // Restores the shared page; on a first visit pageOld is 0.
            findViewById<ViewPager2>(R.id.viewPagerSticker)
                .setCurrentItem(pageOld, true)
            // Also scrolls the titles directly for the restored page, not only through
            // onPageSelected.
            autoScrollPositionTitle(pageOld, stickerModel!!.list!!.size, findViewById<RecyclerView>(R.id.recyclerViewTitleLibrarySticker))
            popupLoading.dismiss()

        }, {
            popupLoading.dismiss()
            T.show(R.string.download_fail)
            finish()
        })
        InstanceConnectLibWithAds.loadAdsNative(findViewById(R.id.layoutAdsLibrarySticker), InstanceConnectLibWithAds.native180)

    }

    // Scrolls the title list so the selected tab stays visible, looking ahead in the paging direction.
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        // Paging forward looks two titles ahead unless near the end. With 10 titles, going from 3
        // to 4 scrolls to 6, while reaching 9 scrolls to 9. Paging backward shows one title before
        // the current one: going from 6 to 5 scrolls to 4, and going to 1 scrolls to 0.
        if (position > positionState) {
            var i = position
            if (i < listSize - 2) {
                i = position + 2
            }
            view.scrollToPosition(i)
        } else {
            var i = 0
            if (position > 1) {
                i = position - 1
            }
            view.scrollToPosition(i)
        }
        positionState = position
    }


    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // Assumes a non-null view. The id is matched against the R class of g3.onetouch.magicvideo
        // rather than g3.camerag.
        when (v!!.id) {
            g3.onetouch.magicvideo.R.id.btnBackLibrarySticker -> finish()
        }
    }

    private inner class StickerViewPagerAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {

        /**
         * Uses the same list as the title adapter, so page index and title index match.
         */
        override fun getItemCount(): Int = stickerModel!!.list!!.size

        override fun createFragment(position: Int): Fragment =
            PageLibraryStickerFragment(stickerModel!!, stickerModel!!.list!![position], position)


    }

}
