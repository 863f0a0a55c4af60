/*
 * Drives a set of ten camera-pan effects that move an image through a shared Matrix along short
 * paths sized from the bitmap width. setBitmapOrigin must run first: it stores the matrix, reads
 * the bitmap size, builds the effect list and keeps cloned defaults. setFX, updateFX, setFXDefault
 * and randomFX each stop the current effect, edit or pick an entry and re-init movePath with it.
 * draw, called per frame, advances movePath only while running, not paused and with a valid index.
 * The public methods that change effects, and draw, are synchronized on this controller, so they
 * never overlap.
 */
package g3.camerag.cameraFX

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.util.Log

import g3.camerag.ease.Ease
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myObject.MovePath
import g3.camerag.myObject.ValueMovePath

import kotlin.random.Random

class ControllerCameraFX {
    val tag = "ControllerCameraFX"

    /**
     * Bitmap size in pixels, filled by setBitmapOrigin; each getFX method reads only widthView.
     */
    var widthView = 0.0f
    var heightView = 0.0f
    /**
     * This one Matrix is shared by reference with every ValueMovePath built in initFX, so reset()
     * and the effects all act on the same object.
     */
    var matrix = Matrix()

    /**
     * Live effects, indexed 0..9 in the order initFX adds them; updateFX and randomFX change
     * entries in place.
     */
    var listObjectFX = java.util.ArrayList<ValueMovePath>()
    /**
     * Clones of the live effects taken right after initFX, so setFXDefault can restore one after
     * it has been edited.
     */
    var listObjectFXDefault = java.util.ArrayList<ValueMovePath>()

    var isRun = false
    var isPause = true

    /**
     * Reads false only while movePath.update() runs inside draw.
     */
    var isFrameRunning = true
    @Volatile
    var movePath = MovePath()

    /**
     * Chosen effect; draw and setFX skip movePath work when it falls outside listObjectFX.
     */
    var indexFx = 0

    fun setBitmapOrigin(matrix: Matrix) {
        this.matrix = matrix
        // Throws if bitmapOriginForAdjust is still null, so a bitmap must be loaded before this
        // call.
        widthView = ManagerBitmap.bitmapOriginForAdjust!!.width.toFloat()
        heightView = ManagerBitmap.bitmapOriginForAdjust!!.height.toFloat()
        // initFX must run before the copy below, or the defaults would clone an empty or stale
        // list.
        initFX()
        listObjectFXDefault.clear()
        var i = 0
        val size = listObjectFX.size
        // The size check keeps the do-while from reading index 0 of an empty list.
        if (size > 0) {
            do {
                listObjectFXDefault.add(listObjectFX[i].clone())
            } while (++i < size)
        }
    }

    fun pause(){
        isPause = true
    }

    fun resume(){ isPause = false}

    @Synchronized
    fun draw(){
        // Bounds check lets setFX(-1) or any out-of-range index act as "no effect" without
        // throwing here.
        if (isRun && !isPause && (0 <= indexFx) && (indexFx < listObjectFX.size)) {
            isFrameRunning = false
            movePath.update()
            isFrameRunning = true
        }
    }

    @Synchronized
    fun setFX(indexFX: Int){
        // isRun stays false while the matrix is reset and movePath re-initialised, so the effect
        // starts from the reset matrix.
        isRun = false
        reset()
        this.indexFx = indexFX
        // An out-of-range index skips init but still sets isRun, leaving draw to reject it by its
        // own range check.
        if ((0 <= indexFX) && (indexFX < listObjectFX.size)) {
            movePath.init(listObjectFX[this.indexFx])
        }
        isRun = true
        isPause = false
    }

    @Synchronized
    fun setFXDefault(indexFX: Int){
        // Throws IndexOutOfBoundsException for an index outside 0..9, before setFX's range check
        // is reached.
        listObjectFX[indexFX] = listObjectFXDefault[indexFX].clone()
        setFX(indexFX)
    }

    @Synchronized
    fun updateFX(indexFX: Int, timeMove:Float, scale:Float) {
        // Stops and pauses first so the path is rebuilt while nothing is drawn; setFX restarts it
        // at the end.
        none()
        listObjectFX[indexFX].timeMove = timeMove
        listObjectFX[indexFX].scale = scale
        // Index n runs getFX(n+1), which rebuilds the path from the new scale, e.g. 1.05 on a 1000
        // px width gives an offset of 50 px instead of 10 px at 1.01.
        when (indexFX) {
            0 -> getFX1(listObjectFX[indexFX])
            1 -> getFX2(listObjectFX[indexFX])
            2 -> getFX3(listObjectFX[indexFX])
            3 -> getFX4(listObjectFX[indexFX])
            4 -> getFX5(listObjectFX[indexFX])
            5 -> getFX6(listObjectFX[indexFX])
            6 -> getFX7(listObjectFX[indexFX])
            7 -> getFX8(listObjectFX[indexFX])
            8 -> getFX9(listObjectFX[indexFX])
            9 -> getFX10(listObjectFX[indexFX])
        }
        setFX(indexFX)
    }

