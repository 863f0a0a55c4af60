/*
 * Animates one bitmap with a repeating back-and-forth wobble in position, scale and rotation, and
 * lets a one-finger drag shift it. The setters turn a full swing and a time into a per-step speed
 * (swing / time * 33) and a half-swing bound. The private step routine walks each offset toward
 * one bound, clamps it there, flips direction and heads for the other bound. draw banks the game
 * thread's elapsed time, runs that step once per 33 ms, rebuilding the matrix each time, then
 * paints with the latest matrix. onTouch only updates the drag offset, which the next step folds
 * into the translation.
 */
package g3.camerag.shaking

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.util.Log
import android.view.MotionEvent
import android.view.View
import g3.camerag.customView.CustomInitZoom
import g3.camerag.customView.GameThread

/**
 * Constructor arguments shadow the same-named properties; the first init block copies them in.
 */
class ItemShaking(bitmap: Bitmap?, pXCurrent: Int, pYCurrent: Int) : CustomInitZoom() {

    val tag = "ItemShaking"
    @Volatile
    var bitmap: Bitmap? = null

    var pXCurrent = 0
    var pYCurrent = 0
    /**
     * Base scale factor for X; stepping adds the X wobble offset and the shared scale from
     * putScale to it.
     */
    var scaleX = 1f
    var scaleY = 1f
    /**
     * Extra factor added to both axes, set by putScale; 0 leaves the size unchanged.
     */
    var scale = 0f
    /**
     * Fixed rotation in degrees, added on top of the rotating wobble.
     */
    var rotate = 0f
    /**
     * When true, setting the scale time on one axis copies it to the other.
     */
    var isMergeScaleXY = false
    /**
     * When true, setting the move distance or time on one axis copies it to the other.
     */
    var isMergeMoveXY = false

    /**
     * Move
     */

    var distanceX = 0f
    /**
     * Half of the full swing; the X offset oscillates between -halfDistanceX and +halfDistanceX.
     */
    var halfDistanceX = 0f
    var timeX = 0f
    /**
     * Offset change per 33 ms step, computed as distance / time * 33.
     */
    var speedPerFramesX = 0f
    var distanceCurrentX = 0f
    /**
     * False while the offset grows toward the upper bound, true while it falls toward the lower
     * one.
     */
    var isSwapMoveX = false
    var distanceY = 0f
    var halfDistanceY = 0f
    var timeY = 0f
    var speedPerFramesY = 0f
    var distanceCurrentY = 0f
    var isSwapMoveY = false

    /**
     * Scale
     */

    var scaleDistanceX = 0f
    var halfScaleDistanceX = 0f
    var timeScaleX = 0f
    var speedPerFramesScaleX = 0f
    var scaleCurrentX = 0f
    var isSwapScaleX = false
    var scaleDistanceY = 0f
    var halfScaleDistanceY = 0f
    var timeScaleY = 0f
    var speedPerFramesScaleY = 0f
    var scaleCurrentY = 0f
    var isSwapScaleY = false

    /**
     * Degree
     */

    var degreeStart = 0f
    var degreeEnd = 0f
    var degreeDistance = 0f
    var halfDegreeDistance = 0f
    var degreeTime = 0f
    var degreeSpeedPerFrame = 0f
    var degreeCurrent = 0f
    var isSwapDegree = false

