/*
 * Cuts the masked part of the original image into square tiles and animates each tile as a
 * particle that flies outward from a central point while fading out, or in OUT_IN mode flies back
 * in while fading in. setMask builds the tiles, setMaskShape gives each tile its silhouette, and
 * draw is called per frame to move and paint every stepDraw-th particle. Mode, speed, scale and
 * density sit in the companion and are shared by every controller and particle. updateCentralPoint
 * recomputes paths on a coroutine, flagging each particle with isUpdate so move skips it
 * meanwhile. init must supply the canvas before setMask, and bitmapDraw exists only once
 * setMaskShape has run.
 */
package g3.camerag.dispersion

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import g3.camerag.activity.MainEditorActivity
import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myObject.TimeDelayUtilAnim
import g3.camerag.sky.FindHorizon
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.absoluteValue
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.random.Random

class ControllerDispersion {
    companion object {
        const val IN_OUT = 0
        const val OUT_IN = 1

        const val MaxScaleDispersion = 200
        const val MaxDensityDispersion = 100
        const val MaxSpeedDispersion = 10000 * 2

        /**
         * Read directly by ItemParticle; in calculateValue a larger speed gives a shorter travel
         * time.
         */
        var mode: Int = IN_OUT
        var speed: Int = MaxSpeedDispersion / 2
        var scale: Int = 20
        var density: Int = 50
    }

    val tag: String = "ControllerDispersion"

    var mainEditorActivity: MainEditorActivity? = null

    var canvas: Canvas? = null

    var maskBitmap: Bitmap? = null
    var maskShapeBitmap: Bitmap? = null

    // A new controller starts again from the default mode, speed and scale.
    init {
        mode = IN_OUT
        speed = MaxSpeedDispersion / 2
        // density is not reset, so its last value carries over to a new controller.
        scale = 20
    }

    /**
     * One tile: bitmap is the raw tile, bitmapDraw the tile cut to the mask shape, and matrix
     * places it each frame at positionCurrent, scaled and rotated about the tile centre.
     */
    class ItemParticle(private val controllerDispersion: ControllerDispersion, private val canvas: Canvas) {

        var bitmap: Bitmap? = null
        var bitmapDraw: Bitmap? = null

        var isStartMove: Boolean = false

        /**
         * Set by updateCentralPoint on another thread while it rewrites speeds and positions; move
         * returns early while it is true.
         */
        var isUpdate: Boolean = false

        var rotate: Int = 0
        var tag: String = "ItemParticle"

        /**
         * Off-screen placeholders; positionStart is replaced by the tile's pixel location when the
         * tile is cut.
         */
        var positionStart: PointF = PointF(-1000f, -1000f)
        var positionEnd: PointF = PointF(-1000f, -1000f)

        var speedX: Float = 1f
        var speedY: Float = 1f

        var positionCurrent: PointF = PointF(-1000f, -1000f)
        /**
         * Only moved in OUT_IN mode, where it holds the travelling position that is copied into
         * positionCurrent each step.
         */
        var positionTMP: PointF = PointF(0f, 0f)

        var matrix: Matrix = Matrix()
        var scale: Float = 1f
        var alphaValue: ObjectUtilAnim = ObjectUtilAnim()

        var delayUtilAnim: TimeDelayUtilAnim = TimeDelayUtilAnim()

        init {
            matrix.setTranslate(positionStart.x, positionStart.y)
        }

