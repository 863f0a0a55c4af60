/*
 * Shows one page of the preset library as a two-column grid of square previews. The page's model,
 * item and index travel in the fragment arguments and are read back lazily. onCreate splits the
 * item's draw modes into a list, and onViewCreated builds the adapter from that list and the
 * activity's photo. A tap downloads the chosen preset with Glide, then ends LibraryPresetActivity
 * with the link, mode and alpha as its result.
 */
package g3.camerag.preset

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.camerag.R
import g3.camerag.activity.LibraryPresetActivity
import g3.camerag.database.APIFactory
import g3.camerag.database.ItemPresetLibraryModel
import g3.camerag.database.PresetLibraryModel
import g3.camerag.myinterface.OnItemClickLibraryPreset
import g3.camerag.popup.PopupLoading
import g3.camerag.util.AppUtil
import g3.camerag.util.PageLibraryArguments

import mylibsutil.util.ExtraUtils
import mylibsutil.util.T

class PageLibraryPresetFragment() : Fragment(R.layout.fragment_library_exposure){

    // The photo is too big for the saved state, so the page takes it from its activity, which
    // decodes it again when it is rebuilt.
    constructor(presetLibraryModel: PresetLibraryModel, itemPresetLibraryModel: ItemPresetLibraryModel, positionPage: Int) : this() {
        arguments = PageLibraryArguments.of(presetLibraryModel, itemPresetLibraryModel, positionPage)
    }

    private val presetLibraryModel by lazy { PageLibraryArguments.model<PresetLibraryModel>(this) }
    private val itemPresetLibraryModel by lazy { PageLibraryArguments.item<ItemPresetLibraryModel>(this) }
    private val positionPage by lazy { PageLibraryArguments.positionPage(this) }

    var pagePresetAdapter: PagePresetAdapter?=null

    var TAG = "PageLibraryPresetFragment"

    var listModeDraw: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listModeDraw = ArrayList()
        // The mode string is split on commas, so "a,b,c" gives three entries, and an empty string
        // still gives one empty entry.
        val listModeDraws = itemPresetLibraryModel.mode!!
        val split = listModeDraws.split(",")
        listModeDraw?.addAll(split)

        Log.d(TAG, "listModeDraw = $listModeDraw")
        Log.d(TAG, "listModeDraw.size = ${listModeDraw?.size}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each cell is half the screen width minus 14 dp, rounded down to an even number: a 1080
        // px screen at 3x density gives 540 - 42 = 498, and a result of 499 would become 498.
        val width = ((AppUtil.getWidthScreen(requireActivity()) / 2 - ExtraUtils.convertDpToPixel(14f, requireActivity())).toInt())
        val height = if (width % 2 != 0) width - 1 else width
        // The same even value is passed as width and height, so cells are square; the photo is
        // taken from LibraryPresetActivity, so the page must be hosted there after the bitmap
        // exists.
        pagePresetAdapter = PagePresetAdapter((requireActivity() as LibraryPresetActivity).bitmap!!, requireActivity(), itemPresetLibraryModel, presetLibraryModel, listModeDraw!!, height, height)
        pagePresetAdapter!!.setOnItemClick(object : OnItemClickLibraryPreset {
            override fun OnItemClick(
                position: Int,
                modeDraw: String,
                alphaDraw: Int
            ) {
                val mPopup = PopupLoading(requireActivity()) {}
                mPopup.show()
                // Adapter positions start at 0 and position + 1 is passed, so the first cell asks
                // for index 1.
                val linkDownloadLibraryPreset = APIFactory.getLinkDownloadLibraryPreset(presetLibraryModel, itemPresetLibraryModel, position + 1)
                // The image goes to Glide's disk cache but skips the memory cache; only the link
                // is returned, so the loaded bitmap here just marks the download as done.
                Glide.with(requireActivity())
                    .asBitmap()
                    .load(linkDownloadLibraryPreset)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            mPopup.dismiss()
                            T.show(R.string.download_fail)
                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            mPopup.dismiss()
                            // Remembering the tapped cell lets the page scroll back to it when it
                            // is built again.
                            LibraryPresetActivity.setPositionOld(position)
                            finishAndResult(linkDownloadLibraryPreset, modeDraw, alphaDraw)
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })

            }
        })
        this.view?.findViewById<RecyclerView>(R.id.recyclerViewPageExposure)!!.adapter = pagePresetAdapter
        this.view?.findViewById<RecyclerView>(R.id.recyclerViewPageExposure)!!.layoutManager = GridLayoutManager(requireActivity(), 2)

        // The saved position is reset to -1 after one scroll, so the restore happens once and only
        // on the page whose index matches.
        if(LibraryPresetActivity.getPageOld()==positionPage && LibraryPresetActivity.getPositionOld()!=-1){
            this.view?.findViewById<RecyclerView>(R.id.recyclerViewPageExposure)?.scrollToPosition(LibraryPresetActivity.getPositionOld())
            LibraryPresetActivity.setPositionOld(-1)
        }

    }

    /**
     * Finishes LibraryPresetActivity with RESULT_OK and the link, draw mode and alpha stored as
     * extras under its keys.
     */
    private fun finishAndResult(link:String, modeDraw:String, alphaDraw:Int){
        val result= Intent()
        result.putExtra(LibraryPresetActivity.KEY_LINK,link)
        result.putExtra(LibraryPresetActivity.KEY_MODE_DRAW,modeDraw)
        result.putExtra(LibraryPresetActivity.KEY_ALPHA_DRAW,alphaDraw)
        requireActivity().setResult(Activity.RESULT_OK,result)
        requireActivity().finish()
    }




}
