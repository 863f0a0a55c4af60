/*
 * Shows a music library fetched through APIFactory as genre pages: a horizontal strip of genre
 * titles above a ViewPager2 with one PageLibraryMusicFragment per genre, and each follows the
 * other when either changes. The companion object holds process-wide state that the pages share:
 * the favourites list, the selected mood filters, and the last open page, which lasts between
 * launches until clearCache resets it. Favourites are loaded from Hawk when an instance is
 * constructed, edited in memory, and written back to Hawk only on back press. Playback is paused,
 * resumed and released through ControllerMusicPlayerForLibrary as the activity lifecycle moves.
 */
package g3.camerag.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.orhanobut.hawk.Hawk
import g3.camerag.database.APIFactory
import g3.camerag.database.LibraryMusicModel
import g3.camerag.music.ControllerMusicPlayerForLibrary
import g3.camerag.music.PageLibraryMusicFragment
import g3.camerag.music.TitleLibraryMusicAdapter
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.popup.PopupFilterMood
import g3.camerag.popup.PopupLoading
import g3.camerag.util.UtilActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import mylibsutil.util.T

class LibraryMusicActivity : FragmentActivity(), OnCustomClickListener {
    var libraryMusicModel: LibraryMusicModel? = null
    var titleLibraryMusicAdapter: TitleLibraryMusicAdapter? = null
    private var pagerAdapter: MusicViewPagerAdapter? = null
    /**
     * The last page passed to autoScrollPositionTitle, used to tell the scroll direction and to
     * restore the page after the filter rebuilds the pager.
     */
    private var positionState = 0

    init {
        // Runs on each construction and replaces the shared in-memory favourites with what Hawk
        // last stored.
        listFavorite = getListFavorite1()
    }

    companion object {
        const val TAG = "LibraryMusicActivity"
        const val KEY_CACHE_FAVORITE = "KEY_CACHE_FAVORITE_LIBRARY_MUSIC"
        const val KEY_CACHE_LIST_FILTER_MOOD = "KEY_CACHE_LIST_FILTER_MOOD"
        /**
         * Kept newest first, because addFavorite inserts at index 0.
         */
        var listFavorite: ArrayList<ItemFavoriteLibraryMusic> = ArrayList()

        /**
         * Linear scan by download link; an empty list returns false.
         */
        fun isFavorite(linkMp3: String): Boolean {
            for (i in listFavorite) {
                if (i.linkDownloadMp3 == linkMp3) {
                    return true
                }
            }
            return false
        }

        /**
         * No duplicate check, so the same link can be added twice, and removeFavorite then removes
         * only one copy.
         */
        fun addFavorite(itemFavoriteLibraryMusic: ItemFavoriteLibraryMusic) {
            listFavorite.add(0, itemFavoriteLibraryMusic)
        }

        /**
         * Breaking right after the removal avoids continuing an iterator over a list that was just
         * modified, which would throw ConcurrentModificationException.
         */
        fun removeFavorite(linkMp3: String) {
            for (i in listFavorite) {
                if (i.linkDownloadMp3 == linkMp3) {
                    listFavorite.remove(i)
                    break
                }
            }
        }

        /**
         * Returns a new empty list when nothing is stored, so callers never get null from here.
         */
        fun getListFavorite1(): ArrayList<ItemFavoriteLibraryMusic> {
            return if (Hawk.contains(KEY_CACHE_FAVORITE)) {
                Hawk.get(KEY_CACHE_FAVORITE)
            } else {
                ArrayList()
            }
        }

        /**
         * Re-reads Hawk on every access instead of returning the in-memory listFavorite.
         */
        val listFavorite1 @JvmName("listFavorite1Value") get() = getListFavorite1()

        var listFilterMoodSelect: ArrayList<String> = ArrayList()

        /**
         * The launch is deferred into the callback given to MainEditorActivity.onStartLibrary, and
         * the result goes back through the caller's launcher.
         */
        fun startActivityLibraryMusic(activity: Activity, resultActivity: ActivityResultLauncher<Intent>) {
            MainEditorActivity.onStartLibrary {
                val intent = Intent(activity, LibraryMusicActivity::class.java)
                resultActivity.launch(intent)
            }
        }

        /**
         * -1 marks no position; pageOld is the genre page reopened on the next launch.
         */
        var positionOld = -1
        var pageOld = 0

        /**
         * Resets the page memory and drops the saved mood selection so the next load seeds it
         * again from the model; favourites are left alone.
         */
        fun clearCache() {
            pageOld = 0
            positionOld = -1
            Hawk.delete(KEY_CACHE_LIST_FILTER_MOOD)
        }

        fun getListFilterMoodSelect1(): ArrayList<String> {
            return if (Hawk.contains(KEY_CACHE_LIST_FILTER_MOOD)) {
                Hawk.get(KEY_CACHE_LIST_FILTER_MOOD)
            } else {
                ArrayList()
            }
        }

        fun setListFilterMoodSelect1(listFilterMoodSelect: ArrayList<String>) {
            Hawk.put(KEY_CACHE_LIST_FILTER_MOOD, listFilterMoodSelect)
        }

        /**
         * Seeds only when nothing is stored, so an earlier selection survives later loads.
         */
        fun initListFilterMoodSelect(listFilterMoodSelect: ArrayList<String>) {
            if (!Hawk.contains(KEY_CACHE_LIST_FILTER_MOOD)) {
                setListFilterMoodSelect1(listFilterMoodSelect)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this)
        setContentView(g3.camerag.R.layout.library_music_activity)

        /// view
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(g3.camerag.R.id.btnBackLibraryMusic),
            this
        )
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(g3.camerag.R.id.btnFilterMood),
            this
        )