    @Synchronized
    fun randomFX(){
        // nextInt's upper bound is exclusive, hence endInclusive + 1; with five Ease values this
        // picks 0..4.
        val range = IntRange(0, (Ease.values().size - 1))
        val index = Random.nextInt(range.start, range.endInclusive + 1)
        val value = Ease.values()[index]
        // Indexes listObjectFX directly, so indexFx must be a valid entry or this throws.
        listObjectFX[indexFx].ease = value
        Log.d(tag,"value = $value")
        setFX(indexFx)
    }

    private fun reset(){
        // setScale replaces the whole matrix, leaving it at identity; the zero translate and
        // rotate that follow keep it there.
        matrix.setScale(1.0f, 1.0f)
        matrix.postTranslate(0.0f ,0.0f)
        matrix.postRotate(0.0f)
    }

    fun none() {
        isRun = false
        isPause = true
        reset()
    }

    //
    // ---------------------- Create function effects ---------------------------------------------
    //
    private fun initFX() {
        // Cleared first so repeated setBitmapOrigin calls rebuild the ten entries instead of
        // appending more.
        listObjectFX.clear()

        run {
            // 1.01 scale keeps the travel small: on a 1000 px width the offset x is 10 px.
            val scale = 1.01f
            val valueMovePath = ValueMovePath()
            valueMovePath.let {
                it.matrix = matrix
                it.loop = -1
                it.timeMove = 100.0f
                it.scale = scale
                it.reverse = true
                getFX1(it)
                listObjectFX.add(it)
            }
        }

        run {
            val scale = 1.01f
            val valueMovePath = ValueMovePath()
            valueMovePath.let {
                it.matrix = matrix
                it.loop = -1
                it.timeMove = 100.0f
                it.scale = scale
                it.reverse = true
                getFX2(it)
                listObjectFX.add(it)
            }
        }

        run {
            val scale = 1.01f
            val valueMovePath = ValueMovePath()
            valueMovePath.let {
                it.matrix = matrix
                it.loop = -1
                it.timeMove = 400.0f
                it.scale = scale
                it.reverse = false
                getFX3(it)
                listObjectFX.add(it)
            }
        }

        run {
            val scale = 1.01f
            val valueMovePath = ValueMovePath()
            valueMovePath.let {
                it.matrix = matrix
                it.loop = -1
                // Longest timeMove of the ten, paired with FX4's four-sided closed path.
                it.timeMove = 2000.0f
                it.scale = scale
                it.reverse = false
                getFX4(it)
                listObjectFX.add(it)
            }
        }

        run {
            // FX5 to FX9 use 1.05, five times the travel of the 1.01 effects at the same width.
            val scale = 1.05f
            val valueMovePath = ValueMovePath()
            valueMovePath.let {
                it.matrix = matrix
                it.loop = -1
                it.timeMove = 200.0f
                it.scale = scale
                it.reverse = true
                getFX5(it)
                listObjectFX.add(it)
            }
        }

        run {
            val scale = 1.05f
            val valueMovePath = ValueMovePath()
            valueMovePath.let {
                it.matrix = matrix
                it.loop = -1
                it.timeMove = 200.0f
                it.scale = scale
                it.reverse = true
                getFX6(it)
                listObjectFX.add(it)
            }
        }

        run {
            val scale = 1.05f
            val valueMovePath = ValueMovePath()
            valueMovePath.let {
                it.matrix = matrix
                it.loop = -1
                it.timeMove = 1000.0f
                it.scale = scale
                it.reverse = false
                getFX7(it)
                listObjectFX.add(it)
            }
        }

        run {
            val scale = 1.05f
            val valueMovePath = ValueMovePath()
            valueMovePath.let {
                it.matrix = matrix
                it.loop = -1
                it.timeMove = 1000.0f
                it.scale = scale
                it.reverse = false
                getFX8(it)
                listObjectFX.add(it)
            }
        }

        run {
            val scale = 1.05f
            val valueMovePath = ValueMovePath()
            valueMovePath.let {
                it.matrix = matrix
                it.loop = -1
                it.timeMove = 1000.0f
                it.scale = scale
                it.reverse = false
                getFX9(it)
                listObjectFX.add(it)
            }
        }

        run {
            val scale = 1.01f
            val valueMovePath = ValueMovePath()
            valueMovePath.let {
                it.matrix = matrix
                it.loop = -1
                it.timeMove = 400.0f
                it.scale = scale
                it.reverse = false
                getFX10(it)
                listObjectFX.add(it)
            }
        }
    }

