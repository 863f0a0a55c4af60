/*
 * Acts as a no-argument callback for a finished crop: it hands the listener a public copy of the
 * output video and then removes the input file.
 */
package g3.camerag.customView

import g3.camerag.myinterface.SaveVideoListener
import g3.camerag.util.AppUtil
import java.io.File

internal class CustomViewMainCropVideoDone(
    private val pathVideoOut: String,
    private val main: CustomViewMain,
    private val saveVideoListener: SaveVideoListener,
    private val pathVideoInput: String
): () -> Unit {
    override fun invoke() {
        invokeDone()
    }
    fun invokeDone(){
        val publicPath = AppUtil.copyToPublic(pathVideoOut,main.getContext())
        saveVideoListener.onDone(publicPath)
        // The input is deleted only after onDone has received the public path.
        main.deleteFileTmp(File(pathVideoInput))
    }
}