        /**
         * Draws the tile, then the shape with DST_IN, so only tile pixels under opaque shape
         * pixels survive; the result takes the shape's size, clipping a larger tile.
         */
        fun changeMask(bitmapMaskShape: Bitmap) {
            bitmapDraw = Bitmap.createBitmap(
                bitmapMaskShape.width, bitmapMaskShape.height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmapDraw!!)
            val paint = Paint()
            paint.isAntiAlias = true
            canvas.drawBitmap(bitmap!!, 0f, 0f, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            canvas.drawBitmap(bitmapMaskShape, 0f, 0f, paint)
        }

        /**
         * Puts positionEnd on the ray from the centre through the start, scaling dy by the slope
         * dy0/dx0. Example: centre (500,500), start (300,200), tile width 20 gives t = -30, dx1 =
         * 330, dy1 = 300*330/200 = 495, end (-30,-295). A start sharing the centre's x or y
         * matches no branch and leaves positionEnd unchanged.
         */
        private fun getPointEnd(centralPointF: PointF, positionStart: PointF) {
            val dx0 = (positionStart.x - centralPointF.x).absoluteValue
            val dy0 = (positionStart.y - centralPointF.y).absoluteValue

            // Leftward tiles aim at x = t, one and a half tile widths past the left edge;
            // rightward tiles aim at x = canvas.width + t.
            val t = -(bitmap!!.width * 1.5f)

            if (positionStart.x < centralPointF.x && positionStart.y < centralPointF.y) {
                val dx1 = (t - positionStart.x).absoluteValue
                val dy1 = (dy0 * dx1 / dx0)

                positionEnd.x = positionStart.x - dx1
                positionEnd.y = positionStart.y - dy1
            } else if (positionStart.x > centralPointF.x && positionStart.y < centralPointF.y) {
                val dx1 = (canvas.width + t - positionStart.x).absoluteValue
                val dy1 = (dy0 * dx1 / dx0)

                positionEnd.x = positionStart.x + dx1
                positionEnd.y = positionStart.y - dy1
            } else if (positionStart.x > centralPointF.x && positionStart.y > centralPointF.y) {
                val dx1 = (canvas.width + t - positionStart.x).absoluteValue
                val dy1 = (dy0 * dx1 / dx0)

                positionEnd.x = positionStart.x + dx1
                positionEnd.y = positionStart.y + dy1
            } else if (positionStart.x < centralPointF.x && positionStart.y > centralPointF.y) {
                val dx1 = (t - positionStart.x).absoluteValue
                val dy1 = (dy0 * dx1 / dx0)

                positionEnd.x = positionStart.x - dx1
                positionEnd.y = positionStart.y + dy1
            }
        }

        /**
         * Sets this particle's scale, end point, per-step velocity and optionally its alpha fade,
         * all from the global settings and the given start.
         */
        fun calculateValue(centralPointF: PointF, pointStart: PointF, isInitAlphaValue: Boolean) {
            // With the default global scale 20 this gives 0.30 to 0.69, since nextInt excludes 50.
            scale = ControllerDispersion.scale / 100f + Random.nextInt(10, 50) / 100f
            if (scale <= 0) {
                Log.d(tag, "scale = " + scale)
            }

            getPointEnd(centralPointF, pointStart)
            val distanceX = positionEnd.x - pointStart.x
            val distanceY = positionEnd.y - pointStart.y

            val distanceXY = sqrt(distanceX.toDouble().pow(2.0) + distanceY.toDouble().pow(2.0))
            val distanceScreenXY = sqrt(canvas.width.toDouble().pow(2.0) + canvas.height.toDouble().pow(2.0)).toFloat()
            // Travel time grows with distance as a share of the screen diagonal. Example: speed
            // 10000, scale 0.5 gives 20000 - 10000 + 500 - 2500 = 8000, so half the diagonal takes
            // 4000.
            val time = (distanceXY / distanceScreenXY * (MaxSpeedDispersion.toFloat() - speed + 500 - (scale * 5000))).absoluteValue

            // Per-step displacement covering the distance in time, stepping 33 time units per move
            // call; e.g. distanceX 1000 over time 4000 moves 8.25 px per step.
            speedX = (distanceX / time * 33).toFloat()
            speedY = (distanceY / time * 33).toFloat()

            Log.d(tag, "distanceX = " + distanceX)
            Log.d(tag, "time = " + time)
            Log.d(tag, "speedX = " + speedX)

            if (isInitAlphaValue) {
                alphaValue.init(255f, 0f, time.toFloat(), Ease.LINEAR, false, 0, 0f, null)
            }

            // Reverses the path: the particle starts at the end point, heads back toward the
            // start, and fades in over the same time.
            if (mode == OUT_IN) {
                speedX *= -1
                speedY *= -1
                positionTMP = PointF(positionEnd.x, positionEnd.y)

                if (isInitAlphaValue) {
                    alphaValue.init(0f, 255f, time.toFloat(), Ease.LINEAR, false, 0, 0f, null)
                }
            }
        }

        /**
         * Advances one step; when isStartMove is false it instead resets to the start with a fresh
         * rotation and fresh values, so each particle loops until drawing stops.
         */
        fun move(centralPointF: PointF) {
            if (isUpdate) {
                return
            }

            // While waitDelay reports true the particle does nothing, which staggers the tiles by
            // the random delay set when they were cut.
            if (delayUtilAnim.waitDelay(GameThread.deltaTime.toFloat())) {
                return
            }

            if (!isStartMove) {
                rotate = Random.nextInt(0, 360)

                positionCurrent = PointF(positionStart.x, positionStart.y)
                calculateValue(centralPointF, positionCurrent, true)

                isStartMove = true
            } else {
                if (mode == IN_OUT) {
                    positionCurrent.x += speedX
                    positionCurrent.y += speedY
                } else {
                    positionTMP.x += speedX
                    positionTMP.y += speedY

                    positionCurrent.x = positionTMP.x
                    positionCurrent.y = positionTMP.y
                }

                // Translate first, then scale and rotate about the tile centre so the tile spins
                // in place instead of around the canvas origin.
                matrix.setTranslate(positionCurrent.x, positionCurrent.y)
                val px = positionCurrent.x + bitmap!!.width / 2f
                val py = positionCurrent.y + bitmap!!.height / 2f

                matrix.postScale(scale, scale, px, py)
                matrix.postRotate(rotate.toFloat(), px, py)

                // IN_OUT ends once the tile is outside the canvas by a margin scaled to its size,
                // not at positionEnd, so the end point only sets direction and speed.
                if (mode == IN_OUT) {
                    if (positionCurrent.x < -bitmap!!.width * scale * 2 || positionCurrent.x > canvas.width + bitmap!!.width * scale || positionCurrent.y < -bitmap!!.height * scale || positionCurrent.y > canvas.height + bitmap!!.height * scale) {
                        isStartMove = false
                    }
                } else {
                    // OUT_IN ends once x passes the start x in the direction of travel; y is not
                    // checked.
                    if (speedX > 0) {
                        if (positionCurrent.x >= positionStart.x) {
                            isStartMove = false
                        }
                    } else {
                        if (positionCurrent.x <= positionStart.x) {
                            isStartMove = false
                        }
                    }
                }
            }
        }

        /**
         * Moves before reading alpha so a restarted particle draws with its freshly initialised
         * fade; alpha is clamped because the animated value can leave 0..255.
         */
        fun draw(canvas: Canvas, paint: Paint, centralPointF: PointF) {
            move(centralPointF)

            var alpha = alphaValue.getValue(GameThread.deltaTime.toFloat()).toInt()

            if (alpha < 0) {
                alpha = 0
            } else if (alpha > 255) {
                alpha = 255
            }
            paint.alpha = alpha

            canvas.drawBitmap(bitmapDraw!!, matrix, paint)
        }
    }

