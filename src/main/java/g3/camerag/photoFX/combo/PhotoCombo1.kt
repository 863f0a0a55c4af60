/*
 * Each frame, draws the adjusted source bitmap scaled about its own centre, and rotated in most
 * phases, using a chain of four scale animations held in listScaleAnimIn. phase is the index of
 * the animation being drawn. Each one's finish callback resets that animation and sets phase to
 * the next index, so the phases run 0→1→2→3. The last callback also resets rotateAnimIn and
 * returns phase to 0, so the sequence repeats. init must run before draw, because it stores the
 * canvas and fills the list that draw indexes.
 */
package g3.camerag.photoFX.combo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myObject.ObjectFX
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myObject.TimeDelayUtilAnim
import g3.camerag.myinterface.ObjectUtilAnimListener

import java.util.ArrayList

class PhotoCombo1 : ObjectFX() {

    /**
     * Index into listScaleAnimIn. Only the listeners built in initAnim change it, each to the
     * index after its own.
     */
    var phase = 0
    var matrixBitmapFX: Matrix = Matrix()
    var paint = Paint()

    var scaleAnimIn = ObjectUtilAnim()
    val rotateAnimIn = ObjectUtilAnim()
    var timeDelayUtilAnim = TimeDelayUtilAnim()
    var listScaleAnimIn = ArrayList<ObjectUtilAnim>()

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        paint.isAntiAlias = true

        initAnim()
    }

    /**
     * The order of the add calls sets the list indices that the listeners and phase depend on.
     * Each listener resets listScaleAnimIn at its own position, so reordering the calls would
     * reset the wrong animation.
     */
    fun initAnim() {
        phase = 0
        val ease = Ease.CIRC_IN_OUT

        scaleAnimIn = ObjectUtilAnim()
        scaleAnimIn.init(3f, 1.2f, 3000f, ease,
            false, 0, 0f, object : ObjectUtilAnimListener {
                override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                    listScaleAnimIn[0].resetForSave()
                    phase = 1
                }

                override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {}
            })
        listScaleAnimIn.add(scaleAnimIn)
        // The rotation is only reset when phase 3 finishes, so it runs once per full cycle and not
        // once per phase.
        rotateAnimIn.init(30f, 0f, 3000f, ease, false, 0)

        val ease1 = Ease.LINEAR
        scaleAnimIn = ObjectUtilAnim()
        scaleAnimIn.init(1.2f, 1f, 1000f, ease1,
            false, 0, 0f, object : ObjectUtilAnimListener {
                override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                    listScaleAnimIn[1].resetForSave()
                    phase = 2
                }

                override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {}
            })
        listScaleAnimIn.add(scaleAnimIn)

        val ease2 = Ease.CIRC_IN_OUT
        scaleAnimIn = ObjectUtilAnim()
        scaleAnimIn.init(1f, 1.4f, 200f, ease2,
            true, 4, 0f, object : ObjectUtilAnimListener {
                override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                    listScaleAnimIn[2].resetForSave()
                    phase = 3
                }

                override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {}
            })
        listScaleAnimIn.add(scaleAnimIn)

        val ease3 = Ease.LINEAR
        scaleAnimIn = ObjectUtilAnim()
        scaleAnimIn.init(1.4f, 1f, 3000f, ease3,
            false, 0, 0f, object : ObjectUtilAnimListener {
                override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                    listScaleAnimIn[3].resetForSave()
                    rotateAnimIn.resetForSave()
                    phase = 0
                }

                override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {}
            })
        listScaleAnimIn.add(scaleAnimIn)
        // The first mirror flip in phase 3 happens after this short 10f delay. Later flips use the
        // 1000f delay set in draw.
        timeDelayUtilAnim.init(10f)
    }

    /**
     * Either 1 or -1. Multiplying the x scale by -1 mirrors the bitmap about the vertical line
     * through the pivot. It is not reset between cycles, so each new phase 3 starts with the sign
     * left from the last one.
     */
    var swap = 1f
    override fun draw() {
        // The pivot is the bitmap's centre, not the canvas centre. Scaling and rotation therefore
        // keep the bitmap's midpoint fixed.
        val translateX = ManagerBitmap.bitmapOriginForAdjust!!.width / 2f
        val translateY = ManagerBitmap.bitmapOriginForAdjust!!.height / 2f

        // Only the animation for the current phase gets deltaTime here. The rotation gets it in
        // every phase, including phase 3, where its value is not drawn.
        val value = listScaleAnimIn[this.phase].getValue(GameThread.deltaTime.toFloat())
        val valueRotate = rotateAnimIn.getValue(GameThread.deltaTime.toFloat())

        // phase 3 mirrors the image horizontally each time the delay runs out
        if (this.phase == 3) {
            // When the wait runs out, the delay is re-armed at 1000f and the sign flips. With swap
            // at 1 and value 1.2, the next frame scales x by -1.2, which draws a mirrored image.
            if (!timeDelayUtilAnim.waitDelay(GameThread.deltaTime.toFloat())) {
                timeDelayUtilAnim.init(1000f)
                swap *= -1f
            }
            // setScale replaces the whole matrix, so nothing carries over from earlier frames. The
            // rotation is not applied in this phase.
            matrixBitmapFX.setScale(swap * value, value, translateX, translateY)
            canvas!!.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
        } else {
            // The matrix is rebuilt as a scale followed by a rotation, both about the same centre
            // pivot.
            matrixBitmapFX.setScale(value, value, translateX, translateY)
            matrixBitmapFX.postRotate(valueRotate, translateX, translateY)

            canvas!!.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
        }
    }

    override fun clear() {}
}
