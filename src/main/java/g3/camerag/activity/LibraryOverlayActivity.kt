/*
 * Shows a browsable library of overlays. It fetches an OverlayModel through APIFactory while a
 * loading popup is up, then fills a horizontal title strip and a ViewPager2 that holds one
 * PageLibraryOverlayFragment per list entry. Tab clicks and page swipes keep the two views in
 * step. Companion fields outlive each instance: pageOld reopens the last page, and the favorites
 * list is loaded from Hawk on construction and saved back on back press.
 */
package g3.camerag.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.orhanobut.hawk.Hawk

import g3.camerag.R
import g3.camerag.database.APIFactory
import g3.camerag.database.OverlayModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.particles.PageLibraryOverlayFragment
import g3.camerag.particles.TitleLibraryOverlayAdapter
import g3.camerag.popup.PopupLoading
import g3.camerag.util.UtilActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther

import mylibsutil.util.T

class LibraryOverlayActivity : FragmentActivity(), OnCustomClickListener {

    companion object {
        const val TAG = "LibraryOverlayActivity"
        var isAutoScrollToPositionOld = false

        fun startActivityLibraryOverlay(
            activity: Activity,
            resultActivity: ActivityResultLauncher<Intent>
        ) {
            // The launch happens only when MainEditorActivity.onStartLibrary runs this block, not
            // straight away.
            MainEditorActivity.onStartLibrary {
                val intent = Intent(activity, LibraryOverlayActivity::class.java)
                resultActivity.launch(intent)
            }
        }

        /**
         * pageOld is shared across instances. onCreate passes it to setCurrentItem, so the next
         * visit opens on the page that was last selected.
         */
        var pageOld = 0
        var positionOld = -1

        const val KEY_CACHE_FAVORITE = "KEY_CACHE_FAVORITE"
        /**
         * Newest first, because addFavorite inserts at index 0. addFavorite does not check
         * isFavorite, so adding a link that is already present makes a second entry, and
         * removeFavorite drops only the first match.
         */
        var listFavorite = ArrayList<String>()

        fun isFavorite(link: String): Boolean {
            return listFavorite.contains(link)
        }

        fun addFavorite(link: String) {
            listFavorite.add(0, link)
        }

        fun removeFavorite(link: String) {
            listFavorite.remove(link)
        }

        /**
         * Resets only the paging state. Favorites are left untouched.
         */
        fun clearCache() {
            pageOld = 0
            positionOld = -1
        }
    }

    /**
     * Runs on every construction and replaces the shared list with the Hawk copy, so in-memory
     * favorite changes that onBackPressed never saved are lost here.
     */
    init {
        isAutoScrollToPositionOld = true
        listFavorite = if (Hawk.contains(KEY_CACHE_FAVORITE)) {
            Hawk.get<ArrayList<String>>(KEY_CACHE_FAVORITE)
        } else {
            ArrayList()
        }
    }

    /**
     * Holds the last position passed to autoScrollPositionTitle. Comparing against it tells the
     * scroll direction, and it starts at 0 for each instance.
     */
    private var positionState = 0

    var overlayModel: OverlayModel? = null

    var titleLibraryOverlayAdapter: TitleLibraryOverlayAdapter? = null

    var apiFactory: APIFactory? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this)
        setContentView(R.layout.library_overlay_activity)
        findViewById<RelativeLayout>(R.id.btnBackLibraryOverlay).setOnCustomTouchViewScaleNotOther(
            this
        )

        // Stays visible until either the success callback or the failure callback dismisses it.
        val popupLoading = PopupLoading(this) {}
        popupLoading.show()

        apiFactory = APIFactory(this)
        apiFactory?.getLibraryOverlay({
            overlayModel = it
            Log.d(TAG, "exposureModel = $overlayModel")

            // The list is force-unwrapped, so a model with a null list throws here.
            titleLibraryOverlayAdapter =
                TitleLibraryOverlayAdapter(this, overlayModel?.list!!)
            titleLibraryOverlayAdapter?.onItemClick = (object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    findViewById<ViewPager2>(R.id.viewPagerOverlay).setCurrentItem(position, true)
                    // Set here as well as in onPageSelected, so a tab click records its page at
                    // once.
                    pageOld = position
                }
            })
            findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryOverlay).adapter =
                titleLibraryOverlayAdapter
            findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryOverlay).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

            findViewById<ViewPager2>(R.id.viewPagerOverlay).adapter =
                OverlayViewPagerAdapter(this)
            findViewById<ViewPager2>(R.id.viewPagerOverlay).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    val size = overlayModel?.list!!.size
                    val recyclerViewTitleLibraryOverlay =
                        findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryOverlay)
                    autoScrollPositionTitle(
                        position,
                        size,
                        recyclerViewTitleLibraryOverlay
                    )

                    titleLibraryOverlayAdapter?.setIndexSelected1(position)
                    pageOld = position
                }
            })
            // Restores the page from the previous visit. The explicit scroll below then aligns the
            // title strip with pageOld.
            findViewById<ViewPager2>(R.id.viewPagerOverlay).setCurrentItem(pageOld, true)

            val size = overlayModel?.list!!.size
            val recyclerViewTitleLibraryOverlay =
                findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryOverlay)
            autoScrollPositionTitle(
                pageOld,
                size,
                recyclerViewTitleLibraryOverlay
            )

            popupLoading.dismiss()
        }, {
            popupLoading.dismiss()
            T.show(R.string.download_fail)
            finish()
        })

        InstanceConnectLibWithAds.loadAdsNative(
            findViewById<LinearLayout>(R.id.layoutAdsLibraryOverlay),
            InstanceConnectLibWithAds.native180
        )
    }

    /**
     * When moving forward, scrolls two titles ahead so upcoming tabs show. Example: listSize 10,
     * positionState 3, position 4 gives scrollToPosition(6). Position 8 is not below 8, so it
     * scrolls to 8. Otherwise, including an equal position, it scrolls one title back: position 5
     * to 2 gives 1, and position 1 gives 0.
     */
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        if (position > positionState) {
            if (position < listSize - 2) {
                view.scrollToPosition(position + 2)
            } else {
                view.scrollToPosition(position)
            }
        } else {
            if (position > 1) {
                view.scrollToPosition(position - 1)
            } else {
                view.scrollToPosition(0)
            }
        }
        positionState = position
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // A null view throws through the force-unwrap.
        when (v!!.id) {
            g3.onetouch.magicvideo.R.id.btnBackLibraryOverlay -> {
                onBackPressed()
            }
        }
    }

    /**
     * Reads overlayModel each time it is called, so it must not be attached before the model has
     * loaded. Each fragment receives the whole model, its own item and its index.
     */
    private inner class OverlayViewPagerAdapter(fm: FragmentActivity) :
        FragmentStateAdapter(fm) {
        override fun getItemCount(): Int {
            return overlayModel?.list!!.size
        }

        override fun createFragment(position: Int): Fragment {
            val item = overlayModel?.list!![position]
            return PageLibraryOverlayFragment(overlayModel!!, item, position)
        }
    }

    /**
     * Favorites reach Hawk only on this path, and only when Hawk has been built.
     */
    override fun onBackPressed() {
        if (Hawk.isBuilt()) {
            Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
        }
        Log.d(TAG, "onDestroy")
        super.onBackPressed()
    }
}
