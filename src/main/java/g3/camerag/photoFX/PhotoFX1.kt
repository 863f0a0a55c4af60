/*
 * Draws the adjusted photo centred on the canvas while its scale and alpha are animated. Both
 * animations are advanced by the game thread's frame delta on every draw call.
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

class PhotoFX1 : ObjectFX() {
    var matrixBitmapFX = Matrix()
    var paint = Paint()

    val scaleUtilAnimOne = ObjectUtilAnim()
    val alphaUtilAnimOne = ObjectUtilAnim()


    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        this.widthCanvas = canvas!!.width
        this.heightCanvas = canvas.height

        paint.isAntiAlias = true
        scaleUtilAnimOne.init(0.9f, 1.4f, 600f, Ease.ELASTIC_IN_OUT, true, -1)
        // Alpha runs between 255 and 0 with the same remaining arguments as the scale animation.
        alphaUtilAnimOne.init(255f, 0f, 600f, Ease.ELASTIC_IN_OUT, true, -1)


    }

    override fun draw() {

        paint.alpha = alphaUtilAnimOne.getValue(GameThread.deltaTime.toFloat()).toInt()
        val scaleValue = scaleUtilAnimOne.getValue(GameThread.deltaTime.toFloat())
        // setScale resets the matrix each frame, then the translate centres the scaled bitmap. For
        // a canvas 1000 wide, a bitmap 800 wide and scale 1.4, this gives (1000 - 1120) / 2 = -60,
        // so the photo overhangs both sides equally.
        matrixBitmapFX.setScale(scaleValue, scaleValue)
        matrixBitmapFX.postTranslate(
            (widthCanvas - scaleValue * ManagerBitmap.bitmapOriginForAdjust!!.width) / 2,
            (heightCanvas - scaleValue * ManagerBitmap.bitmapOriginForAdjust!!.height) / 2
        )

        canvas!!.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)


    }

    override fun clear() {
    }
}
