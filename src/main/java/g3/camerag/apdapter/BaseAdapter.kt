/*
 * Shared base for the sticker and effect adapters, holding the click listener, an optional adjust
 * callback and single-selection state that subclasses read in onBindViewHolder to draw or clear
 * their highlight.
 */
package g3.camerag.apdapter

import androidx.recyclerview.widget.RecyclerView

import g3.camerag.myinterface.OnItemClickSticker

abstract class BaseAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    var onItemClick: OnItemClickSticker? = null
    lateinit var onShowLayoutAdjust : (() -> Unit?)
    var indexUnSelect = -1
    var indexSelected = -1
    val tag = "TextStickerAdapter"

    /**
     * Choosing the already selected index redraws nothing, and only invokes the adjust callback
     * when requested and set. Otherwise the old index is stored in indexUnSelect, and both old and
     * new rows are notified so they rebind.
     */
    fun setIndexSelected1(indexSelected: Int,isShowAdjust : Boolean = true) {
        if (this.indexSelected == indexSelected) {
            if (isShowAdjust) {
                if (::onShowLayoutAdjust.isInitialized)
                    onShowLayoutAdjust.invoke()
            }
            return
        }
        indexUnSelect = this.indexSelected
        notifyItemChanged(this.indexSelected)
        this.indexSelected = indexSelected
        notifyItemChanged(indexSelected)


    }

    fun getIndexSelected1(): Int {
        return indexSelected
    }

    val indexSelected1 @JvmName("indexSelected1Value") get() = indexSelected

    fun setIndexSelected1(indexSelected: Int) = setIndexSelected1(indexSelected, true)

    fun setIndexSelected(indexSelected: Int, isShowAdjust: Boolean) = setIndexSelected1(indexSelected, isShowAdjust)

    /**
     * Only stores the index without notifying, so the caller must refresh rows itself. The JvmName
     * keeps it from clashing with the property's generated setter, as the names on the other
     * accessors here do.
     */
    @JvmName("setIndexSelectedValue")
    fun setIndexSelected(indexSelected: Int) {
        this.indexSelected = indexSelected
    }

    @JvmName("setOnItemClickListener")
    fun setOnItemClick(onItemClick: OnItemClickSticker?) {
        this.onItemClick = onItemClick
    }

    @JvmName("setOnShowLayoutAdjustListener")
    fun setOnShowLayoutAdjust(onShowLayoutAdjust: () -> Unit) {
        this.onShowLayoutAdjust = onShowLayoutAdjust
    }

}
