/*
 * Draws the shared adjust bitmap each frame over a fresh random colour, rocking it to and fro
 * about its top-left corner. init stores the canvas and sets up rotateValue; each draw picks a new
 * background, then feeds GameThread.deltaTime to rotateValue and uses the result as the angle.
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
import kotlin.random.Random

class PhotoFX12: ObjectFX() {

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
        // nextInt excludes its upper bound, so each channel falls in 0 to 254, and the colour
        // changes on every frame.
        val red = Random.nextInt(0, 255)
        val green = Random.nextInt(0, 255)
        val blue = Random.nextInt(0, 255)
        this.canvas?.drawColor(Color.rgb(red,green,blue), PorterDuff.Mode.SRC)

        val rotateDegrees = rotateValue.getValue(GameThread.deltaTime.toFloat())

        matrixBitmapFX.setTranslate(0f, 0f)
        matrixBitmapFX.postRotate(rotateDegrees, 0f, 0f)


        this.canvas?.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
    }

    override fun clear() {
    }
}
