/*
 * Callbacks handed to `AdjustManger.setOnChangeAdjustment` for slider drags, undo/redo and reset.
 */
package g3.camerag.adjust

interface OnChangeAdjustment {


        fun onStopTrackingTouch()
        fun onStartTrackingTouch()
        fun onProgressChanged()
        fun onUndoRedo()
        fun onReset()

}
