/*
 * Wraps a single call to CustomViewMain.runLambda as a Runnable so it can be posted or scheduled.
 * Coordinates, scales and the output file are passed as Ref holders. Any values runLambda writes
 * into them are therefore seen by the code holding the same refs, including later runs built from
 * them.
 */
package g3.camerag.customView

import android.graphics.Bitmap
import android.graphics.Canvas
import g3.camerag.myinterface.SaveVideoListener
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.jvm.internal.Ref

internal class CustomViewMainRunnable(  private val isVideo:Boolean,
                                         private val fileVideoOut: Ref.ObjectRef<File?>,
                                        private val startXRef: Ref.IntRef,
                                        private val startYRef: Ref.IntRef,
                                        private val bos: ByteArrayOutputStream,
                                        private val main: CustomViewMain,
                                        private val frameCount: Int,
                                        private val endXRef: Ref.IntRef,
                                        private val endYRef: Ref.IntRef,
                                        private val canvas: Canvas,
                                        private val scaleXRef: Ref.FloatRef,
                                        private val scaleYRef: Ref.FloatRef,
                                        private val bitmap: Bitmap,
                                        private val listener: SaveVideoListener,
                                        private val onFinish: ()-> Unit): Runnable {
    override fun run() {
        // Fields are forwarded in constructor order. A new parameter has to be added both to the
        // constructor and to this call.
        CustomViewMain.runLambda(isVideo,fileVideoOut,startXRef,startYRef,bos,main,frameCount,endXRef,endYRef,canvas,scaleXRef,scaleYRef,bitmap,listener,onFinish)
    }
}