    @Volatile
    var arrayListParticle = java.util.ArrayList<ItemParticle>()

    var sizeParticle = 20

    /**
     * Clamped to at least 1 because a step of 0 throws in the draw loop; the initial 0 bypasses
     * the setter, so draw's empty-list check is what protects it before setMask.
     */
    private var stepDraw: Int = 0
        set(value) {
            field = value
            if (field == 0) {
                field = 1
            }
        }

    /**
     * stepDraw works out to about 100 / density: density 50 gives 2 (every second particle drawn),
     * 100 gives 1; rounding can produce 0, which the setter raises to 1.
     */
    fun setDensity(density: Int) {
        ControllerDispersion.density = density

        stepDraw = ((arrayListParticle.size / (arrayListParticle.size / 100f * density))).toInt()
    }

    fun init(mainEditorActivity: MainEditorActivity, canvas: Canvas) {
        this.mainEditorActivity = mainEditorActivity
        this.canvas = canvas
    }

    /**
     * Walks the mask content's bounding rectangle in sizeParticle steps, row by row, making one
     * particle per tile whose start is the tile's pixel position.
     */
    private fun splitBitmapWithMask(bitmap: Bitmap, maskBitmap: Bitmap): ArrayList<ItemParticle> {
        var arrayParticle: ArrayList<ItemParticle> = ArrayList()

        val findHorizon = FindHorizon()
        val rect = findHorizon.getRectMaskContent(maskBitmap)

        var row = 0
        var column = 0

        var x = rect.left
        var y = rect.top

        // Counts are rounded, so a 110 px wide rect with 20 px tiles gives 6 columns, the last
        // reaching past the rect.
        column = (rect.width().toFloat() / sizeParticle).roundToInt()
        row = (rect.height().toFloat() / sizeParticle).roundToInt()

        Log.d(tag, "sizeParticle  = " + sizeParticle)
        Log.d(tag, "rect.width()  = " + rect.width())
        Log.d(tag, "rect.height() = " + rect.height())
        Log.d(tag, "column = " + column)
        Log.d(tag, "row = " + row)

        for (itemRow in 1..row) {
            x = rect.left

            for (i in 1..column) {
                var sizeX = sizeParticle
                var sizeY = sizeParticle

                // Tiles are clipped only at the bitmap edge, so edge tiles can be narrower or
                // shorter.
                if (x + sizeX > bitmap.width) {
                    sizeX = bitmap.width - x
                }

                if (y + sizeY > bitmap.height) {
                    sizeY = bitmap.height - y
                }

                if (x + sizeX <= bitmap.width && y + sizeY <= bitmap.height) {
                    val bitmap = Bitmap.createBitmap(
                        bitmap, x, y, sizeX, sizeY
                    )

                    var itemParticle = ItemParticle(this, canvas!!)
                    itemParticle.bitmap = bitmap

                    if (maskShapeBitmap != null) {
                        itemParticle.changeMask(maskShapeBitmap!!)
                    }

                    itemParticle.positionStart.x = x.toFloat()
                    itemParticle.positionStart.y = y.toFloat()
                    // Random 100..999 delay before the tile first moves.
                    itemParticle.delayUtilAnim.init(Random.nextInt(100, 1000).toFloat())

                    arrayParticle.add(itemParticle)

                    x += sizeParticle
                }
            }

            y += sizeParticle
        }

        return arrayParticle
    }

