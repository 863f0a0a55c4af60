/*
 * Builds one page of the frame library, a two-column grid of one frame group's covers. The page
 * reads its models and page index from the fragment arguments. Picking a cover returns a link to
 * the hosting activity as its result and finishes that activity. The picked position is also
 * stored in LibraryFrameActivity's static positionOld and compared with pageOld, so that a page
 * built later for the same page index scrolls back to it once.
 */
package g3.camerag.frames

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.camerag.R
import g3.camerag.activity.LibraryFrameActivity
import g3.camerag.database.FrameModel
import g3.camerag.database.ItemFrameModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil
import g3.camerag.util.PageLibraryArguments

import mylibsutil.util.ExtraUtils

class PageLibraryFrameFragment() : Fragment(R.layout.fragment_library_frame) {

    /**
     * The data is stored in arguments rather than fields, so a copy rebuilt by the framework
     * through the no-argument constructor still has it.
     */
    constructor(frameModel: FrameModel, itemFrameModel: ItemFrameModel, positionPage: Int) : this() {
        arguments = PageLibraryArguments.of(frameModel, itemFrameModel, positionPage)
    }

    /**
     * The lazy values read the arguments on first use, which here is onViewCreated, after the
     * arguments have been set.
     */
    private val frameModel by lazy { PageLibraryArguments.model<FrameModel>(this) }
    private val itemFrameModel by lazy { PageLibraryArguments.item<ItemFrameModel>(this) }
    private val positionPage by lazy { PageLibraryArguments.positionPage(this) }

    var pageFrameAdapter: PageFrameAdapter? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each cell is half the screen width minus 14dp. For example, a 1080px screen at density 3
        // gives 540 − 42 = 498px.
        val widthItem = AppUtil.getWidthScreen(requireActivity()) / 2 - ExtraUtils.convertDpToPixel(14f, requireActivity())
        // The height is set equal to the width, so every cell is square.
        val heightView = widthItem
        pageFrameAdapter = PageFrameAdapter(requireActivity(), itemFrameModel, frameModel, widthItem, heightView)
        pageFrameAdapter!!.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // The result link is the folder followed by the 1-based image number. Folder "abc"
                // with position 0 gives "abc/1".
                finishAndResult(itemFrameModel.folder + "/" + (position + 1))
                // This runs after finishAndResult and records the tapped position for the scroll
                // restore below.
                LibraryFrameActivity.positionOld = position
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageFrame).adapter = pageFrameAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageFrame).layoutManager =
            GridLayoutManager(requireActivity(), 2)


        // The restore runs only when this page matches the stored page and a position is stored.
        // Resetting positionOld to -1 afterwards means the restore happens once.
        if (LibraryFrameActivity.pageOld == positionPage && LibraryFrameActivity.positionOld != -1) {
            this.view?.findViewById<RecyclerView>(R.id.recyclerViewPageFrame)
                ?.scrollToPosition(LibraryFrameActivity.positionOld)
            LibraryFrameActivity.positionOld = -1
        }
    }

    /**
     * The link is handed back as the Intent data with RESULT_OK before the activity closes.
     */
    private fun finishAndResult(link: String) {
        val intent = Intent()
        intent.data = Uri.parse(link)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }
}
