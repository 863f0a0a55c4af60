/*
 * Shows a grid of preset pages, each drawing the shared bitmap through an ItemPresetCustomView
 * with a blend mode and an alpha chosen per position. When a row binds, it takes the mode and
 * alpha from the matching listModeDraw entry, or uses OVERLAY and the model's default alpha if
 * there is none. It then scales the alpha to 0..255 and loads that page's file from a link built
 * by APIFactory. A tap hands the position, mode name and final alpha to the registered
 * OnItemClickLibraryPreset.
 */
package g3.camerag.preset

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import g3.camerag.R
import g3.camerag.apdapter.BaseViewHolder
import g3.camerag.customView.ItemPresetCustomView
import g3.camerag.database.APIFactory
import g3.camerag.database.ItemPresetLibraryModel
import g3.camerag.database.PresetLibraryModel
import g3.camerag.myinterface.OnItemClickLibraryPreset
import g3.camerag.util.AppUtil
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PagePresetAdapter(private val bitmap: Bitmap, private val activity: FragmentActivity, private val itemPresetLibraryModel: ItemPresetLibraryModel,private val presetLibraryModel: PresetLibraryModel, private val listModeDraw : ArrayList<String>, private val widthItem : Int, private val heightView : Int) : RecyclerView.Adapter<BaseViewHolder>() {
    val tag = "PagePresetAdapter"
    var onItemClick : OnItemClickLibraryPreset ?= null
    @JvmName("onItemClickValue") fun setOnItemClick(onItemClick: OnItemClickLibraryPreset?) { this.onItemClick = onItemClick }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_page_preset, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder

        // Each row is forced to the size given by the caller, so every page has the same width and
        // height whatever the layout file declares.
        holder.rootViewItem.layoutParams.width = widthItem
        holder.rootViewItem.layoutParams.height = heightView

        var modeDraw = PorterDuff.Mode.OVERLAY
        var alphaDraw = itemPresetLibraryModel.defaultAlpha
        var strMode = "OVERLAY"

        // Entries are split on '-': index 1 holds the blend mode, index 2 the alpha
        if (position < listModeDraw.size){
            Log.d(tag, "listModeDraw[position] = " + listModeDraw[position])
            val list = listModeDraw[position].split("-")
            // An entry with no '-' splits into one piece, so the mode stays OVERLAY and the alpha
            // stays at the default.
            if (list.size >= 2){
                strMode = list[1]
                modeDraw = AppUtil.getModeRaw(strMode)
            }

            if (list.size >= 3){
                Log.d(tag, "tmp[2] = " + list[2])
                alphaDraw = list[2].toInt()
            }
        }

        Log.d(tag, "itemPresetLibraryModel.defaultAlpha = " + itemPresetLibraryModel.defaultAlpha)
        // Scale a 0..100 value to 0..255
        alphaDraw = (alphaDraw * 2.55f).toInt()

        // The clamp catches inputs outside 0..100, for example 120 becomes 306 and is cut to 255,
        // and -10 becomes -25 and is raised to 0.
        if (alphaDraw > 255){
            alphaDraw = 255
        }else if (alphaDraw < 0){
            alphaDraw = 0
        }

        Log.d(tag, "alphaDraw = " + alphaDraw)
        holder.itemPresetCustomView.alphaDraw = alphaDraw
        holder.itemPresetCustomView.modeDraw = modeDraw
        holder.itemPresetCustomView.bitmap = bitmap

        // Files are numbered from 1, so position 0 asks for file 1.
        val strPathFile = APIFactory.getLinkDownloadLibraryPreset(presetLibraryModel, itemPresetLibraryModel, position + 1)

        holder.itemPresetCustomView.loadFile(strPathFile)
        Log.d(tag, "linkCover = $strPathFile")

        // The listener captures this bind's strMode and the scaled, clamped alphaDraw, so the
        // click reports the mode as its text name and the alpha in the 0..255 range, not the
        // original 0..100 value.
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(holder.rootViewItem, object : OnCustomClickListener{
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (onItemClick != null){
                    onItemClick!!.OnItemClick(position, strMode, alphaDraw)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return itemPresetLibraryModel.totalFile
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootViewItem : LinearLayout = view.findViewById(R.id.rootViewItem)
        val cardView : CardView = view.findViewById(R.id.cardView)
        val itemPresetCustomView : ItemPresetCustomView = view.findViewById(R.id.itemPresetCustomView)
    }

}
