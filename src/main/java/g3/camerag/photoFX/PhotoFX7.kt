/*
 * Animates a cut-out of the person in the adjust bitmap. The picture goes to CutBodySDK, and its
 * result is stored and recoloured in a background coroutine into solid red and green silhouettes.
 * Each frame, draw clears the canvas, shifts the green and red silhouettes by offsets taken from
 * two small circular paths wound in opposite directions, and then draws the plain cut-out on top,
 * so coloured fringes move around its edges. init must run first because it starts the cut-out and
 * builds both paths; nothing is drawn until all three bitmaps exist.
 */
package g3.camerag.photoFX

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.enum_.TypeFollowEase
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myObject.ObjectFX
import g3.camerag.myObject.ValueMovePath

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import nv.module.changebackgroundsdk.activity.imageseg.CutBodySDK

class PhotoFX7 : ObjectFX() {
    var paint = Paint()

    var valueMovePathRed = ValueMovePath()
    /**
     * Written from the background coroutine and read by draw on another thread, so it is volatile
     * to make a finished silhouette visible to draw.
     */
    @Volatile
    var bitmapPeopleRed: Bitmap? = null

    var valueMovePathGreen = ValueMovePath()
    @Volatile
    var bitmapPeopleGreen: Bitmap? = null

    /**
     * Shared by both silhouettes; setTranslate overwrites the whole matrix each time, so the green
     * offset never carries into the red draw.
     */
    var matrixBitmapFX = Matrix()
    /**
     * Set only in the CutBodySDK callback; while it is null, draw paints nothing.
     */
    var bitmapPeople: Bitmap? = null

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        paint.isAntiAlias = true

        // Started before the paths are built; the order does not matter to draw, which checks for
        // all three bitmaps.
        getPeople()
        valueMovePathGreen = ValueMovePath()
        valueMovePathGreen.path =
            Path()
                .apply {
                    moveTo(0f, 0f)
                    // A circle of radius 10 centred on the origin, wound clockwise; the red path
                    // uses the same circle counter-clockwise, so the offsets stay small and the
                    // two colours travel opposite ways.
                    addCircle(0f, 0f, 10f, Path.Direction.CW)
                }
        valueMovePathGreen.ease = Ease.LINEAR
        valueMovePathGreen.timeMove = 200f
        valueMovePathGreen.loop = -1
        valueMovePathGreen.reverse = false
        valueMovePathGreen.positionFollowBy = TypeFollowEase.SPEED
        valueMovePathGreen.initListPosition()

        valueMovePathRed = ValueMovePath()
        valueMovePathRed.path =
            Path()
                .apply {
                    moveTo(0f, 0f)
                    addCircle(0f, 0f, 10f, Path.Direction.CCW)
                }
        valueMovePathRed.ease = Ease.LINEAR
        valueMovePathRed.timeMove = 200f
        valueMovePathRed.loop = -1
        valueMovePathRed.reverse = false
        valueMovePathRed.positionFollowBy = TypeFollowEase.SPEED
        valueMovePathRed.initListPosition()
    }

    override fun draw() {
        canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // The red silhouette is assigned before the green one is even built, so checking one
        // silhouette alone would not be enough.
        if (bitmapPeople != null && bitmapPeopleRed != null && bitmapPeopleGreen != null) {
            // Both paths are advanced by the same frame delta, so green and red stay in step.
            val valueGreen =
                valueMovePathGreen.getValue(GameThread.deltaTime.toFloat())
            matrixBitmapFX.setTranslate(valueGreen.x, valueGreen.y)
            canvas?.drawBitmap(bitmapPeopleGreen!!, matrixBitmapFX, paint)

            val valueRed =
                valueMovePathRed.getValue(GameThread.deltaTime.toFloat())
            matrixBitmapFX.setTranslate(valueRed.x, valueRed.y)
            canvas?.drawBitmap(bitmapPeopleRed!!, matrixBitmapFX, paint)

            // The cut-out is drawn last, untranslated at 0,0, so it covers the middle of both
            // silhouettes and only their shifted edges remain visible.
            paint = Paint()
            paint.isAntiAlias = true
            canvas?.drawBitmap(bitmapPeople!!, 0f, 0f, paint)
        }
    }

    private fun getPeople() {
        // A mutable copy of the shared adjust bitmap is what CutBodySDK receives; the line throws
        // if bitmapOriginForAdjust is null.
        val bitmap = ManagerBitmap.bitmapOriginForAdjust!!.copy(ManagerBitmap.bitmapOriginForAdjust!!.config, true)
        val cutBodySDK =
            CutBodySDK(context!!) {
                // The result is copied as mutable, and the check below guards against Bitmap.copy
                // returning null.
                bitmapPeople = it.copy(it.config, true)
                if (bitmapPeople != null) {
                    // Build red and green tinted copies of the cut-out person
                    GlobalScope.launch {
                        // Each silhouette goes into a fresh ARGB_8888 bitmap the same size as the
                        // cut-out.
                        val red =
                            Bitmap.createBitmap(
                                bitmapPeople!!.width,
                                bitmapPeople!!.height,
                                Bitmap.Config.ARGB_8888
                            )
                        Canvas(red).drawBitmap(
                            bitmapPeople!!,
                            0f,
                            0f,
                            Paint()
                                .apply {
                                    // SRC_IN with a solid colour keeps each pixel's alpha and
                                    // replaces its colour, so an opaque pixel becomes opaque red,
                                    // a half-transparent edge pixel half-transparent red, and the
                                    // transparent background stays transparent.
                                    colorFilter =
                                        PorterDuffColorFilter(
                                            Color.RED,
                                            PorterDuff.Mode.SRC_IN
                                        )
                                    isAntiAlias = true
                                })
                        // Published only after drawing into it has finished, so draw never sees a
                        // partly filled silhouette.
                        bitmapPeopleRed = red
                        val green =
                            Bitmap.createBitmap(
                                bitmapPeople!!.width,
                                bitmapPeople!!.height,
                                Bitmap.Config.ARGB_8888
                            )
                        Canvas(green).drawBitmap(
                            bitmapPeople!!,
                            0f,
                            0f,
                            Paint()
                                .apply {
                                    colorFilter =
                                        PorterDuffColorFilter(
                                            Color.GREEN,
                                            PorterDuff.Mode.SRC_IN
                                        )
                                    isAntiAlias = true
                                })
                        bitmapPeopleGreen = green
                    }
                }
            }
        // The callback is supplied to the constructor before onCreate receives the copied picture.
        cutBodySDK.onCreate(bitmap!!)
    }

    override fun clear() {}
}