    /**
     * Properties initialise in declaration order, so this block runs before the touch points and
     * matrix below exist. Default move is a 2 px swing over 60, giving a speed of 2/60*33 = 1.1
     * per step, so the offset goes 0, 1 (clamped from 1.1), -0.1, -1 (clamped from -1.2), and so
     * on. Scale and rotation swings start at 0, so they stay still until set.
     */
    init {
        this.bitmap = bitmap
        this.pXCurrent = pXCurrent
        this.pYCurrent = pYCurrent
        distanceX = 2f
        halfDistanceX = distanceX/2
        timeX = 60f
        speedPerFramesX = (distanceX / timeX)* 33
        distanceY = 2f
        halfDistanceY = distanceY/2
        timeY = 60f
        speedPerFramesY = (distanceY / timeY)* 33
        scaleDistanceX = 0f
        halfScaleDistanceX = scaleDistanceX/2
        timeScaleX = 200f
        speedPerFramesScaleX = (scaleDistanceX / timeScaleX)* 33
        scaleDistanceY = 0f
        halfScaleDistanceY = scaleDistanceY/2
        timeScaleY = 200f
        speedPerFramesScaleY = (scaleDistanceY / timeScaleY)* 33
        degreeDistance = degreeEnd - degreeStart
        degreeTime = 200f
        degreeSpeedPerFrame = (degreeDistance / degreeTime)* 33

        Log.d(tag, "speedX = $speedPerFramesX")
        Log.d(tag, "speedY = $speedPerFramesY")
    }

    private var pointTouchMove: PointF = PointF(0f, 0f)
    private var pointTouchMoveOld: PointF = PointF(0f, 0f)

    var matrixBitmap: Matrix? = null

    init {
        // A draw that steps nothing paints with this matrix, so it starts at the piece's place.
        matrixBitmap = Matrix().apply { setTranslate(pXCurrent.toFloat(), pYCurrent.toFloat()) }
    }

    /**
     * Milliseconds banked from GameThread.deltaTime but not yet spent on 33 ms steps.
     */
    var deltaTime = 0.0

    fun draw(canvas: Canvas, paint: Paint) {
        deltaTime += GameThread.deltaTime
        // advance the animation in fixed 33 ms steps, then paint once with the last step's matrix
        while (deltaTime > 33.0) {
            stepWithDeltaTime()
            // Leftover time carries over: 50 ms banked gives one step and keeps 17, 100 ms gives
            // three steps and keeps 1, and under 33 ms redraws the old matrix.
            deltaTime -= 33.0
        }
        // Read the volatile bitmap once so the null check and the draw use the same reference.
        val b = bitmap
        if (b != null) {
            canvas.drawBitmap(b, matrixBitmap!!, paint)
        }
    }

