/*
 * Shows the cached frame library as a horizontal strip of titles above a ViewPager2 with one page
 * per entry of the frame list. onCreate reads the FrameModel from APIFactory's cache and closes
 * the activity if there is none. It then links the two views both ways: tapping a title moves the
 * pager, and a page change scrolls and highlights the title strip. The selected page is kept in
 * the companion's pageOld, so a later launch reopens on that page until clearCache resets it.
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
import g3.camerag.database.FrameModel
import g3.camerag.frames.PageLibraryFrameFragment
import g3.camerag.frames.TitleLibraryFrameAdapter
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.UtilActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class LibraryFrameActivity: FragmentActivity(), OnCustomClickListener {

    // frame model loaded from cache
    var frameModel: FrameModel? = null
    var apiFactory: APIFactory? = null

    var titleLibraryFrameAdapter: TitleLibraryFrameAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this);

        setContentView(R.layout.library_frame_activity)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<RelativeLayout>(R.id.btnBackLibraryFrame), this)

        // load frames from cache
        apiFactory = APIFactory(this)
        // The adapter, the page callback and the pager all read this model later, so it must be
        // set before any of them is built.
        frameModel = apiFactory!!.getFrameFromCache()

        Log.d(TAG, "exposureModel = " + frameModel)
        // The frame list was never fetched (the editor's list failed to load): nothing to show.
        if (frameModel == null) {
            finish()
            return
        }

        // Pages and titles share indexes, so a title's position is used directly as the pager
        // page.
        titleLibraryFrameAdapter =  TitleLibraryFrameAdapter(this, frameModel!!.listItemFrame!!).apply {
            setOnItemClick(object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    findViewById<ViewPager2>(R.id.viewPagerFrame).setCurrentItem(position, true)
                    pageOld = position
                }
            })
        }
        findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryFrame).adapter = titleLibraryFrameAdapter
        findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryFrame).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        // frame viewpager
        findViewById<ViewPager2>(R.id.viewPagerFrame).adapter = FrameViewPagerAdapter(this@LibraryFrameActivity)

        // is change page
        findViewById<ViewPager2>(R.id.viewPagerFrame).registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                val listTypeSize = frameModel!!.listItemFrame!!.size
                // The title strip is scrolled by hand because the pager does not move the
                // RecyclerView.
                autoScrollPositionTitle(position, listTypeSize, findViewById(R.id.recyclerViewTitleLibraryFrame))

                titleLibraryFrameAdapter?.setIndexSelected1(position)

                // Storing the page in the companion lets it outlive this activity instance.
                pageOld = position
            }
        })

        // set old page
        findViewById<ViewPager2>(R.id.viewPagerFrame).setCurrentItem(pageOld, true)
        // The title strip is scrolled once here so the restored page's title is in view.
        autoScrollPositionTitle(pageOld, frameModel!!.listItemFrame!!.size, findViewById(R.id.recyclerViewTitleLibraryFrame))

        // ads
        InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.layoutAdsLibraryFrame), InstanceConnectLibWithAds.native180)
    }

    // scroll title
    private var positionState = 0
    /**
     * Going forward keeps two titles ahead in view, and going back keeps one title behind in view.
     * With listSize 10, moving to 3 scrolls to 5, and moving to 8 scrolls to 8 itself because 8 is
     * not below 8. Moving back to 4 scrolls to 3, and moving back to 1 scrolls to 0. positionState
     * starts at 0, so a first call with a restored page above 0 counts as forward.
     */
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        if (position > positionState){
            if (position < listSize - 2){
                view.scrollToPosition(position + 2)
            }else{
                view.scrollToPosition(position)
            }
        }else{
            if (position > 1) {
                view.scrollToPosition(position - 1)
            }else{
                view.scrollToPosition(0)
            }
        }

        positionState = position
    }

    // adapter page viewpager
    private inner class FrameViewPagerAdapter(fm: FragmentActivity) :
        FragmentStateAdapter(fm) {
        override fun getItemCount(): Int {
            return frameModel!!.listItemFrame!!.size
        }

        override fun createFragment(position: Int): Fragment {
            // Each page gets the whole model, its own list item and its index.
            return PageLibraryFrameFragment(frameModel!!, frameModel!!.listItemFrame!![position], position)
        }
    }

    override fun OnCustomClick(v: View?, action: MotionEvent?) {
        when(v!!.id) {
            g3.onetouch.magicvideo.R.id.btnBackLibraryFrame -> {
                finish()
            }
            else -> {}
        }
    }

    companion object{
        const val TAG = "LibraryFrameActivity"
        var pageOld = 0
        var positionOld = -1

        /**
         * The launch is wrapped in a lambda passed to MainEditorActivity.onStartLibrary, so it
         * runs only when that callback invokes it.
         */
        fun startActivityLibraryFrame(activity: Activity, resultActivity: ActivityResultLauncher<Intent>) {
            MainEditorActivity.onStartLibrary.invoke {
                val intent = Intent(activity, LibraryFrameActivity::class.java)
                resultActivity.launch(intent)
            }
        }

        /**
         * Resets the remembered page so the next launch opens on the first page.
         */
        fun clearCache(){
            pageOld = 0
            positionOld = -1
        }
    }
}
