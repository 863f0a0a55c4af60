/*
 * Plays a six-step cycle on one shared bitmap before starting over: slide in from the left, then
 * from the right, a fading zoom, slide in from the top, then from the bottom, and a second, larger
 * zoom. phase is the shared state: the finish handlers of the move and scale animations advance
 * it, and draw reads it to choose which animation supplies the offset and which supplies the
 * scale. Those handlers also re-initialise alphaAnim to fade out or in, and pause it during the
 * last zoom. init must run before draw, since the slide paths are built from the canvas size it
 * stores.
 */
package g3.camerag.photoFX.combo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myObject.MoveObjectUtilAnim
import g3.camerag.myObject.ObjectFX
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myinterface.ObjectUtilAnimListener
import g3.camerag.myinterface.OnMoveObjectUtilAnim

class PhotoCombo5 : ObjectFX() {


    // Step of the cycle: 1-2 slide horizontally, 3 zoom, 4-5 slide vertically, 6 zoom
    var phase = 0
    var matrixBitmapFX: Matrix = Matrix()
    var paint: Paint = Paint()
    var scaleAnimIn: ObjectUtilAnim = ObjectUtilAnim()
    var alphaAnim: ObjectUtilAnim = ObjectUtilAnim()
    var moveLR: MoveObjectUtilAnim = MoveObjectUtilAnim()
    var moveRL: MoveObjectUtilAnim = MoveObjectUtilAnim()
    var moveTB: MoveObjectUtilAnim = MoveObjectUtilAnim()
    var moveBT: MoveObjectUtilAnim = MoveObjectUtilAnim()
    var scaleAnimZoomIn: ObjectUtilAnim = ObjectUtilAnim()

    /**
     * The canvas size must be set before initAnim runs, because the slide start points are the
     * negative and positive canvas width and height.
     */
    override fun init(context: Context?, canvas: Canvas?) {

        this.context = context
        this.canvas = canvas
        this@PhotoCombo5.widthCanvas = canvas!!.width
        this@PhotoCombo5.heightCanvas = canvas.height
        paint.isAntiAlias = true
        initAnim()

    }

    fun initAnim() {
        phase = 1

        var easeOne = Ease.BOUNCE_IN_OUT
        alphaAnim = ObjectUtilAnim()
        // One listener is shared by every alphaAnim.init call below, so each fade finishes by
        // resetting alphaAnim.
        var alphaAnimListener = object : ObjectUtilAnimListener {
            override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {
            }

            override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                alphaAnim.resetForSave()
            }

        }
        alphaAnim.init(0f, 255f, 1000f, easeOne, false, 0, 0f, alphaAnimListener)

        moveLR = MoveObjectUtilAnim()
        // Starts one canvas width to the left. For example, on a 1080-wide canvas the bitmap
        // begins at x = -1080 and eases to x = 0.
        var pointStart = PointF(-widthCanvas.toFloat(), 0f)
        var pointEnd = PointF(0f, 0f)
        var path = Path()
        path.moveTo(pointStart.x, pointStart.y)
        path.lineTo(pointStart.x, pointStart.y)
        path.lineTo(pointEnd.x, pointEnd.y)

        var easeQuadOut = Ease.QUAD_OUT
        moveLR.init(pointStart, pointEnd, path, 1000f, easeQuadOut, false, 0, object : OnMoveObjectUtilAnim {
            override fun OnFinishLoop(objectUtilAnim: MoveObjectUtilAnim) {

            }

            override fun OnFinished(objectUtilAnim: MoveObjectUtilAnim) {
                phase = 2
                // Restarted right after handing over, so it is ready from the start when the cycle
                // comes back to phase 1.
                moveLR.reStart()
            }
        })


        moveRL = MoveObjectUtilAnim()
        var pointStartX = PointF(widthCanvas.toFloat(), 0f)
        var pointEndX = PointF(0f, 0f)
        var pathX = Path()
        pathX.moveTo(pointStartX.x, pointStartX.y)
        pathX.lineTo(pointStartX.x, pointStartX.y)
        pathX.lineTo(pointEndX.x, pointEndX.y)

        var easeQuadOutX = Ease.QUAD_OUT
        moveRL.init(pointStartX, pointEndX, pathX, 1000f, easeQuadOutX, false, 0, object : OnMoveObjectUtilAnim {
            override fun OnFinishLoop(objectUtilAnim: MoveObjectUtilAnim) {
            }

            override fun OnFinished(objectUtilAnim: MoveObjectUtilAnim) {
                // Re-initialised to fade from 255 to 0 for the zoom of phase 3.
                alphaAnim.init(255f, 0f, 1000f, easeOne, false, 4, 0f, alphaAnimListener)
                phase = 3
                moveRL.reStart()
            }
        })