    /**
     * Rebuilds matrixBitmap from scratch. setTranslate wipes the previous step's transform, then
     * scale and rotation are post-applied about the bitmap's centre at its new position, so the
     * wobble grows and turns in place instead of swinging around the canvas origin.
     */
    private fun stepWithDeltaTime() {
        if (!isSwapMoveX) {
            distanceCurrentX += speedPerFramesX
            // Overshoot is clamped to the bound and the direction flips; with a speed of 0 the
            // offset never moves.
            if (distanceCurrentX > halfDistanceX) {
                distanceCurrentX = halfDistanceX
                isSwapMoveX = true
            }
        } else {
            distanceCurrentX -= speedPerFramesX
            if (distanceCurrentX < -halfDistanceX) {
                distanceCurrentX = -halfDistanceX
                isSwapMoveX = false
            }
        }
        if (!isSwapMoveY) {
            distanceCurrentY += speedPerFramesY
            if (distanceCurrentY > halfDistanceY) {
                distanceCurrentY = halfDistanceY
                isSwapMoveY = true
            }
        } else {
            distanceCurrentY -= speedPerFramesY
            if (distanceCurrentY < -halfDistanceY) {
                distanceCurrentY = -halfDistanceY
                isSwapMoveY = false
            }
        }

        // Translation is start position plus wobble plus drag offset, so a drag shows only after
        // the next step.
        val m: Float = pXCurrent + distanceCurrentX + pointTouchMove.x
        val n: Float = pYCurrent + distanceCurrentY + pointTouchMove.y
        matrixBitmap!!.setTranslate(m, n)

        if (!isSwapScaleX) {
            scaleCurrentX += speedPerFramesScaleX
            if (scaleCurrentX > halfScaleDistanceX) {
                scaleCurrentX = halfScaleDistanceX
                isSwapScaleX = true
            }
        } else {
            scaleCurrentX -= speedPerFramesScaleX
            if (scaleCurrentX < -halfScaleDistanceX) {
                scaleCurrentX = -halfScaleDistanceX
                isSwapScaleX = false
            }
        }

        if (!isSwapScaleY) {
            scaleCurrentY += speedPerFramesScaleY
            if (scaleCurrentY > halfScaleDistanceY) {
                scaleCurrentY = halfScaleDistanceY
                isSwapScaleY = true
            }
        } else {
            scaleCurrentY -= speedPerFramesScaleY
            if (scaleCurrentY < -halfScaleDistanceY) {
                scaleCurrentY = -halfScaleDistanceY
                isSwapScaleY = false
            }
        }

        // These locals shadow the scaleX/scaleY properties; this. picks the base factors.
        val scaleX: Float = this.scaleX + scaleCurrentX + scale
        val scaleY: Float = this.scaleY + scaleCurrentY + scale

        // Centre of the bitmap at its translated position; with no bitmap it falls back to the
        // top-left corner.
        val x = m + (bitmap?.width ?: 0) / 2f
        val y = n + (bitmap?.height ?: 0) / 2f

        matrixBitmap!!.postScale(scaleX, scaleY, x, y)

        if (!isSwapDegree) {
            degreeCurrent += degreeSpeedPerFrame
            if (degreeCurrent > degreeEnd) {
                degreeCurrent = degreeEnd
                isSwapDegree = true
            }
        } else {
            degreeCurrent -= degreeSpeedPerFrame
            if (degreeCurrent < degreeStart) {
                degreeCurrent = degreeStart
                isSwapDegree = false
            }
        }

        // Fixed rotate plus the current wobble angle, applied after scaling about the same centre.
        val degree = 0f + rotate + degreeCurrent
        matrixBitmap!!.postRotate(degree, x, y)
    }

    /**
     * With merging on, the Y setter also runs and re-applies the same value to X, so both axes
     * share the distance and restart from offset 0.
     */
    fun putDistanceX(distance: Float) {
        this.putDistanceXXX(distance)
        if (isMergeMoveXY) {
            this.putDistanceY(distance)
        }
    }

    /**
     * A zero distance zeroes the bound and the speed. Each call restarts the X offset at 0 but
     * leaves isSwapMoveX as it was.
     */
    private fun putDistanceXXX(distance: Float) {
        distanceX = distance
        if (distance == 0f) {
            halfDistanceX = 0f
            speedPerFramesX = 0f
        } else {
            halfDistanceX = distanceX/2
            speedPerFramesX = (distanceX / timeX) * 33
        }
        distanceCurrentX = 0f
    }

    fun putTimeX(time: Float) {
        this.putTimeXXX(time)
        if (isMergeMoveXY) {
            this.putTimeY(time)
        }
    }

    /**
     * Time 0 gives speed 0 instead of dividing by zero, and halfDistanceX is unchanged, so only
     * the speed changes. Example: distance 2 and time 30 give 2/30*33 = 2.2 per step.
     */
    fun putTimeXXX(time: Float) {
        timeX = time
        if (time == 0f) {
            speedPerFramesX = 0f
        } else {
            speedPerFramesX = (distanceX / timeX) * 33
        }
        distanceCurrentX = 0f
    }

    fun putDistanceY(distance: Float) {
        this.putDistanceYYY(distance)
        if (isMergeMoveXY) {
            this.putDistanceXXX(distance)
        }
    }

    fun putDistanceYYY(distance: Float) {
        distanceY = distance
        if (distance == 0f) {
            halfDistanceY = 0f
            speedPerFramesY = 0f
        } else {
            halfDistanceY = distanceY/2
            speedPerFramesY = (distanceY / timeY)* 33
        }
        distanceCurrentY = 0f
    }

