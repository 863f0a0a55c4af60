/*
 * Pulses the whole shared source image from 0.9 to 1.6 scale while fading alpha from 255 to 0,
 * both on a linear ease over 400, and recenters it on the canvas each frame. It builds no bitmap
 * of its own, so clear has nothing to free.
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

class PhotoFX3 : ObjectFX() {

    var matrixBitmapFX: Matrix = Matrix()
    var paint: Paint = Paint()

    val scaleUtilAnimOne = ObjectUtilAnim()
    val alphaUtilAnimOne = ObjectUtilAnim()

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        paint.isAntiAlias = true

        val ease = Ease.LINEAR
        scaleUtilAnimOne.init(.9f, 1.6f, 400f, ease, true, -1)
        alphaUtilAnimOne.init(255f, 0f, 400f, ease, true, -1)

    }


    override fun draw() {
        paint.alpha = 255
        matrixBitmapFX.setScale(1f, 1f)

        // The animated value is truncated to an Int, so 254.9 becomes 254.
        paint.alpha = alphaUtilAnimOne.getValue(GameThread.deltaTime.toFloat()).toInt()

        val bScale1AnimValue = scaleUtilAnimOne.getValue(GameThread.deltaTime.toFloat())
        // setScale resets the matrix, which drops the previous frame's translation before the new
        // one is added.
        matrixBitmapFX.setScale(bScale1AnimValue, bScale1AnimValue)

        // Keep the scaled image centered on the canvas
        val tempX0: Float =
            widthCanvas - bScale1AnimValue * ManagerBitmap.bitmapOriginForAdjust!!.width
        val tempY0: Float =
            heightCanvas - bScale1AnimValue * ManagerBitmap.bitmapOriginForAdjust!!.height
        // The centering offset is half the leftover size. At scale 1.6, a 1000-wide image on a
        // 1080 canvas shifts by (1080 − 1600) / 2 = −260.
        matrixBitmapFX.postTranslate(tempX0 / 2, tempY0 / 2)
        canvas!!.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
    }

    override fun clear() {

    }

}
