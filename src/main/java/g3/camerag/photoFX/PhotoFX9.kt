/*
 * Makes the whole adjust bitmap stretch left and right in a loop. Each frame the canvas is
 * cleared, scaleValue is advanced by the frame delta, and the bitmap is drawn with its width
 * scaled by that value around its bottom-centre, so both sides move outward evenly. init must run
 * before draw to store the canvas and set up the animation.
 */
package g3.camerag.photoFX

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myObject.ObjectFX
import g3.camerag.myObject.ObjectUtilAnim

class PhotoFX9 : ObjectFX() {
    var paint: Paint = Paint()

    var scaleValue = ObjectUtilAnim()

    var matrixBitmapFX = Matrix()

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        paint.isAntiAlias = true

        scaleValue.init(1f, 1.05f, 300f, Ease.BACK_IN_OUT, true, -1, 0f, null)
    }

    override fun draw() {
        canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        val valueScaleX = scaleValue.getValue(GameThread.deltaTime.toFloat())

        matrixBitmapFX.setTranslate(0f, 0f)
        // Only x is scaled, so the pivot's y has no effect. With a value of 1.05 and a width of
        // 800, the pivot x is 400, so x=0 maps to 400 + 1.05 × (0 − 400) = −20 and x=800 maps to
        // 820.
        matrixBitmapFX.postScale(
            valueScaleX, 1f,
            ManagerBitmap.bitmapOriginForAdjust!!.width / 2f,
            ManagerBitmap.bitmapOriginForAdjust!!.height.toFloat()
        )
        canvas?.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
    }

    override fun clear() {}
}
