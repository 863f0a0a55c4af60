/*
 * Renders a pulsing circular crop of the shared source image in
 * ManagerBitmap.bitmapOriginForAdjust. init builds the circle-masked bitmap once and sets up a
 * looping scale animation and a looping alpha animation. Each draw advances both by
 * GameThread.deltaTime, so the image grows and fades while staying centred on the canvas. init
 * must run before draw, and clear recycles the masked bitmap, so draw must not run after it.
 */
package g3.camerag.photoFX

import android.annotation.SuppressLint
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

class PhotoFX4: ObjectFX() {

    var paint: Paint = Paint()
    var bitmapCircleOrigin: Bitmap? = null
    var matrixBitmapFX = Matrix()
    val scaleUtilAnimOne = ObjectUtilAnim()
    val alphaUtilAnimOne = ObjectUtilAnim()

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        this.widthCanvas = canvas!!.width
        this.heightCanvas = canvas.height

        paint.isAntiAlias = true

        // scale
        scaleUtilAnimOne.init(
            0.9f, 1.6f, 400f,
            Ease.LINEAR, true, -1
        )
        // alpha
        alphaUtilAnimOne.init(
            255f, 0f, 400f,
            Ease.LINEAR, true, -1
        )

        // Blank transparent bitmap the same size as the source, used as the target for the mask
        // below.
        bitmapCircleOrigin = Bitmap
            .createBitmap(
                ManagerBitmap.bitmapOriginForAdjust!!.width,
                ManagerBitmap.bitmapOriginForAdjust!!.height,
                Bitmap.Config.ARGB_8888
            )
            .copy(Bitmap.Config.ARGB_8888, true)

        val cv = Canvas(bitmapCircleOrigin!!)
        val paint = Paint()
        paint.isAntiAlias = true
        // The radius is half the shorter side. A 1000x600 source gives radius 300 centred at (500,
        // 300), so the circle touches the top and bottom edges.
        var radius1 = (if (cv.width < cv.height) cv.width else cv.height).toFloat()
        radius1 /= 2f
        cv.drawCircle(cv.width / 2f, cv.height / 2f, radius1, paint)
        // SRC_IN keeps source pixels only where the opaque circle was drawn, which leaves the
        // corners transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        cv.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, 0f, 0f, paint)
    }

    @SuppressLint("DrawAllocation")
    override fun draw() {
        paint = Paint()
        paint.alpha = 255
        matrixBitmapFX.setScale(1f, 1f)

        val alpha = alphaUtilAnimOne.getValue(GameThread.deltaTime.toFloat()).toInt()
        if (alpha >= 255) paint = Paint()
        paint.alpha = alpha

        val scale = scaleUtilAnimOne.getValue(GameThread.deltaTime.toFloat())
        matrixBitmapFX.setScale(scale, scale)

        // These offsets centre the scaled bitmap. A 1000-px-wide source at scale 1.6 on a 1080-px
        // canvas gives cx = (1080 - 1600) / 2 = -260.
        val cx = (widthCanvas - ManagerBitmap.bitmapOriginForAdjust!!.width * scale) / 2f
        val cy = (heightCanvas - ManagerBitmap.bitmapOriginForAdjust!!.height * scale) / 2f

        matrixBitmapFX.postTranslate(cx, cy)
        canvas!!.drawBitmap(bitmapCircleOrigin!!, matrixBitmapFX, paint)
    }

    override fun clear() {
        bitmapCircleOrigin?.recycle()
    }
}
