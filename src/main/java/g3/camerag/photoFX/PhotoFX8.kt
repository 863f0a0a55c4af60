/*
 * Makes the whole adjust bitmap stretch up and down in a loop. Each frame the canvas is cleared,
 * scaleValue is advanced by the frame delta, and the bitmap is drawn with its height scaled by
 * that value around its bottom-centre, so the base stays fixed while the top moves. init must run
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

class PhotoFX8 : ObjectFX() {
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

        val valueScaleY = scaleValue.getValue(GameThread.deltaTime.toFloat())

        // This resets the matrix each frame, so postScale starts from identity and does not
        // compound. With a value of 1.05 and a bitmap 1000 px high, the pivot is y=1000: the top
        // row maps to 1000 + 1.05 × (0 − 1000) = −50, and the bottom row stays at 1000.
        matrixBitmapFX.setTranslate(0f, 0f)
        matrixBitmapFX.postScale(
            1f, valueScaleY,
            ManagerBitmap.bitmapOriginForAdjust!!.width / 2f,
            ManagerBitmap.bitmapOriginForAdjust!!.height.toFloat()
        )
        canvas?.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
    }

    override fun clear() {}
}