    fun putTimeY(time: Float) {
        this.putTimeYYY(time)
        if (isMergeMoveXY) {
            this.putTimeXXX(time)
        }
    }

    fun putTimeYYY(time: Float) {
        timeY = time
        if (time == 0f) {
            speedPerFramesY = 0f
        } else {
            speedPerFramesY = (distanceY / timeY)* 33
        }
        distanceCurrentY = 0f
    }

    /**
     * Sets the X scale swing without looking at isMergeScaleXY. Example: 0.2 over the default time
     * of 200 gives a bound of 0.1 and a speed of 0.2/200*33 = 0.033 per step.
     */
    fun putScaleX(distance: Float) {
        scaleDistanceX = distance
        if (distance == 0f) {
            halfScaleDistanceX = 0f
            speedPerFramesScaleX = 0f
        } else {
            halfScaleDistanceX = scaleDistanceX/2
            speedPerFramesScaleX = (scaleDistanceX / timeScaleX)* 33
        }
        scaleCurrentX = 0f
    }

    fun putScaleY(distance: Float) {
        scaleDistanceY = distance
        if (distance == 0f) {
            halfScaleDistanceY = 0f
            speedPerFramesScaleY = 0f
        } else {
            halfScaleDistanceY = scaleDistanceY/2
            speedPerFramesScaleY = (scaleDistanceY / timeScaleY)* 33
        }
        scaleCurrentY = 0f
    }

    fun putTimeScaleX(time: Float) {
        this.putTimeScaleXXX(time)
        if (isMergeScaleXY) {
            this.putTimeScaleYYY(time)
        }
    }

    /**
     * Also recomputes halfScaleDistanceX; time 0 zeroes both bound and speed, freezing the X scale
     * wobble at 0.
     */
    fun putTimeScaleXXX(time: Float) {
        timeScaleX = time
        if (time == 0f) {
            halfScaleDistanceX = 0f
            speedPerFramesScaleX = 0f
        } else {
            halfScaleDistanceX = scaleDistanceX/2
            speedPerFramesScaleX = (scaleDistanceX / timeScaleX)* 33
        }
        scaleCurrentX = 0f
    }

    fun putTimeScaleY(time: Float) {
        this.putTimeScaleYYY(time)
        if (isMergeScaleXY) {
            this.putTimeScaleXXX(time)
        }
    }

    fun putTimeScaleYYY(time: Float) {
        timeScaleY = time
        if (time == 0f) {
            halfScaleDistanceY = 0f
            speedPerFramesScaleY = 0f
        } else {
            halfScaleDistanceY = scaleDistanceY/2
            speedPerFramesScaleY = (scaleDistanceY / timeScaleY)* 33
        }
        scaleCurrentY = 0f
    }

    /**
     * Centres the swing on 0. Degree 20 gives bounds of -10 and 10, and with the default time of
     * 200 a speed of 20/200*33 = 3.3 per step. Zero keeps the old bounds but stops the motion at
     * 0.
     */
    fun putDegree(degree: Float) {
        if (degree == 0f) {
            halfDegreeDistance = 0f
            degreeSpeedPerFrame = 0f
        } else {
            degreeStart = -degree/2
            degreeEnd = degree/2
            degreeDistance = degreeEnd - degreeStart
            degreeSpeedPerFrame = (degreeDistance / degreeTime)* 33
        }
        degreeCurrent = 0f
    }

    /**
     * A non-zero time reuses the last degreeDistance, so a time set before putDegree still applies
     * when putDegree computes its speed. Zero keeps degreeTime but halts the rotation.
     */
    fun putTimeRotate(time: Float) {
        if (time == 0f) {
            halfDegreeDistance = 0f
            degreeSpeedPerFrame = 0f
        } else {
            degreeTime = time
            degreeSpeedPerFrame = (degreeDistance / degreeTime)* 33
        }
        degreeCurrent = 0f
    }

