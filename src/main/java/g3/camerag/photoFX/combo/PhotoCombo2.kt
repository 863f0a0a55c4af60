/*
 * Each frame, pans the bitmap horizontally between two mirrored offsets while a separate animation
 * changes its scale. phase 1 reads moveLeftToRight and phase 2 reads moveRightToLeft. Each mover's
 * finish callback restarts that mover and switches phase to the other one, so the pan goes back
 * and forth. initAnim sets phase to 1 and needs widthCanvas, so it must run after init has read
 * the canvas size.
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
import g3.camerag.myinterface.OnMoveObjectUtilAnim

class PhotoCombo2 : ObjectFX() {
    var phase = 0
    var matrixBitmapFX: Matrix = Matrix()
    var paint = Paint()

    val scale = 1.2f
    var moveLeftToRight = MoveObjectUtilAnim()
    var moveRightToLeft = MoveObjectUtilAnim()
    var scaleAnimIn = ObjectUtilAnim()

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        paint.isAntiAlias = true

        initAnim()
    }

    fun initAnim() {
        phase = 1
        val ease = Ease.QUAD_OUT
        // extra width gained by scaling, split between both sides
        val space = widthCanvas * scale - widthCanvas
        val moveLeft = -space / 2f
        val moveRight = space / 2f

        moveLeftToRight = MoveObjectUtilAnim()
        val beginLine = PointF(moveLeft, 0f)
        val endLine = PointF(moveRight, 0f)
        // The first lineTo goes to the point the path already starts at. The path's real shape is
        // left point → origin → right point, all with y at 0, so only x moves.
        val path = Path()
        path.moveTo(moveLeft, 0f)
        path.lineTo(beginLine.x, beginLine.y)
        path.lineTo(0f, 0f)
        path.lineTo(endLine.x, endLine.y)
        moveLeftToRight.init(beginLine, endLine, path, 5000f, ease,
            false, 0, object : OnMoveObjectUtilAnim {
                override fun OnFinished(objectUtilAnim: MoveObjectUtilAnim) {
                    // Restarting here means the mover starts from its beginning the next time its
                    // phase comes round.
                    moveLeftToRight.reStart()
                    phase = 2
                }

                override fun OnFinishLoop(objectUtilAnim: MoveObjectUtilAnim) {}
            })

        moveRightToLeft = MoveObjectUtilAnim()
        val beginLine1 = PointF(moveRight, 0f)
        val endLine1 = PointF(moveLeft, 0f)
        val path1 = Path()
        // This is the same straight line in the other direction: right point → origin → left
        // point.
        path1.moveTo(beginLine1.x, beginLine1.y)
        path1.lineTo(0f, 0f)
        path1.lineTo(endLine1.x, endLine1.y)
        moveRightToLeft.init(beginLine1, endLine1, path1, 5000f, ease, false,
            0, object : OnMoveObjectUtilAnim {
                override fun OnFinished(objectUtilAnim: MoveObjectUtilAnim) {
                    moveRightToLeft.reStart()
                    phase = 1
                }

                override fun OnFinishLoop(objectUtilAnim: MoveObjectUtilAnim) {}
            })

        scaleAnimIn = ObjectUtilAnim()
        // Unlike the movers, this animation has no listener, so it never changes phase. It runs
        // from scale to scale + 0.2, which is 1.2 to 1.4.
        scaleAnimIn.init(scale, scale + 0.2f, 2000f, Ease.LINEAR, true, -1)
    }

    override fun draw() {
        val translateX = ManagerBitmap.bitmapOriginForAdjust!!.width / 2f
        val translateY = ManagerBitmap.bitmapOriginForAdjust!!.height / 2f

        val value = scaleAnimIn.getValue(GameThread.deltaTime.toFloat())

        val line: PointF

        // Only the mover for the active phase gets deltaTime, so the idle one does not advance
        // while the other plays.
        if (phase == 1) {
            line = moveLeftToRight.getValue(GameThread.deltaTime.toFloat())
        } else if (phase == 2) {
            line = moveRightToLeft.getValue(GameThread.deltaTime.toFloat())
        } else {
            // Fallback that draws with no offset for any phase other than 1 or 2. The callbacks in
            // this file only ever set 1 or 2.
            line = PointF(0f, 0f)
        }

        // setTranslate resets the matrix before each frame. The scale pivot is then shifted by the
        // same offset, so scaling stays centred on the moved bitmap. For example, a bitmap 800
        // wide with line.x at 50 gives pivot x 450.
        matrixBitmapFX.setTranslate(line.x, line.y)
        matrixBitmapFX.postScale(value, value, line.x + translateX, line.y + translateY)
        canvas!!.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
    }

    override fun clear() {}
}
