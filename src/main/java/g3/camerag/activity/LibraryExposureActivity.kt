/*
 * Shows a library of exposure items fetched through APIFactory: a horizontal title strip
 * (RecyclerView) sits above a ViewPager2 holding one PageLibraryExposureFragment per list entry,
 * and the two are kept in step. A loading popup covers the screen until the fetch either succeeds,
 * which builds both adapters, or fails, which shows a message and closes the screen. The pager
 * adapter and page callback read exposureModel, so they are wired only inside the success
 * callback. The last viewed page is held in the companion object, so it carries over to the next
 * opening until clearCache resets it.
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
import g3.camerag.R
import g3.camerag.database.APIFactory
import g3.camerag.database.ExposureModel
import g3.camerag.exposure.PageLibraryExposureFragment
import g3.camerag.exposure.TitleLibraryExposureAdapter
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.popup.PopupLoading
import g3.camerag.util.UtilActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import mylibsutil.util.T

class LibraryExposureActivity : FragmentActivity(), OnCustomClickListener {

    companion object {
        const val TAG = "LibraryExposureActivity"
        private const val KEY_CACHE = "LibraryExposureActivity"
        var pageOld = 0
        var positionOld = -1

        /**
         * The launch sits in a lambda handed to MainEditorActivity.onStartLibrary, so it runs only
         * if and when that callback calls it.
         */
        fun startActivityLibraryExposure(activity: Activity, resultActivity: ActivityResultLauncher<Intent>) {
            MainEditorActivity.onStartLibrary.invoke {
                resultActivity.launch(Intent(activity, LibraryExposureActivity::class.java))
            }
        }

        /**
         * Resets the remembered page so the next opening starts at the first tab.
         */
        fun clearCache() {
            pageOld = 0
            positionOld = -1
        }
    }

    var exposureModel: ExposureModel? = null
    var titleLibraryExposureAdapter: TitleLibraryExposureAdapter? = null
    var apiFactory: APIFactory? = null
    /**
     * Last position given to autoScrollPositionTitle, used to tell whether the user moved forward
     * or backward.
     */
    private var positionState = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this)
        setContentView(R.layout.library_exposure_activity)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<RelativeLayout>(R.id.btnBackLibraryExposure), this)
        // Stays visible until the success or the failure callback below dismisses it.
        val popupLoading = PopupLoading(this) {}
        popupLoading.show()
        apiFactory = APIFactory(this)
        // First lambda handles a loaded model, the second a failed load.
        apiFactory!!.getListLibraryExposure({
            exposureModel = it
            Log.d(TAG, "exposureModel = $exposureModel")
            titleLibraryExposureAdapter = TitleLibraryExposureAdapter(this, exposureModel!!.list!!).apply {
                setOnItemClick(object : OnItemClickSticker {
                    override fun OnItemClick(position: Int) {
                        findViewById<ViewPager2>(R.id.viewPagerExposure).setCurrentItem(position,true)
                        // Records the tapped page right away; onPageSelected sets it again once
                        // the pager settles.
                        pageOld = position
                    }
                })

            }
            findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryExposure).adapter = titleLibraryExposureAdapter
            findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryExposure).layoutManager = LinearLayoutManager(this,
                RecyclerView.HORIZONTAL, false)

            findViewById<ViewPager2>(R.id.viewPagerExposure).apply {
                adapter = ExposureViewPagerAdapter(this@LibraryExposureActivity)
            }

            findViewById<ViewPager2>(R.id.viewPagerExposure).apply {
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)

                        autoScrollPositionTitle(
                            position,
                            exposureModel!!.list!!.size,
                            this@LibraryExposureActivity.findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryExposure)
                        )

                        titleLibraryExposureAdapter?.setIndexSelected1(position)
                        pageOld = position
                    }
                })
            }
            // Restores the page from the previous visit, then aligns the title strip directly
            // rather than relying on the selection callback alone.
            findViewById<ViewPager2>(R.id.viewPagerExposure).setCurrentItem(pageOld,true)
            autoScrollPositionTitle(pageOld, exposureModel!!.list!!.size,
                findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryExposure))

            popupLoading.dismiss()
        }, {
            popupLoading.dismiss()
            T.show(R.string.download_fail)
            finish()})

        // Ad loading starts in onCreate without waiting for the list fetch.
        InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.layoutAdsLibraryExposure), InstanceConnectLibWithAds.native180)
    }

    // Keeps the selected title in view, looking ahead when moving forward and back when moving backward
    fun autoScrollPositionTitle(position: Int,listSize: Int, view: RecyclerView) {
        // Example with listSize 10: moving forward from 3 to 4 scrolls to 6, keeping two titles
        // ahead in view; forward to 8 or 9 scrolls to that position itself. Backward from 5 to 4
        // scrolls to 3; reaching 1 or 0 scrolls to 0. A repeated position counts as backward.
        if (position > positionState) {
            if (position < listSize -2) {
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
        // Saved so the next call can compare against it.
        positionState = position
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // Only the back button closes the screen; touches on other views are ignored.
        if (v!!.id == g3.onetouch.magicvideo.R.id.btnBackLibraryExposure) {
            finish()
        }
    }

    /**
     * Page count and content both come from exposureModel, so this adapter must not be created
     * before the fetch fills it. Each fragment receives the whole model, its own list entry and
     * its index.
     */
    private inner class ExposureViewPagerAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {
        override fun getItemCount(): Int {
            return exposureModel!!.list!!.size
        }

        override fun createFragment(position: Int): Fragment {
            return PageLibraryExposureFragment(exposureModel!!, exposureModel!!.list!![position], position)
        }
    }
}
