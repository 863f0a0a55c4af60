/*
 * Lets the user pick moods from listData in a vertical list and, on apply, publishes the choice to
 * LibraryMusicActivity. onCreate builds a FilterMoodAdapter over listData, keeps it in
 * filterMoodAdapter and attaches it to the RecyclerView. The adapter tracks the selection in its
 * listFilterMoodSelect, which OnCustomClick reads only when apply is pressed, so onCreate must run
 * first. There is no backdrop dismiss here; only close, a successful apply or the back key end the
 * dialog.
 */
package g3.camerag.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.camerag.R
import g3.camerag.activity.LibraryMusicActivity
import g3.camerag.apdapter.FilterMoodAdapter
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.T
import mylibsutil.util.UtilDialog

class PopupFilterMood(
    private val activity: Activity,
    private val listData: List<String>,
    private val onApply: () -> Unit
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    /**
     * Null until onCreate assigns it. OnCustomClick dereferences it with !!, which depends on the
     * buttons existing only after onCreate has run.
     */
    var filterMoodAdapter: FilterMoodAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_filter_mood)
        findViewById<LinearLayout>(R.id.rootPopupFilterMood).layoutParams.width = AppUtil.getWidthScreen(activity)
        findViewById<LinearLayout>(R.id.rootPopupFilterMood).layoutParams.height = AppUtil.getHeightScreen(activity)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<RelativeLayout>(R.id.btnClosePopupFilterMood), this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<RelativeLayout>(R.id.btnApplyPopupFilterMood), this)

        filterMoodAdapter = FilterMoodAdapter(activity, listData)
            .apply {
                setOnItemClick(object : OnItemClickSticker {
                    override fun OnItemClick(position: Int) {

                    }
                })
            }
        findViewById<RecyclerView>(R.id.recyclerViewListFilterMood).run {
            adapter = filterMoodAdapter
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        }
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btnClosePopupFilterMood -> dismiss()
            R.id.btnApplyPopupFilterMood -> {
                // An empty selection leaves the dialog open and LibraryMusicActivity's list
                // untouched. For example, with nothing ticked, apply calls T.show with the
                // empty-list string resource and returns.
                if (filterMoodAdapter!!.listFilterMoodSelect.size == 0) T.show(R.string.message_list_filter_mood_empty)
                else {
                    // The shared list on LibraryMusicActivity is cleared and refilled rather than
                    // reassigned, so its contents become exactly the current selection. For
                    // example, a previous [a, b] replaced by [c] gives [c]. onApply runs after the
                    // copy, so the callback sees the new list.
                    LibraryMusicActivity.listFilterMoodSelect.clear()
                    LibraryMusicActivity.listFilterMoodSelect.addAll(filterMoodAdapter!!.listFilterMoodSelect)
                    onApply.invoke()
                    dismiss()
                }
            }
        }
    }
}
