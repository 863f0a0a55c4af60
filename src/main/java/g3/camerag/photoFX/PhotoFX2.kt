/*
 * Pulses a circular crop of the shared source image. init cuts the image to a centered circle
 * once. Each draw then scales the circle between 0.9 and 1.4 and fades it from opaque toward
 * transparent, keeping it centered. Both animators use the same 600 duration and ease, so the
 * scale and the fade stay in step. clear recycles the circle bitmap, and draw depends on that
 * bitmap.
 */
package g3.camerag.photoFX

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myObject.ObjectFX
import g3.camerag.myObject.ObjectUtilAnim

import kotlin.math.min

class PhotoFX2 : ObjectFX() {

    var matrixBitmapFX: Matrix = Matrix()
    var bitmapCircleOrigin: Bitmap? = null
    var paint: Paint = Paint()

    val scaleUtilAnimOne = ObjectUtilAnim()
    val alphaUtilAnimOne = ObjectUtilAnim()

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        paint.isAntiAlias = true

        val ease = Ease.ELASTIC_IN_OUT
        scaleUtilAnimOne.init(.9f, 1.4f, 600f, ease, true, -1)
        alphaUtilAnimOne.init(255f, 0f, 600f, ease, true, -1)

        // Build a copy of the source image clipped to a centered circle
        val bitmap = Bitmap.createBitmap(
            ManagerBitmap.bitmapOriginForAdjust!!.width,
            ManagerBitmap.bitmapOriginForAdjust!!.height, Bitmap.Config.ARGB_8888
        )
        val mutableBitmap = bitmap.copy(bitmap.config, true)
        val canvasForCircle = Canvas(mutableBitmap)
        // This local paint shadows the field. Its default color is opaque black, which is all the
        // circle needs to act as a mask.
        val paint = Paint()
        paint.isAntiAlias = true
        val radius = min(
            mutableBitmap.width,
            mutableBitmap.height
        ) / 2f
        canvasForCircle.drawCircle(
            mutableBitmap.width / 2f,
            mutableBitmap.height / 2f, radius, paint
        )
        // SRC_IN keeps the image's pixels only where the circle has coverage and leaves the
        // corners transparent. For example, a 1000x1600 image gives a circle of radius 500
        // centered at (500, 800).
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvasForCircle.drawBitmap(
            ManagerBitmap.bitmapOriginForAdjust!!, 0f, 0f, paint
        )

        bitmapCircleOrigin = mutableBitmap
    }


    override fun draw() {
        // Paint is rebuilt every frame, so the alpha set below is the only setting it carries into
        // drawBitmap.
        paint = Paint()
        paint.alpha = 255
        matrixBitmapFX.setScale(1f, 1f)

        val a = alphaUtilAnimOne.getValue(GameThread.deltaTime.toFloat())
        if (a.toInt() >= 255)
            paint = Paint()
        paint.alpha = a.toInt()

        val bScale1AnimValue = scaleUtilAnimOne.getValue(GameThread.deltaTime.toFloat())
        // setScale replaces the whole matrix, so the previous frame's translation does not pile up
        // on this one.
        matrixBitmapFX.setScale(bScale1AnimValue, bScale1AnimValue)

        // Keep the scaled image centered on the canvas
        val tempX0: Float =
            widthCanvas - bScale1AnimValue * ManagerBitmap.bitmapOriginForAdjust!!.width
        val tempY0: Float =
            heightCanvas - bScale1AnimValue * ManagerBitmap.bitmapOriginForAdjust!!.height
        matrixBitmapFX.postTranslate(tempX0 / 2, tempY0 / 2)
        canvas!!.drawBitmap(bitmapCircleOrigin!!, matrixBitmapFX, paint)
    }


    override fun clear() {
        bitmapCircleOrigin?.recycle()
    }

}
