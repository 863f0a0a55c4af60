/*
 * Draws the shared adjust bitmap rocking to and fro about its centre, with the same rotateValue
 * setup as the other rocking effects. Unlike them it fills no background, so whatever the canvas
 * already holds stays beneath the bitmap.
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

class PhotoFX13: ObjectFX() {

    var matrixBitmapFX: Matrix = Matrix()
    var paint: Paint = Paint()

    var rotateValue: ObjectUtilAnim = ObjectUtilAnim()

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas

        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        paint.isAntiAlias = true

        rotateValue.init(-4f, 4f, 1000f, Ease.BACK_IN_OUT, true, -1, 0f, null)
    }

    override fun draw() {

        val rotateDegrees = rotateValue.getValue(GameThread.deltaTime.toFloat())

        matrixBitmapFX.setTranslate(0f, 0f)
        // The pivot is at half width and half height, so a 400 by 300 bitmap turns about (200,
        // 150).
        matrixBitmapFX.postRotate(rotateDegrees, ManagerBitmap.bitmapOriginForAdjust!!.width/2f, ManagerBitmap.bitmapOriginForAdjust!!.height/2f)


        this.canvas?.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
    }

    override fun clear() {
    }
}
