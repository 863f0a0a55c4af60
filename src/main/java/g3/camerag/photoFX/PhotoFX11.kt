/*
 * Draws the shared adjust bitmap each frame over black, rocking it to and fro. init must run first
 * to store the canvas and set up rotateValue; draw then feeds GameThread.deltaTime to rotateValue
 * and uses the returned value, in degrees, to build matrixBitmapFX.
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

class PhotoFX11: ObjectFX() {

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
        // SRC replaces every pixel, alpha included, so the previous frame is wiped before the
        // bitmap goes on.
        this.canvas?.drawColor(Color.BLACK, PorterDuff.Mode.SRC)

        val rotateDegrees = rotateValue.getValue(GameThread.deltaTime.toFloat())

        // Swing around the bottom centre of the bitmap
        matrixBitmapFX.setTranslate(0f, 0f)
        // The bitmap sits at the canvas origin, so this pivot in bitmap pixels is also its point
        // on the canvas.
        matrixBitmapFX.postRotate(rotateDegrees, ManagerBitmap.bitmapOriginForAdjust!!.width/2f, ManagerBitmap.bitmapOriginForAdjust!!.height.toFloat())


        this.canvas?.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
    }

    override fun clear() {
    }
}
