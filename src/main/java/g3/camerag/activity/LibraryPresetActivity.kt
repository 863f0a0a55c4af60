/*
 * Shows a preset library for an image given by file path. It decodes and downscales the image,
 * fetches the library through APIFactory, then links a horizontal title RecyclerView with a
 * ViewPager2 of PageLibraryPresetFragment pages. Tapping a title moves the pager, and swiping the
 * pager highlights and scrolls the titles. The selected page is kept in the companion's pageOld,
 * so a later visit reopens on it until clearCache resets it. Callers start the screen through
 * startActivityLibraryPreset, which supplies the path extra onCreate requires.
 */
package g3.camerag.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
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
import g3.camerag.database.PresetLibraryModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.popup.PopupLoading
import g3.camerag.preset.PageLibraryPresetFragment
import g3.camerag.preset.TitleLibraryPresetAdapter
import g3.camerag.util.AppUtil
import g3.camerag.util.UtilActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

import java.io.File

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils
import mylibsutil.util.T

class LibraryPresetActivity : FragmentActivity(), OnCustomClickListener {
    var apiFactory: APIFactory? = null
    var bitmap: Bitmap? = null
    var presetLibraryModel: PresetLibraryModel? = null
    var titleLibraryPresetAdapter: TitleLibraryPresetAdapter? = null