    private fun getFX1(valueMovePath:ValueMovePath) {
        // x is the extra width the scale adds: 1000 * 1.01 - 1000 = 10, so the path runs from
        // (-10, -5) to (0, -5), a horizontal move at half-offset height.
        val x = (widthView * valueMovePath.scale) - widthView
        valueMovePath.path = Path()
        valueMovePath.path!!.moveTo(-x, -(x / 2))
        valueMovePath.path!!.lineTo(0.0f,-(x / 2))
        valueMovePath.endPointF = PointF(0.0f,-(x / 2))
    }

    private fun getFX2(valueMovePath:ValueMovePath) {
        val x = (widthView * valueMovePath.scale) - widthView
        valueMovePath.path = Path()
        // Vertical counterpart of FX1: x stays at -x/2 while y goes from -x to 0.
        valueMovePath.path!!.moveTo(-(x / 2), -x)
        valueMovePath.path!!.lineTo(-(x / 2),0.0f)
        valueMovePath.endPointF = PointF(-(x / 2),0.0f)
    }

    private fun getFX3(valueMovePath:ValueMovePath) {
        val x = (widthView * valueMovePath.scale) - widthView
        valueMovePath.path = Path()
        // Traces the square from (-x, -x) clockwise through its corners and closes back to the
        // start; endPointF is the last explicit corner.
        valueMovePath.path!!.moveTo(-x, -x)
        valueMovePath.path!!.lineTo(0.0f, -x)
        valueMovePath.path!!.lineTo(0.0f,0.0f)
        valueMovePath.path!!.lineTo(-x,0.0f)
        valueMovePath.path!!.close()
        valueMovePath.endPointF = PointF(-x,0.0f)
    }

    private fun getFX4(valueMovePath:ValueMovePath) {
        val x = (widthView * valueMovePath.scale) - widthView
        valueMovePath.path = Path()
        // Diamond through the midpoints of the -x..0 square's sides, closed back to (-x/2, -x).
        valueMovePath.path!!.moveTo(-(x / 2), -x)
        valueMovePath.path!!.lineTo(0.0f,-(x / 2))
        valueMovePath.path!!.lineTo(-(x / 2),0.0f)
        valueMovePath.path!!.lineTo(-x,-(x / 2))
        valueMovePath.path!!.close()
        valueMovePath.endPointF = PointF(-x,-(x / 2))
    }

    private fun getFX5(valueMovePath:ValueMovePath) {
        val x = (widthView * valueMovePath.scale) - widthView
        valueMovePath.path = Path()
        // Diagonal from (-x, -x) to the origin; FX6 below runs the other diagonal.
        valueMovePath.path!!.moveTo(-x, -x)
        valueMovePath.path!!.lineTo(0.0f,0.0f)
        valueMovePath.endPointF = PointF(0.0f,0.0f)
    }

    private fun getFX6(valueMovePath:ValueMovePath) {
        val x = (widthView * valueMovePath.scale) - widthView
        valueMovePath.path = Path()
        valueMovePath.path!!.moveTo(-x, 0.0f)
        valueMovePath.path!!.lineTo(0.0f,-x)
        valueMovePath.endPointF = PointF(0.0f,-x)
    }

    private fun getFX7(valueMovePath:ValueMovePath) {
        val x = (widthView * valueMovePath.scale) - widthView
        valueMovePath.path = Path()
        // Circle centred at (-x/2, -x/2) with radius x/2, so it spans -x..0 on both axes; FX7 to
        // FX9 set no endPointF.
        valueMovePath.path!!.addCircle(-(x / 2.0f), -(x / 2.0f), (x / 2.0f), Path.Direction.CW)
    }

    private fun getFX8(valueMovePath:ValueMovePath) {
        val x = (widthView * valueMovePath.scale) - widthView
        valueMovePath.path = Path()
        valueMovePath.path!!.addCircle(-(x / 2.0f), -(x / 2.0f), (x / 2.0f), Path.Direction.CW)
        // Same circle as FX7, differing only in the ease set here.
        valueMovePath.ease = Ease.BOUNCE_IN
    }

    private fun getFX9(valueMovePath:ValueMovePath) {
        val x = (widthView * valueMovePath.scale) - widthView
        valueMovePath.path = Path()
        valueMovePath.path!!.addCircle(-(x / 2.0f), -(x / 2.0f), (x / 2.0f), Path.Direction.CW)
        // Same circle again, with the BACK_IN_OUT ease.
        valueMovePath.ease = Ease.BACK_IN_OUT
    }

    private fun getFX10(valueMovePath:ValueMovePath) {
        val x = (widthView * valueMovePath.scale) - widthView
        valueMovePath.path = Path()
        valueMovePath.path!!.moveTo(-x, -x)
        valueMovePath.path!!.lineTo(0.0f, -x)
        valueMovePath.path!!.lineTo(0.0f,0.0f)
        valueMovePath.path!!.lineTo(-x,0.0f)
        valueMovePath.path!!.close()
        valueMovePath.endPointF = PointF(-x,0.0f)
        // Same closed square as FX3, with the ELASTIC_OUT ease on top.
        valueMovePath.ease = Ease.ELASTIC_OUT
    }
}
