/*
 * Samples positions along an android Path into listPointF, one point per 33-unit frame, and then
 * plays them back frame by frame. initListPosition must run after path, timeMove, ease and
 * positionFollowBy are set. The ease either moves where each frame lands on the path (POSITION) or
 * changes each frame's step length. getValue walks the list using indexFrame and the time left
 * over in deltaTime, handles loops and reversal, and notifies the listener when a loop wraps and
 * when playback finishes.
 */
package g3.camerag.myObject

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.util.Log
import g3.camerag.ease.Ease
import g3.camerag.ease.EasingInterpolator
import g3.camerag.enum_.TypeFollowEase
import g3.camerag.myinterface.ValueMovePathListener

class ValueMovePath {
    var onMovePath = OnMovePath()
    @Volatile
    var listPointF = ArrayList<PointF>()
    var endPointF = PointF(0f, 0f)
    var timeMove = 0f
    var ease = Ease.LINEAR
    var path: Path? = null
    var deltaTime = 0f
    var scale = 1f
    var loop = 0
    var indexLoop = 0
    var isStartUpdate = false
    var easingInterpolator = EasingInterpolator(Ease.LINEAR)
    var indexFrame = 0
    var isFinish = false
    var isReverse = false
    /**
     * isReverse already compiles to a setter named setReverse. This delegating property therefore
     * needs a different JVM name to avoid a signature clash.
     */
    @set:JvmName("setReverseValue")
    var reverse by this::isReverse
    var matrix: Matrix? = null
    var positionFollowBy = TypeFollowEase.POSITION
    var valueMovePathListener: ValueMovePathListener? = null
    fun initListPosition() {


        val mPathMeasure = PathMeasure(path, false)
        //得到路径总长度
        val length = mPathMeasure.length
        val speed = length / timeMove
        Log.d(TAG, "speed = $speed")
        Log.d(TAG, "timeMove = $timeMove")
        val temp = FloatArray(2)
        var deltaTime = 0f
        easingInterpolator = EasingInterpolator(ease)
        listPointF.clear()
        // For example, a path of length 330 with timeMove 330 gives speed 1, so samples fall at 0,
        // 33 ... 297, which makes 10 points. This count becomes max for the eased passes below,
        // and a zero-length path leaves the list empty.
        while (deltaTime < length) {
            //获取相应路径长度的坐标点,传入距离与数组，得到该处的坐标与正切值
            mPathMeasure.getPosTan(deltaTime, temp, null)
            deltaTime += 33 * speed
            listPointF.add(PointF(temp[0], temp[1]))
        }
        val max = listPointF.size
        // Overwrites the points in place, so the frame count stays the same.
        if (positionFollowBy == TypeFollowEase.POSITION) {
            if (max > 0) {
                for (i in 0 until max) {

                    // distance is the eased path distance reached at frame i, which equals
                    // i * 33 * speed under linear ease; the point is sampled there on the path.
                    val distance =
                        easingInterpolator.getInterpolation((i.toFloat()) / max) * max * speed * 33

                    mPathMeasure.getPosTan(distance, temp, null)
                    listPointF[i] = PointF(temp[0], temp[1])
                }
            }
        } else {
            val listSpeed = ArrayList<Float>()
            if (max > 0) {
                for (i in 0 until max) {

                    // This is the eased progress gained during frame i, scaled to max * speed.
                    // Under linear ease it equals speed. Across all frames the steps add up to max
                    // * 33 * speed, which reaches the end of the path.
                    val newSpeed =
                        (easingInterpolator.getInterpolation((i.toFloat() + 1) / max) * max * speed
                                - easingInterpolator.getInterpolation((i.toFloat()) / max) * max * speed)
                    Log.d(TAG, "newSpeed = $newSpeed")
                    listSpeed.add(newSpeed)
                }
            }


            // Rebuilds the list from the eased steps. It stops at whichever comes first: the end
            // of the path or the last step.
            listPointF.clear()
            var indexSpeed=0
            var DELTATIME =0f
            while (DELTATIME < length&&indexSpeed<listSpeed.size) {
                //获取相应路径长度的坐标点,传入距离与数组，得到该处的坐标与正切值
                mPathMeasure.getPosTan(DELTATIME, temp, null)
                DELTATIME += (listSpeed[indexSpeed] * 33)
                indexSpeed++
                listPointF.add(PointF(temp[0], temp[1]))
                Log.d(TAG, "Point = " + listPointF[listPointF.size - 1])
            }
            Log.d(TAG, "listPointF = ${listPointF.size}")

        }


    }

    /**
     * Time passed in on one call is only used on the next call. With ticks of 50, the calls return
     * frames 0, 2 and 5, because the extra 33-unit chunks are skipped.
     */
    fun getValue(deltaTimeAdd: Float): PointF {
        if (isFinish) {
            return endPointF
        }
        while (deltaTime > 33) {
            indexFrame++
            deltaTime -= 33
        }
        if (indexFrame <= 0) {
            indexFrame = 0
        }
        // When loop is 0 playback finishes, and -1 repeats forever. A positive loop wraps until
        // indexLoop exceeds it, and isReverse flips the list at each wrap.
        if (indexFrame >= listPointF.size) {
            if (loop == 0) {
                finished()
                return endPointF
            } else if (loop == -1) {

                if (isReverse) {
                    listPointF.reverse()
                }
                indexFrame = 0
                valueMovePathListener?.OnFinishLoop(this)
            } else {
                indexLoop++
                if(indexLoop > loop){
                    finished()
                return endPointF
                }
                // The first wrap does not notify the listener; notifications start from the second
                // wrap.
                if (indexLoop - 1 > 0)
                    valueMovePathListener?.OnFinishLoop(this)
                if (isReverse) {
                    listPointF.reverse()
                }
                indexFrame = 0
                // On the wrap tick the end point is returned instead of a path point.
                return endPointF
            }
        }
        val reData = listPointF[indexFrame]
        indexFrame++
        deltaTime += deltaTimeAdd
        return reData
    }

    private fun finished() {
        isFinish = true
        valueMovePathListener?.OnFinished(this)
    }

    companion object {
        const val TAG = "ValueMovePath"
    }

    /**
     * Also clears isFinish and indexLoop, so a finished path can be played again.
     */
    fun resetForSave() {
        indexFrame = 0
        deltaTime = 0f
        isFinish = false
        indexLoop = 0
    }

    /**
     * Only rewinds the frame. If isFinish is already set, getValue keeps returning endPointF.
     */
    fun reStart() {
        indexFrame = 0
        deltaTime = 0f
    }

    /**
     * The copy gets its own list and endPointF but shares path, matrix, onMovePath,
     * easingInterpolator and the PointF objects. deltaTime, positionFollowBy and the listener keep
     * their default values in the copy.
     */
    fun clone(): ValueMovePath {
        val valueMove2 = ValueMovePath()
        valueMove2.listPointF = ArrayList(listPointF)

        valueMove2.matrix = matrix
        valueMove2.endPointF = PointF(endPointF.x, endPointF.y)
        valueMove2.timeMove = timeMove
        valueMove2.ease = ease

        valueMove2.path = path
        valueMove2.scale = scale
        valueMove2.loop = loop
        valueMove2.indexLoop = indexLoop
        valueMove2.isStartUpdate = isStartUpdate
        valueMove2.onMovePath = onMovePath
        valueMove2.easingInterpolator = easingInterpolator
        valueMove2.indexFrame = indexFrame
        valueMove2.isFinish = isFinish
        valueMove2.isReverse = isReverse
        return valueMove2
    }

}
