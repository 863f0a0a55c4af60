/*
 * Callback contract reporting sticker item adds, deletes, text edits, moves, deselection and
 * layer-order changes.
 */
package g3.camerag.myinterface

interface ControllerStickerListener {
    fun onAddItem(indexItem: Int)
    fun onDeleteItem(indexItem: Int, size: Int)
    fun onEditText(indexItem: Int, text: String)
    fun onMovedItem(indexStart: Int, indexEnd: Int)
    fun onUnSelect()
    fun onSortLayerChange(isAfterOrBefore: Boolean)
}