    var isDraw: Boolean = true

    var centralPointF: PointF = PointF(0f, 0f)
    /**
     * JvmName keeps this setter's JVM name from clashing with the generated property setter.
     */
    @JvmName("centralPointFValue") fun setCentralPointF(centralPointF: PointF) { this.centralPointF = centralPointF }

    /**
     * Draws every stepDraw-th particle, so a lower density shows fewer tiles while the rest stay
     * idle.
     */
    fun draw(canvas: Canvas, paint: Paint) {
        if (isDraw) {
            if (arrayListParticle.size != 0) {
                for (i in 0 until arrayListParticle.size step stepDraw) {
                    arrayListParticle[i].draw(canvas, paint, centralPointF)
                }
            }
        }
    }

    fun none() {
        isDraw = false
    }

    /**
     * Scales the shape to one tile size and recuts every existing particle with it, then turns
     * drawing on; the shape must be non-null.
     */
    fun setMaskShape(maskShape: Bitmap?) {
        maskShapeBitmap = maskShape
        maskShapeBitmap = Bitmap.createScaledBitmap(maskShape!!, sizeParticle, sizeParticle, true)

        for (itemParticle in arrayListParticle) {
            itemParticle.changeMask(maskShapeBitmap!!)
        }

        isDraw = true
    }

    /**
     * Rebuilds all particles from the original image and the given mask with drawing paused,
     * restoring isDraw only if it was on before; a null mask leaves everything unchanged.
     */
    fun setMask(mask: Bitmap?) {
        if (mask != null) {
            var isDrawState = isDraw

            isDraw = false

            maskBitmap = mask
            Log.d(tag, "maskBitmap.width = " + maskBitmap!!.width)
            Log.d(tag, "maskBitmap.height = " + maskBitmap!!.height)

            val originBitmap = ManagerBitmap.bitmapOrigin

            var maskingBitmap: Bitmap =
                Bitmap.createBitmap(originBitmap!!.width, originBitmap!!.height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(maskingBitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            canvas.drawBitmap(originBitmap, 0f, 0f, paint)

            // DST_IN keeps original pixels only where the mask is opaque; the mask is drawn
            // unscaled at the origin, so it must match the original's pixel space.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            canvas.drawBitmap(maskBitmap!!, 0f, 0f, paint)

            this.arrayListParticle = splitBitmapWithMask(maskingBitmap, maskBitmap!!)

            // Same density formula as setDensity, applied to the new particle count.
            stepDraw = (arrayListParticle.size / (arrayListParticle.size / 100f * density)).toInt()
            Log.d(tag, "stepDraw = " + stepDraw)
            Log.d(tag, "arrayListParticle.size = " + arrayListParticle.size)

            if (isDrawState) {
                isDraw = true
            }
        }
    }

    lateinit var onSwitchModeDispersion: () -> Unit
    @JvmName("onSwitchModeDispersionValue") fun setOnSwitchModeDispersion(onSwitchModeDispersion: () -> Unit) { this.onSwitchModeDispersion = onSwitchModeDispersion }

    /**
     * The point is copied before launching so later changes by the caller do not reach the
     * coroutine.
     */
    fun updateCentralPoint(centralPointF: PointF, isSwitchMode: Boolean, isCentralPointChange: Boolean) {
        val pointCopy = PointF(centralPointF.x, centralPointF.y)
        GlobalScope.launch {
            this@ControllerDispersion.centralPointF = pointCopy

            if (isSwitchMode) {
                // Toggles the shared mode, which affects every particle and controller.
                mode = if (mode == IN_OUT) OUT_IN else IN_OUT

                if (this@ControllerDispersion::onSwitchModeDispersion.isInitialized) {
                    onSwitchModeDispersion()
                }
            }

            for (i in arrayListParticle) {
                i.isUpdate = true
                // Recomputes from where the tile is now toward a new end, keeping its current
                // fade.
                i.calculateValue(pointCopy, i.positionCurrent, false)
                if (mode == OUT_IN) {
                    // Overrides the end position calculateValue stored, so the tile continues from
                    // its current place instead of jumping.
                    i.positionTMP = PointF(i.positionCurrent.x, i.positionCurrent.y)

                    if (!isCentralPointChange) {
                        // A mode switch without a centre change restaggers the tiles with new
                        // delays.
                        i.delayUtilAnim.init(Random.nextInt(100, 1000).toFloat())
                    }
                }

                i.isUpdate = false
            }
        }
    }
}