        var easeLinear = Ease.LINEAR
        scaleAnimIn = ObjectUtilAnim()
        // Gentle zoom from 1 to 1.2 over 2000 ms, read only in phase 3. When it finishes, it fades
        // the bitmap back in and moves on to phase 4.
        scaleAnimIn.init(1f, 1.2f, 2000f, easeLinear, false, 0, 0f, object : ObjectUtilAnimListener {
            override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {
            }

            override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                alphaAnim.init(0f, 255f, 1000f, easeOne, false, 0, 0f, alphaAnimListener)
                phase = 4
                scaleAnimIn.resetForSave()
            }

        })

        moveTB = MoveObjectUtilAnim()
        // Vertical counterparts of the horizontal slides: from one canvas height above, then from
        // one below, to the origin.
        var pointStartTB = PointF(0f, -heightCanvas.toFloat())
        var pointEndTB = PointF(0f, 0f)
        var pathTB = Path()
        pathTB.moveTo(pointStartTB.x, pointStartTB.y)
        pathTB.lineTo(pointStartTB.x, pointStartTB.y)
        pathTB.lineTo(pointEndTB.x, pointEndTB.y)

        var easeQuadTB = Ease.QUAD_OUT
        moveTB.init(pointStartTB, pointEndTB, pathTB, 1000f, easeQuadTB, false, 0, object : OnMoveObjectUtilAnim {
            override fun OnFinishLoop(objectUtilAnim: MoveObjectUtilAnim) {
            }

            override fun OnFinished(objectUtilAnim: MoveObjectUtilAnim) {
                phase = 5
                moveTB.reStart()
            }
        })

        moveBT = MoveObjectUtilAnim()
        var pointStartBT = PointF(0f, heightCanvas.toFloat())
        var pointEndBT = PointF(0f, 0f)
        var pathBT = Path()
        pathBT.moveTo(pointStartBT.x, pointStartBT.y)
        pathBT.lineTo(pointStartBT.x, pointStartBT.y)
        pathBT.lineTo(pointEndBT.x, pointEndBT.y)

        var easeQuadBT = Ease.QUAD_OUT
        moveBT.init(pointStartBT, pointEndBT, pathBT, 1000f, easeQuadBT, false, 0, object : OnMoveObjectUtilAnim {
            override fun OnFinishLoop(objectUtilAnim: MoveObjectUtilAnim) {
            }

            override fun OnFinished(objectUtilAnim: MoveObjectUtilAnim) {
                // alphaAnim is paused for the phase-6 zoom and unpaused by that zoom's finish
                // handler, which also returns the cycle to phase 1.
                alphaAnim.isPause = true
                phase = 6
                moveBT.reStart()
            }
        })


        scaleAnimZoomIn = ObjectUtilAnim()
        // Reuses the QUAD_OUT easing for a zoom from 1 to 2 over 4000 ms.
        scaleAnimZoomIn.init(1f, 2f, 4000f, easeQuadBT, false, 0, 0f, object : ObjectUtilAnimListener {
            override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {
            }

            override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                alphaAnim.isPause = false
                phase = 1
                scaleAnimZoomIn.resetForSave()
            }

        })
    }

    override fun draw() {

        // Phases 3 and 6 leave the offset at the origin, where every slide ends, so the zooms
        // start from the resting position.
        var location = PointF(0f, 0f)
        when (phase) {
            1 -> {
                location = moveLR.getValue(GameThread.deltaTime.toFloat())
            }
            2 -> {
                location = moveRL.getValue(GameThread.deltaTime.toFloat())
            }
            3 -> {

            }
            4 -> {
                location = moveTB.getValue(GameThread.deltaTime.toFloat())
            }
            5 -> {
                location = moveBT.getValue(GameThread.deltaTime.toFloat())
            }
            6 -> {

            }
        }


        // setTranslate replaces the whole matrix, so the scale chosen below applies to this
        // frame's offset only.
        matrixBitmapFX.setTranslate(location.x, location.y)

        // The pivot for scaling is the shifted bitmap centre. For example, a 1080x720 bitmap with
        // the offset at its phase-1 start (-1080, 0) gives (540 - 1080, 360) = (-540, 360).
        var centerX = ManagerBitmap.bitmapOriginForAdjust!!.getWidth() / 2f + location.x
        var centerY = ManagerBitmap.bitmapOriginForAdjust!!.getHeight() / 2f + location.y

        // alphaAnim is read every frame whatever the phase, unlike the move and scale animations,
        // which are read only in their own phase.
        var alpha = alphaAnim.getValue(GameThread.deltaTime.toFloat())
        if (alpha > 255f) {
            alpha = 255f
        } else if (alpha < 0) {
            alpha = 0f
        }
        paint.alpha = alpha.toInt()

        when(phase){
            1 -> {
                matrixBitmapFX.postScale(1f, 1f, centerX, centerY)

            }
            2 -> {
                matrixBitmapFX.postScale(1f, 1f, centerX, centerY)
            }
            3 -> {
                // Only the zoom phases erase the whole canvas first, so the scaled bitmap is the
                // only thing left on it this frame.
                canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                var scale = scaleAnimIn.getValue(GameThread.deltaTime.toFloat())
                matrixBitmapFX.postScale(scale, scale, centerX, centerY)
            }
            4 -> {
                matrixBitmapFX.postScale(1f, 1f, centerX, centerY)

            }
            5 -> {
                matrixBitmapFX.postScale(1f, 1f, centerX, centerY)

            }
            6 -> {
                canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                var scale = scaleAnimZoomIn.getValue(GameThread.deltaTime.toFloat())
                matrixBitmapFX.postScale(scale, scale, centerX, centerY)
            }
            else -> {
                matrixBitmapFX.postScale(1f, 1f, centerX, centerY)
            }
        }

        matrixBitmapFX.postRotate(0f, centerX, centerY)
        // The bitmap is read from ManagerBitmap on every draw rather than held here, so it must be
        // non-null whenever draw runs.
        canvas!!.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)

    }

    override fun clear() {

    }

}
