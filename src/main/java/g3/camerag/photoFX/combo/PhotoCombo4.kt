/*
 * Draws one shared bitmap each frame with three repeating animations combined: a horizontal sway,
 * a bounce-eased zoom, and a fade whose loops also toggle horizontal mirroring. init stores the
 * canvas and its size and then builds the animations, so it must run before draw. draw rebuilds
 * the transform from scratch every frame from the current animation values.
 */
package g3.camerag.photoFX.combo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myObject.MoveObjectUtilAnim
import g3.camerag.myObject.ObjectFX
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myinterface.ObjectUtilAnimListener

class PhotoCombo4 : ObjectFX() {

    var isSwap = false
    var phase = 0
    /**
     * Reset by setTranslate at the start of every draw, so transforms never pile up across frames.
     */
    var matrixBitmapFX: Matrix = Matrix()
    var paint: Paint = Paint()
    var scaleAnimIn: ObjectUtilAnim = ObjectUtilAnim()
    var alphaAnim: ObjectUtilAnim = ObjectUtilAnim()
    var move: MoveObjectUtilAnim = MoveObjectUtilAnim()

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        this@PhotoCombo4.widthCanvas = canvas!!.width
        this@PhotoCombo4.heightCanvas = canvas.height
        paint.isAntiAlias = true
        initAnim()
    }

    fun initAnim() {

        phase = 0

        var easeOne = Ease.BOUNCE_IN_OUT
        scaleAnimIn = ObjectUtilAnim()
        // Zoom factor runs from 1 to 2 over 4000 ms with bounce easing and is read every frame.
        scaleAnimIn.init(1f, 2f, 4000f, easeOne, true, -1, 0f, object : ObjectUtilAnimListener {
            override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {

            }

            override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                scaleAnimIn.resetForSave()
                phase = 1
            }

        })

        alphaAnim = ObjectUtilAnim()
        alphaAnim.init(255f, 0f, 6000f, easeOne, true, -1, 0f, object : ObjectUtilAnimListener {
            override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {
                // Mirror the bitmap on every fade loop
                isSwap = !isSwap
            }

            override fun onFinished(objectUtilAnim: ObjectUtilAnim) {

            }

        })

        move = MoveObjectUtilAnim()
        // The sway path runs from x = -50 through the origin to x = 50. The first lineTo repeats
        // the start point, which adds a zero-length segment.
        var pointStart = PointF(-50f, 0f)
        var pointEnd = PointF(50f, 0f)
        val path = Path()
        path.moveTo(pointStart.x, pointStart.y)
        path.lineTo(pointStart.x, pointStart.y)
        path.lineTo(0f, 0f)
        path.lineTo(pointEnd.x, pointEnd.y)

        var easeQuadOut = Ease.QUAD_OUT
        move.init(pointStart, pointEnd, path, 1000f, easeQuadOut, true, -1, null)

    }

    override fun draw() {

        var location = move.getValue(GameThread.deltaTime.toFloat())
        matrixBitmapFX.setTranslate(location.x,location.y)

        // The centre of the bitmap after the shift is used as the scaling pivot, so the image
        // grows around its own middle. For example, a 400x300 bitmap at offset (-50, 0) gives a
        // pivot of (150, 150).
        var centerX = ManagerBitmap.bitmapOriginForAdjust!!.getWidth() / 2f + location.x
        var centerY = ManagerBitmap.bitmapOriginForAdjust!!.getHeight() / 2f + location.y
        var scale = scaleAnimIn.getValue(GameThread.deltaTime.toFloat())

        var alpha = alphaAnim.getValue(GameThread.deltaTime.toFloat())
        // Clamped because Paint alpha takes an integer from 0 to 255.
        if (alpha > 255f) {
            alpha = 255f
        } else if (alpha < 0) {
            alpha = 0f
        }

        paint.alpha = alpha.toInt()
        if (!isSwap) {
            matrixBitmapFX.postScale(scale, scale, centerX, centerY)
        } else {
            // A negative x scale about the same pivot mirrors the image left to right without
            // moving its centre.
            matrixBitmapFX.postScale(-1 * scale, scale, centerX, centerY)
        }

        matrixBitmapFX.postRotate(0f, centerX, centerY)
        canvas!!.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)

    }

    override fun clear() {

    }

}
