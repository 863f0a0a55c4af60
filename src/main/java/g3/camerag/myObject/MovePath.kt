/*
 * Turns a ValueMovePath into per-frame scale-and-translate updates of its matrix along the path.
 * init swaps in the new value and marks it finished while getAllListPoint samples the path and
 * retimes the samples through the ease; the flag is cleared once the list is ready. update, driven
 * by GameThread.deltaTime, applies the current sample, advances indexFrame, handles loop ends and
 * reports through onMovePath. init and update are synchronized on the same instance, so update
 * cannot run while the list is being rebuilt.
 */
package g3.camerag.myObject

import android.graphics.Matrix
import android.graphics.PathMeasure
import android.graphics.PointF
import android.util.Log
import g3.camerag.customView.GameThread
import g3.camerag.ease.EasingInterpolator
import kotlin.jvm.Synchronized
import kotlin.jvm.Volatile

class MovePath {
    private val tag = "MovePath"
    @Volatile
    private var  valueMovePath = ValueMovePath()
    @Synchronized
    fun init(valueMovePath: ValueMovePath){
        this.valueMovePath = valueMovePath
        this.valueMovePath.isFinish = true
        this.valueMovePath.easingInterpolator = EasingInterpolator(valueMovePath.ease)
        getAllListPoint()
    }
    @Synchronized
    private fun getAllListPoint() {
        val path = PathMeasure(valueMovePath.path, false)
        val length = path.length
        val velocity = length / (valueMovePath.timeMove )
        val stepLength =  (velocity) * 33
        var distanceTravelled = 0f
        var step = 0
        val position = FloatArray(2)
        var x : Float
        valueMovePath.listPointF.clear()
        // This first pass samples at equal distances and stops at the path end or after timeMove
        // samples. Only its count matters, because the second pass overwrites every point.
        while (distanceTravelled<length&&step<valueMovePath.timeMove){
            path.getPosTan(distanceTravelled, position, null)
            step++
            distanceTravelled += stepLength
            valueMovePath.listPointF.add(PointF(position[0], position[1]))
            Log.d(tag, "getAllListPoint")
        }
        if (valueMovePath.listPointF.size > 0){
            step = 0
            do {
                // The ease is applied by retiming each sample: the eased step gives the distance
                // along the path at which the point is taken.
                x = (valueMovePath.easingInterpolator!!.getInterpolation((step).toFloat()/valueMovePath.listPointF.size.toFloat()) * valueMovePath.listPointF.size * 1f)

                // With 30 samples and a linear ease, step 12 gives x = 12 and distance 12 *
                // stepLength, the same as the first pass; other eases bunch or spread the points.
                path.getPosTan(x * stepLength, position, null)
                valueMovePath.listPointF[step] = PointF(position[0], position[1])
                step++

            }
            while (step < valueMovePath.listPointF.size)
        }
        // countDeltaTime restarts so that time left over from the previous path does not skip
        // frames of the new one.
        countDeltaTime = 0f
        valueMovePath.isFinish = false
    }
    /**
     * setScale resets the matrix before postTranslate, so it holds only the scale and the current
     * point. matrix!! throws unless ValueMovePath carries a matrix. indexFrame moves one frame per
     * call plus one per whole 33 units of accumulated delta.
     */
    @Synchronized
    fun update(){
        if (valueMovePath.isFinish){
            return
        }else {
            if (!valueMovePath.isStartUpdate){
                valueMovePath.isStartUpdate = true
                valueMovePath.onMovePath.OnStart(this)
            }
            if (valueMovePath.indexFrame < valueMovePath.listPointF.size){
                val getPoint = valueMovePath.listPointF[valueMovePath.indexFrame]
                valueMovePath.matrix!!.setScale(valueMovePath.scale, valueMovePath.scale)
                valueMovePath.matrix!!.postTranslate(getPoint.x, getPoint.y)
            }
            countDeltaTime += GameThread.deltaTime.toFloat()
            while (countDeltaTime>33f){
                valueMovePath.indexFrame += 1
                countDeltaTime -= 33
            }
            valueMovePath.indexFrame += 1
            // An empty list reaches this on the first update, so with loop 0 it finishes at once.
            // With loop -1 the wrap returns before OnUpdate.
            if (valueMovePath.indexFrame >= valueMovePath.listPointF.size){
                if (valueMovePath.loop == 0){
                    finish()
                    return
                }else if (valueMovePath.loop == -1){
                    if (valueMovePath.isReverse){
                        valueMovePath.listPointF.reverse()
                    }
                    valueMovePath.indexFrame = 0
                    return
                }else {
                    valueMovePath.indexLoop += 1
                    if (valueMovePath.indexLoop> valueMovePath.loop){
                        finish()
                        return
                    }else {
                        // OnFinishLoop receives the number of the loop just ended, starting from
                        // the second wrap.
                        if (valueMovePath.indexLoop-1 >0) {
                            valueMovePath.onMovePath.OnFinishLoop(this, valueMovePath.indexLoop - 1)
                        }
                        if (valueMovePath.isReverse){
                            valueMovePath.listPointF.reverse()
                        }
                        valueMovePath.indexFrame = 0
                    }
                }
            }
            valueMovePath.onMovePath.OnUpdate(this)
        }
    }
    /**
     * Delta time not yet spent as whole 33-unit frames.
     */
    private var countDeltaTime = 0f
    /**
     * Places the matrix at endPointF with scale 1, whatever valueMovePath.scale is; isFinish makes
     * later update calls return at once.
     */
    private fun finish(){
        valueMovePath.isFinish = true
        valueMovePath.matrix!!.setScale(1f, 1f)
        valueMovePath.matrix!!.postTranslate(valueMovePath.endPointF.x, valueMovePath.endPointF.y)
        valueMovePath.onMovePath.OnFinish(this)
    }
}