        /// dialog
        val loading = PopupLoading(
            this@LibraryMusicActivity
        ) { }
        // Dismissed in both the success and the failure callback.
        loading.show()

        apiFactory = APIFactory(this)
        apiFactory?.getLibraryMusic(
            {
                libraryMusicModel = it
                // Force-unwrapped, so the model must carry a mood list.
                val listLocal = libraryMusicModel!!.listMoodEn!!
                initListFilterMoodSelect(listLocal)
                // On first run this is the full mood list; afterwards, whatever was last saved.
                listFilterMoodSelect = getListFilterMoodSelect1()

                /// adapter
                titleLibraryMusicAdapter = TitleLibraryMusicAdapter(this@LibraryMusicActivity, it)
                titleLibraryMusicAdapter?.setOnItemClick(object : OnItemClickSticker {
                    override fun OnItemClick(position: Int) {
                        findViewById<ViewPager2>(g3.camerag.R.id.viewPagerMusic).setCurrentItem(
                            position,
                            true
                        )
                        // The page callback also sets pageOld, so both tap and swipe are
                        // remembered.
                        pageOld = position
                    }
                })
                findViewById<RecyclerView>(g3.camerag.R.id.recyclerViewTitleLibraryMusic)
                    .setAdapter(titleLibraryMusicAdapter)
                findViewById<RecyclerView>(g3.camerag.R.id.recyclerViewTitleLibraryMusic).layoutManager =
                    LinearLayoutManager(
                        this@LibraryMusicActivity,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                // Created only after the model arrives, because getItemCount reads
                // libraryMusicModel.
                pagerAdapter = MusicViewPagerAdapter(this@LibraryMusicActivity)
                findViewById<ViewPager2>(g3.camerag.R.id.viewPagerMusic).adapter = pagerAdapter
                findViewById<ViewPager2>(g3.camerag.R.id.viewPagerMusic)
                    .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageSelected(position: Int) {
                            super.onPageSelected(position)

                            /// auto scroll length title
                            autoScrollPositionTitle(
                                position,
                                libraryMusicModel!!.listGenreEn!!.size,
                                findViewById<RecyclerView>(g3.camerag.R.id.recyclerViewTitleLibraryMusic)
                            )

                            titleLibraryMusicAdapter?.setIndexSelected1(position)
                            pageOld = position
                        }
                    })
                // Reopens the last page, e.g. pageOld 3 from a previous visit opens genre 3 and
                // scrolls its title into view.
                findViewById<ViewPager2>(g3.camerag.R.id.viewPagerMusic).setCurrentItem(
                    pageOld,
                    true
                )
                autoScrollPositionTitle(
                    pageOld,
                    libraryMusicModel!!.listGenreEn!!.size,
                    findViewById<RecyclerView>(g3.camerag.R.id.recyclerViewTitleLibraryMusic)
                )
                loading.dismiss()
            }, {
                loading.dismiss()
                // On failure the user sees a message and the screen closes.
                T.show(g3.camerag.R.string.download_fail)
                finish()
            })

        InstanceConnectLibWithAds.loadAdsNative(
            findViewById<LinearLayout>(g3.camerag.R.id.layoutAdsLibraryMusic),
            InstanceConnectLibWithAds.native180
        )
    }

    /**
     * Going forward from 2 to 3 with 10 genres, 3 < 8, so the strip scrolls to 5 and two upcoming
     * titles stay visible; pages 8 and 9 scroll to themselves. Going back (or the same page) to 4
     * scrolls to 3, and 0 or 1 scroll to 0.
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
        // The view is assumed non-null.
        when (v!!.id) {
            g3.onetouch.magicvideo.R.id.btnBackLibraryMusic -> {
                onBackPressed()
            }

            g3.onetouch.magicvideo.R.id.btnFilterMood -> {
                // The callback saves the selection, then builds a new adapter so every page
                // fragment is created again under the current filter, and jumps without animation
                // to the last page.
                PopupFilterMood(this, libraryMusicModel!!.listMoodEn!!) {
                    setListFilterMoodSelect1(listFilterMoodSelect)
                    pagerAdapter = MusicViewPagerAdapter(this@LibraryMusicActivity)
                    findViewById<ViewPager2>(g3.camerag.R.id.viewPagerMusic).adapter = pagerAdapter
                    findViewById<ViewPager2>(g3.camerag.R.id.viewPagerMusic).setCurrentItem(
                        positionState,
                        false
                    )
                }.show()
            }
        }
    }

    private inner class MusicViewPagerAdapter(fm: FragmentActivity) :
        FragmentStateAdapter(fm) {
        /**
         * Fragments are appended in the order createFragment is called.
         */
        var listItem = ArrayList<PageLibraryMusicFragment>()
        override fun getItemCount(): Int {
            return libraryMusicModel!!.listGenreEn!!.size
        }

        override fun createFragment(position: Int): Fragment {
            // Each page gets the whole model plus its own genre index.
            val fragment = PageLibraryMusicFragment(
                libraryMusicModel,
                position
            )
            listItem.add(fragment)
            return fragment
        }

        fun getItem(position: Int): PageLibraryMusicFragment {
            return listItem[position]
        }
    }

    override fun onPause() {
        super.onPause()
        ControllerMusicPlayerForLibrary.onPause()
    }

    override fun onResume() {
        super.onResume()
        ControllerMusicPlayerForLibrary.onResume()
    }

    /**
     * Favourites are persisted only on this path, and only when Hawk has been built.
     */
    override fun onBackPressed() {
        if (Hawk.isBuilt()) {
            Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
        }
        ControllerMusicPlayerForLibrary.releaseMusic()
        Log.d(TAG, "onDestroy")
        super.onBackPressed()
    }

    /**
     * Releases the player on any exit too; after a back press this is the second release call.
     */
    override fun onDestroy() {
        ControllerMusicPlayerForLibrary.releaseMusic()
        super.onDestroy()
    }

    var apiFactory: APIFactory? = null

    /**
     * Plain holder stored in Hawk; companion lookups match entries by linkDownloadMp3 only.
     */
    class ItemFavoriteLibraryMusic(
        linkDownloadMp3Param: String,
        pathSaveFileParam: String,
        nameMp3: String
    ) {
        var linkDownloadMp3 = ""
        var pathSaveFile = ""
        var nameMp3 = ""

        init {
            linkDownloadMp3 = linkDownloadMp3Param
            pathSaveFile = pathSaveFileParam
            this.nameMp3 = nameMp3
        }
    }
}