    /**
     * Sets the shared companion flag each time an instance is constructed, so it stays true for
     * every later reader in the process.
     */
    init {
        isAutoScrollToPositionOld = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this);
        setContentView(R.layout.library_preset_activity)
        val pathFile = intent.getStringExtra(KEY_PATH_FILE).toString()
        // Without a path there is nothing to decode, so the screen reports a failure and closes
        // before any views are wired.
        if (pathFile.isEmpty()) {
            T.show(R.string.download_fail)
            finish()
            return
        }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<RelativeLayout>(R.id.btnBackLibraryPreset), this
        )
        // The popup stays up through both the decode and the library fetch, and each failure path
        // dismisses it before finish.
        val popupLoading = PopupLoading(this@LibraryPresetActivity) {}
        popupLoading.show()
        bitmap = decodeBitmap(pathFile)
        if (bitmap == null) {
            popupLoading.dismiss()
            T.show(R.string.download_fail)
            finish()
            return
        }
        apiFactory = APIFactory(this@LibraryPresetActivity)
        // The first lambda handles the loaded model and the second handles failure. Views are
        // wired only inside the success lambda because both adapters read presetLibraryModel's
        // list with !!.
        apiFactory!!.getLibraryPreset({
            this.presetLibraryModel = it
            Log.d(TAG, "presetLibraryModel = $presetLibraryModel")
            titleLibraryPresetAdapter =
                TitleLibraryPresetAdapter(this, presetLibraryModel!!.listItemPresetLibraryModel!!)
            if (titleLibraryPresetAdapter != null) {
                titleLibraryPresetAdapter!!.setOnItemClick(object : OnItemClickSticker {
                    override fun OnItemClick(position: Int) {
                        findViewById<ViewPager2>(R.id.viewPagerLibraryPreset).setCurrentItem(
                            position, true
                        )
                        // Records the page at tap time, so pageOld is already set before
                        // onPageSelected runs.
                        pageOld = position
                    }
                })
            }
            findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryPreset).adapter =
                titleLibraryPresetAdapter
            findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryPreset).layoutManager =
                LinearLayoutManager(this@LibraryPresetActivity, LinearLayoutManager.HORIZONTAL, false)
            findViewById<ViewPager2>(R.id.viewPagerLibraryPreset).adapter =
                PresetViewPagerAdapter(this)
            // Keeps the title strip and its highlight in step with every page change, whether it
            // comes from a swipe or a title tap.
            findViewById<ViewPager2>(R.id.viewPagerLibraryPreset).registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        autoScrollPositionTitle(
                            position,
                            presetLibraryModel!!.listItemPresetLibraryModel!!.size,
                            findViewById(R.id.recyclerViewTitleLibraryPreset)
                        )
                        if (titleLibraryPresetAdapter != null) {
                            titleLibraryPresetAdapter!!.setIndexSelected1(position)
                        }
                        pageOld = position
                    }
                })
            // Restores the page from the previous visit, which is 0 after clearCache.
            findViewById<ViewPager2>(R.id.viewPagerLibraryPreset).setCurrentItem(
                pageOld,
                true
            )
            // Also aligns the title strip to the restored page directly, not only through the page
            // callback.
            autoScrollPositionTitle(
                pageOld,
                presetLibraryModel!!.listItemPresetLibraryModel!!.size,
                findViewById(R.id.recyclerViewTitleLibraryPreset)
            )

            popupLoading.dismiss()
        }, {
            popupLoading.dismiss()
            T.show(R.string.download_fail)
            finish()
        })
        // Ad loading is requested right after the fetch starts, so it does not wait for the
        // library to arrive.
        InstanceConnectLibWithAds.loadAdsNative(
            findViewById<LinearLayout>(R.id.layoutAdsLibraryPreset),
            InstanceConnectLibWithAds.native180
        )
    }

    // Scales the image to half the screen width, keeping the shorter side at least that long
    private fun decodeBitmap(pathFile: String): Bitmap? {
        val parcelFileDescriptor = contentResolver.openFileDescriptor(
            Uri.fromFile(
                File(pathFile)
            ), "r"
        )
        val fileDescriptor = parcelFileDescriptor!!.fileDescriptor
        // use closes the descriptor once decoding ends. A null decode returns null, and onCreate
        // then finishes the screen.
        val bitmapDecoded = parcelFileDescriptor.use { BitmapFactory.decodeFileDescriptor(fileDescriptor) }
            ?: return null
        // Makes a mutable copy before rotation, which reads orientation from the same file path.
        val bitmapCopy = bitmapDecoded.copy(bitmapDecoded.config, true)
        val bitmapRotate = ExtraUtils.autoRotateBitmap(bitmapCopy, pathFile)
        // Example: a 1080 px wide screen gives width 540. A 4000x3000 image gives height
        // 3000*540/4000 = 405, which is below 540, so height becomes 540 and width becomes
        // 4000*540/3000 = 720. Integer division truncates.
        var widthReal = AppUtil.getWidthScreen(this) / 2
        var heightReal = bitmapRotate.height * widthReal / bitmapRotate.width

        if (heightReal < widthReal) {
            heightReal = widthReal
            widthReal = bitmapRotate.width * widthReal / bitmapRotate.height
        }
        return Bitmap.createScaledBitmap(bitmapRotate, widthReal, heightReal, true)
    }

    /**
     * Built only after presetLibraryModel is set, since the item count and pages read it.
     */
    private inner class PresetViewPagerAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {
        override fun getItemCount(): Int {
            return presetLibraryModel!!.listItemPresetLibraryModel!!.size
        }

        override fun createFragment(position: Int): Fragment {
            // Each page receives the whole model, its own item and its index.
            return PageLibraryPresetFragment(
                presetLibraryModel!!, presetLibraryModel!!.listItemPresetLibraryModel!![position], position
            )
        }
    }

    /**
     * Holds the last position passed in, so the next call can tell whether the selection moved
     * forward or back.
     */
    private var positionState = 0
    fun autoScrollPositionTitle(
        position: Int, listSize: Int, view: RecyclerView
    ) {
        // Forward moves scroll two titles ahead so upcoming titles show, except in the last two
        // slots. Other moves keep one title before the selection visible. With 10 titles, 3→4
        // scrolls to 6, 8→9 scrolls to 9, 5→4 scrolls to 3, and 2→1 scrolls to 0.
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

    /**
     * onCreate registers this listener only for the back button.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v!!.id == g3.onetouch.magicvideo.R.id.btnBackLibraryPreset) {
            finish()
        }
    }

    companion object {
        const val KEY_LINK = "KEY_LINK"
        private const val KEY_PATH_FILE = "KEY_PATH_FILE"
        const val TAG = "LibraryPresetActivity"
        fun startActivityLibraryPreset(
            activity: Activity, pathFile: String, resultActivity: ActivityResultLauncher<Intent>
        ) {
            // The intent is built and launched inside MainEditorActivity.onStartLibrary's
            // callback, so the launch waits until that callback runs. Results return to the
            // caller's launcher.
            MainEditorActivity.onStartLibrary {
                val intent = Intent(activity, LibraryPresetActivity::class.java)
                intent.putExtra(KEY_PATH_FILE, pathFile)
                resultActivity.launch(intent)
            }
        }

        /**
         * Companion state outlives each activity instance for the life of the process.
         */
        var pageOld = 0
        var isAutoScrollToPositionOld = false
        var positionOld = -1
        @JvmName("pageOldValue") fun getPageOld() = pageOld
        @JvmName("positionOldValue") fun getPositionOld() = positionOld
        @JvmName("positionOldValue") fun setPositionOld(positionOld: Int) { this.positionOld = positionOld }

        /**
         * Resets the page and position memory but leaves isAutoScrollToPositionOld unchanged.
         */
        fun clearCache() {
            pageOld = 0
            positionOld = -1
        }

        const val KEY_MODE_DRAW = "KEY_MODE_DRAW"
        const val KEY_ALPHA_DRAW = "KEY_ALPHA_DRAW"
    }
}
