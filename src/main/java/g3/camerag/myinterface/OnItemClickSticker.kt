/*
 * Click callback that reports only the clicked item's position.
 */
package g3.camerag.myinterface

interface OnItemClickSticker {
    fun OnItemClick(position: Int)
}
