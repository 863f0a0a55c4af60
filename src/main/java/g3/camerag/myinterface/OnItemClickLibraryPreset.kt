/*
 * Click callback passing position plus a draw mode string and alpha.
 */
package g3.camerag.myinterface

interface OnItemClickLibraryPreset {
    fun OnItemClick(position:Int, modeDraw:String, alphaDraw:Int)
}
