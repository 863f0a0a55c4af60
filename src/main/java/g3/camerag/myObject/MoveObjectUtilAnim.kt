/*
 * Precomputes eased positions along an Android Path, one sample per 33 ms frame, then hands them
 * out frame by frame with looping and reversal. init stores the inputs, builds the
 * EasingInterpolator and calls calculate, which fills list. getValue then walks list by indexFrame
 * and uses the carried deltaTime to skip frames when calls come late. At each pass end, the loop
 * setting decides whether to finish or wrap, and the listener hears of repeated loops and of the
 * end. list is filled only through init, so init must run before getValue.
 */
package g3.camerag.myObject

import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import g3.camerag.ease.Ease
import g3.camerag.ease.EasingInterpolator
import g3.camerag.myinterface.OnMoveObjectUtilAnim
import kotlin.math.roundToInt

class MoveObjectUtilAnim {
    var path  = Path()
    var pointStart = PointF(0f,0f)
    var pointEnd = PointF(0f, 0f)
    private var ease = Ease.LINEAR
    private var time = 0f
    /**
     * When true, the sample list is reversed in place at each wrap, so passes alternate between
     * backward and forward.
     */
    var isReverse = false
    /**
     * 0 plays one pass and finishes, and -1 repeats forever. A positive n plays n + 1 passes,
     * because the end comes only once indexLoop exceeds n.
     */
    var loop = 0
    private var easingInterpolator: EasingInterpolator? = null
    var list = ArrayList<PointF>()
    var onObjectUtilAnim:OnMoveObjectUtilAnim? = null
    var indexFrame = 0
    var indexLoop = 0
    var deltaTime = 0f
    var isFinish = false
    var totalFrame = 0

    fun init(pointStart: PointF, pointEnd: PointF, path:Path, time: Float, ease: Ease, isReverse:Boolean, loop: Int ,onObjectUtilAnim: OnMoveObjectUtilAnim?){
        this.pointStart = pointStart
        this.pointEnd = pointEnd
        this.path = path
        this.time = time
        this.ease = ease
        this.isReverse = isReverse
        this.loop = loop
        this.onObjectUtilAnim = onObjectUtilAnim
        easingInterpolator = EasingInterpolator(ease)
        indexFrame = 0
        calculate()
    }



    /**
     * pathLength cancels out, so totalFrame is round(time / 33). For example, time 1000 gives
     * stepLength = pathLength * 0.033 and 30 frames. If the ease starts at 0, sample k lies at
     * distance ease(k/30) * 30 * stepLength, so the samples span about 99% of the path. A
     * zero-length path returns before list or totalFrame change.
     */
    private fun calculate() {
        val pathMeasure = PathMeasure(path, false)
        val pathLength = pathMeasure.length
        if (pathLength == 0f) return
        // distance covered in one 33 ms frame
        val stepLength = (pathLength / time) * 33
        var distanceTravelled = 0f
        val position = FloatArray(2)
        totalFrame = ((pathLength / stepLength).roundToInt())
        list.clear()
        if (totalFrame > 0) {
            var step = 0
            do {
                val x = easingInterpolator!!.getInterpolation((step).toFloat()/totalFrame.toFloat()) * totalFrame * stepLength
                val px = easingInterpolator!!.getInterpolation((step + 1).toFloat()/totalFrame.toFloat()) * totalFrame * stepLength
                val proportion = px - x
                pathMeasure.getPosTan(distanceTravelled, position, null)
                distanceTravelled += proportion
                list.add(PointF(position[0], position[1]))
                step++
            }
            while (step < totalFrame)

        }

    }
    /**
     * Example with deltaTime 50 on every call: the first call returns list[0] and stores 50. The
     * second turns 50 into one skipped frame and returns list[2]. The third turns 67 into two
     * skipped frames and returns list[5]. A finished animation returns pointEnd itself; other
     * calls return a new PointF.
     */
    fun getValue(deltaTime: Float): PointF {
        if (isFinish){
            return pointEnd
        }else {
            while (this.deltaTime > 33f) {
                indexFrame += 1
                this.deltaTime -= 33
            }
            if (indexFrame <= 0)
                indexFrame = 0
            if (indexFrame >= list.size){

                if (loop == 0){
                    finished()
                    return pointEnd
                }else if (loop == -1){
                    if (isReverse){
                        list.reverse()
                    }
                    indexFrame = 0
                }else {
                    indexLoop += 1
                    if (indexLoop > loop){
                        finished()
                        return  pointEnd
                    }else {
                        // The listener is told only from the second wrap on, so with loop = 1
                        // OnFinishLoop never fires.
                        if (indexLoop-1>0){
                            if (onObjectUtilAnim != null)
                                onObjectUtilAnim!!.OnFinishLoop(this)
                        }
                        if (isReverse){
                            list.reverse()
                        }
                        indexFrame = 0
                    }
                }
            }
            val value = list[indexFrame]
            indexFrame +=1
            this.deltaTime += deltaTime
            return PointF(value.x,value.y)
        }

    }

    fun finished(){
        isFinish = true
        if (onObjectUtilAnim != null)
            onObjectUtilAnim!!.OnFinished(this)
    }

    fun reStart(){
        indexLoop = 0
        indexFrame = 0
        deltaTime = 0f
        isFinish = false

    }
}
