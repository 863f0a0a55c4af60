/*
 * Spins the shared adjust bitmap one full turn about its centre, then pauses before the next turn.
 * rotateValue runs from 0 to 360 degrees. When it reports a finished loop, the listener restarts
 * timeDelayUtilAnim. rotateValue only advances, by GameThread.deltaTime, on frames where waitDelay
 * returns false.
 */
package g3.camerag.photoFX

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myObject.ObjectFX
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myObject.TimeDelayUtilAnim
import g3.camerag.myinterface.ObjectUtilAnimListener

class PhotoFX14: ObjectFX() {

    var matrixBitmapFX: Matrix = Matrix()
    var paint: Paint = Paint()

    var rotateValue: ObjectUtilAnim = ObjectUtilAnim()

    var timeDelayUtilAnim: TimeDelayUtilAnim = TimeDelayUtilAnim()

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas

        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        paint.isAntiAlias = true

        timeDelayUtilAnim.init(10f)
        // 0 and 360 degrees give the same pose, so restarting the loop shows no jump.
        rotateValue.init(0f, 360f, 3000f, Ease.BACK_IN_OUT, false, -1, 0f, objectUtilAnimListener = object : ObjectUtilAnimListener{
            override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {
                // Pause before the next full turn
                timeDelayUtilAnim.init(2000f)
            }

            override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
            }
        })
    }

    override fun draw() {
        // While waiting, nothing is drawn or cleared here, so the canvas keeps what it held.
        if(!timeDelayUtilAnim.waitDelay(GameThread.deltaTime.toFloat())){
            val rotateDegrees = rotateValue.getValue(GameThread.deltaTime.toFloat())

            matrixBitmapFX.setTranslate(0f, 0f)
            // Factors of 1 keep the size unchanged; only the rotation below alters the matrix.
            matrixBitmapFX.postScale(1f,1f,ManagerBitmap.bitmapOriginForAdjust!!.width/2f, ManagerBitmap.bitmapOriginForAdjust!!.height/2f)
            matrixBitmapFX.postRotate(rotateDegrees, ManagerBitmap.bitmapOriginForAdjust!!.width/2f, ManagerBitmap.bitmapOriginForAdjust!!.height/2f)


            this.canvas?.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
        }
    }

    override fun clear() {
    }
}