    /**
     * Maps the input so 50 gives 0 (no change), 100 gives 1 (double size with base 1) and 0 gives
     * -1 (factor 0).
     */
    fun putScale(scale: Float) {
        this.scale = scale /50 - 1
    }

    fun putRotate(rotate: Float) {
        this.rotate = rotate
    }

    fun putMergeScaleXY(isMerge: Boolean) {
        this.isMergeScaleXY = isMerge
    }

    fun putMergeMoveXY(isMerge: Boolean) {
        this.isMergeMoveXY = isMerge
    }

    /**
     * Returns every animation value to the construction defaults, and also clears the merge flags,
     * the drag offset and the banked time. The bitmap and pXCurrent/pYCurrent are kept.
     */
    fun reset() {
        scale = 0f
        scaleX = 1f
        scaleY = 1f
        rotate = 0f
        isMergeMoveXY = false
        isMergeScaleXY = false
        distanceX = 2f
        halfDistanceX = distanceX/2
        timeX = 60f
        speedPerFramesX = (distanceX / timeX)* 33
        distanceCurrentX = 0f
        isSwapMoveX = false
        distanceY = 2f
        halfDistanceY = distanceY/2
        timeY = 60f
        speedPerFramesY = (distanceY / timeY)* 33
        distanceCurrentY = 0f
        isSwapMoveY = false
        scaleDistanceX = 0f
        halfScaleDistanceX = scaleDistanceX/2
        timeScaleX = 200f
        speedPerFramesScaleX = (scaleDistanceX / timeScaleX)* 33
        scaleCurrentX = 0f
        isSwapScaleX = false
        scaleDistanceY = 0f
        halfScaleDistanceY = scaleDistanceY/2
        timeScaleY = 200f
        speedPerFramesScaleY = (scaleDistanceY / timeScaleY)* 33
        scaleCurrentY = 0f
        isSwapScaleY = false
        degreeStart = 0f
        degreeEnd = 0f
        degreeDistance = degreeEnd - degreeStart
        halfDegreeDistance = degreeDistance/2
        degreeTime = 200f
        degreeSpeedPerFrame = (degreeDistance / degreeTime)* 33
        degreeCurrent = 0f
        isSwapDegree = false

        pointTouchMove = PointF(0f, 0f)
        deltaTime = 0.0
    }


    /**
     * event!! throws on a null event; start, mode, scaleOffset, oldDist, mid and the mode
     * constants are not declared in this class.
     */
    fun onTouch(v: View?, event: MotionEvent?) {
        Log.d(tag, "onTouch")
        when (event!!.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Indexed assignment calls PointF.set(x, y), storing the press point.
                start[event.x] = event.y
                scaleOffset = 0f
                mode = DRAG
                // Snapshot of the offset so far, so a new drag continues from where the previous
                // one left the bitmap.
                pointTouchMoveOld = PointF(pointTouchMove.x, pointTouchMove.y)
            }
            MotionEvent.ACTION_MOVE -> {
                if (mode == DRAG) {
                    // Offset is the movement since the press plus the snapshot. Example: snapshot
                    // 30, press at 100 and finger at 140 give 70.
                    pointTouchMove.x = event.x - start.x + pointTouchMoveOld.x
                    pointTouchMove.y = event.y - start.y + pointTouchMoveOld.y
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {

                // A second finger more than 10 apart switches mode to ZOOM, which stops the drag
                // branch; nothing here changes scale in that mode.
                oldDist = spacing(event)
                Log.d(tag, "oldDist=$oldDist")
                if (oldDist > 10f) {
                    midPoint(mid, event)
                    mode = ZOOM
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                mode = NONE
                // Only the snapshot is cleared; pointTouchMove keeps the dragged offset, and the
                // next press snapshots it again.
                pointTouchMoveOld = PointF(0f, 0f)
            }
        }
    }


}
