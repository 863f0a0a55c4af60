/*
 * Drives a scalar animation frame by frame on top of UtilAnim, adding a start delay, pause,
 * looping and reversal. init passes the range, time and ease to utilAnim and resets the counters.
 * waitDelay counts down the delay, and getValue walks utilAnim.list by indexFrame; both spend the
 * same deltaTime in 33-unit frames. At each pass end the loop setting chooses between finishing
 * and wrapping, and the listener is told of loops and of the end.
 */
package g3.camerag.myObject

import android.util.Log
import g3.camerag.ease.Ease
import g3.camerag.myinterface.ObjectUtilAnimListener

class ObjectUtilAnim {
    val tag = "ObjectUtilAnim"

    val utilAnim = UtilAnim()
    var isReverse = false
    var loop = 0
    var objectUtilAnimListener:ObjectUtilAnimListener? = null
    var indexFrame = 0
    var indexLoop = 0
    var deltaTime = 0f
    var isFinish = false
    var isPause = false
    /**
     * The last value handed out; a paused animation keeps returning it.
     */
    var valueResult = 0f
    var totalFrameForDelay = 0f
    var indexFrameDelay = 0
    var startTimeDelay = 0f

    fun init(valueStart: Float, valueEnd: Float, time: Float, ease: Ease, isReverse:Boolean = false, loop: Int = 0 ,startTimeDelay: Float = 0f,objectUtilAnimListener: ObjectUtilAnimListener? = null){
        utilAnim.init(valueStart, valueEnd, time, ease)
        this.isReverse = isReverse
        this.loop = loop
        this.objectUtilAnimListener = objectUtilAnimListener
        isFinish = false
        indexLoop = 0
        deltaTime = 0f
        indexFrame = 0
        this.startTimeDelay = startTimeDelay
        indexFrameDelay = 0
        // The delay is converted to frames; a zero delay sets zero frames. Example:
        // 500 ms gives about 15.15 frames.
        totalFrameForDelay = this.startTimeDelay / 33
        Log.d(tag, "totalFrameForDelay = $totalFrameForDelay")

    }

    /**
     * Returns true while delay frames remain, one per call plus one per whole 33 units of carried
     * time. With totalFrameForDelay 15.15 it returns true until indexFrameDelay reaches 16.
     * deltaTime is shared with getValue, so time left over after the delay carries into the first
     * frames.
     */
    fun waitDelay(deltaTime: Float): Boolean {
        if (indexFrameDelay<totalFrameForDelay){
            while (this.deltaTime > 33f){
                indexFrameDelay += 1
                this.deltaTime -= 33
            }
            indexFrameDelay += 1
            this.deltaTime += deltaTime
            Log.d(tag, "delay = ${(indexFrameDelay*33)}")
            return true
        }else {
            return false
        }
    }

    fun getValue(deltaTime: Float):Float{
        if (isFinish){
            return utilAnim.valueEnd
        }else {
            // The pause returns before the caller's delta is added, so paused time is not counted.
            if (isPause){
                return valueResult
            }
            while (this.deltaTime > 33f) {
                indexFrame += 1
                this.deltaTime -= 33
            }
            if (indexFrame <= 0)
                indexFrame = 0
            if (indexFrame >= utilAnim.list.size){

                if (loop == 0){
                    finished()
                    return utilAnim.valueEnd
                }else if (loop == -1){
                    if (isReverse){
                        utilAnim.list.reverse()
                    }
                    indexFrame = 0
                    indexFrameDelay = 0
                    if (objectUtilAnimListener!=null)
                        objectUtilAnimListener!!.onFinishLoop(this)

                }else {
                    // loop n gives n + 1 passes, and onFinishLoop fires from the second wrap on.
                    indexLoop += 1
                    if (indexLoop > loop){
                        finished()
                        return  utilAnim.valueEnd
                    }else {
                        if (indexLoop-1>0){
                            if (objectUtilAnimListener!=null)
                                objectUtilAnimListener!!.onFinishLoop(this)
                        }


                        if (isReverse){
                            utilAnim.list.reverse()
                        }
                        indexFrame = 0
                        indexFrameDelay = 0

                    }
                }
            }
            // The result is utilAnim.valueEnd minus the stored sample at indexFrame.
            valueResult = utilAnim.valueEnd - (utilAnim.list[indexFrame])
            indexFrame +=1
            this.deltaTime += deltaTime
            return valueResult
        }

    }

    private fun finished(){
        isFinish = true
        if (objectUtilAnimListener!=null)
            objectUtilAnimListener!!.onFinished(this)
    }

    /**
     * Unlike reStart, this also clears isFinish and indexLoop, so a finished animation plays again
     * with its loop count restored. Neither method restores the order of a reversed list.
     */
    fun resetForSave(){
        indexFrame = 0
        deltaTime = 0f
        isFinish = false
        indexLoop = 0
        indexFrameDelay = 0
    }
    fun reStart(){
        indexFrame = 0
        deltaTime = 0f
        indexFrameDelay = 0
    }
}
