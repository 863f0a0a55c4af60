/*
 * Each frame, draws the bitmap moved along a horizontal path between x -50 and 50, scaled about
 * its moved centre and faded through the paint's alpha. Three animations run on their own and each
 * gets deltaTime every frame. Whenever the alpha animation finishes a loop, isSwap flips and the
 * bitmap is drawn mirrored horizontally. init must run first, because draw uses the stored canvas.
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

class PhotoCombo3 : ObjectFX() {
    var phase = 0
    var matrixBitmapFX: Matrix = Matrix()
    var paint = Paint()

    var scaleAnimIn = ObjectUtilAnim()
    var alphaAnim = ObjectUtilAnim()
    var move = MoveObjectUtilAnim()

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        paint.isAntiAlias = true

        initAnim()
    }

    fun initAnim() {
        phase = 0
        val ease = Ease.CIRC_IN_OUT

        scaleAnimIn = ObjectUtilAnim()
        scaleAnimIn.init(1f, 2f, 4000f, ease,
            true, -1, 0f, object : ObjectUtilAnimListener {
                override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                    scaleAnimIn.resetForSave()
                    phase = 1
                }

                override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {}
            })

        alphaAnim = ObjectUtilAnim()
        alphaAnim.init(255f, 0f, 1000f, ease,
            true, -1, 0f, object : ObjectUtilAnimListener {
                override fun onFinished(objectUtilAnim: ObjectUtilAnim) {}

                override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {
                    // Toggling on each loop end ties the mirror flips to the fade rhythm: one flip
                    // per 1000f alpha loop.
                    isSwap = !isSwap
                }
            })

        move = MoveObjectUtilAnim()
        val moveLeft = PointF(-50f, 0f)
        val moveRight = PointF(50f, 0f)
        // The first lineTo goes to the path's own starting point. The movement runs from x -50
        // through 0 to 50 with y held at 0.
        val linePath3 = Path()
        linePath3.moveTo(moveLeft.x, moveLeft.y)
        linePath3.lineTo(moveLeft.x, moveLeft.y)
        linePath3.lineTo(0f, 0f)
        linePath3.lineTo(moveRight.x, moveRight.y)
        // The null listener means the movement never drives any state here. It only supplies the
        // offset for each frame.
        move.init(moveLeft, moveRight, linePath3, 1000f, Ease.QUAD_OUT, true, -1, null)
    }

    var isSwap = false
    override fun draw() {
        val moveXY = move.getValue(GameThread.deltaTime.toFloat())
        // setTranslate clears whatever the matrix held on the previous frame, then applies this
        // frame's offset first.
        matrixBitmapFX.setTranslate(moveXY.x, moveXY.y)

        // The pivot is the bitmap's centre plus the current offset. For example, a bitmap 600 wide
        // with moveXY.x at -50 gives pivot x 250, so scaling and mirroring stay centred on where
        // the bitmap is now drawn.
        val translateX = ManagerBitmap.bitmapOriginForAdjust!!.width / 2f + moveXY.x
        val translateY = ManagerBitmap.bitmapOriginForAdjust!!.height / 2f + moveXY.y

        val value = scaleAnimIn.getValue(GameThread.deltaTime.toFloat())
        var valueAlphaAnim = alphaAnim.getValue(GameThread.deltaTime.toFloat())
        // Keeps the value within the 0–255 range that Paint.alpha uses before it is truncated to
        // an Int. For example, 255.4 becomes 255 and -0.3 becomes 0.
        if (valueAlphaAnim > 255f) {
            valueAlphaAnim = 255f
        } else if (valueAlphaAnim < 0f) {
            valueAlphaAnim = 0f
        }
        paint.alpha = valueAlphaAnim.toInt()

        if (!isSwap) {
            matrixBitmapFX.postScale(value, value, translateX, translateY)
        } else {
            // A negative x scale about the same pivot mirrors the image in place instead of
            // throwing it to the other side of the canvas.
            matrixBitmapFX.postScale(-1f * value, value, translateX, translateY)
        }
        matrixBitmapFX.postRotate(0f, translateX, translateY)
        canvas!!.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
    }

    override fun clear() {}
}
