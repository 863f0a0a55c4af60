/*
 * Shows a body cut-out of the source image that rises upward, grows and fades. init starts the
 * cut-out through CutBodySDK, whose callback stores the result in bitmapPeople. init also sets up
 * a path, an alpha animation and a scale animation that share time, ease, reverse and loop
 * settings, so all three run in step. draw clears the canvas every frame but paints only after
 * bitmapPeople has been set.
 */
package g3.camerag.photoFX

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.enum_.TypeFollowEase
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myObject.ObjectFX
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myObject.ValueMovePath

import nv.module.changebackgroundsdk.activity.imageseg.CutBodySDK

class PhotoFX6: ObjectFX() {
    var paint = Paint()
    var matrixBitmapFX = Matrix()
    var bitmapPeople: Bitmap? = null
    var valueMovePath = ValueMovePath()
    var alphaValue = ObjectUtilAnim()
    var scaleValue = ObjectUtilAnim()

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        this.widthCanvas = canvas!!.width
        this.heightCanvas = canvas.height
        paint.isAntiAlias = true

        getPeople()

        // Path
        run {
            valueMovePath = ValueMovePath()
            val beginPoint = PointF(0f, 0f)
            // The track runs straight up by one full source height over a time of 2000 with no
            // reverse. For a 1000-px-tall image it goes from y = 0 to y = -1000.
            val endPoint = PointF(0f, -ManagerBitmap.bitmapOriginForAdjust!!.height.toFloat())
            val pathT = Path()
            pathT.moveTo(beginPoint.x, beginPoint.y)
            pathT.lineTo(endPoint.x, endPoint.y)
            valueMovePath.endPointF = endPoint
            valueMovePath.path = pathT
            valueMovePath.ease = Ease.LINEAR
            valueMovePath.timeMove = 2000f
            valueMovePath.loop = -1
            valueMovePath.isReverse = false
            valueMovePath.positionFollowBy = TypeFollowEase.SPEED
            valueMovePath.initListPosition()
        }

        // alpha
        alphaValue.init(100f, 0f, valueMovePath.timeMove, Ease.LINEAR, valueMovePath.isReverse, valueMovePath.loop, 0f, null)

        // scale
        scaleValue.init(1f, 2f, valueMovePath.timeMove, Ease.LINEAR, valueMovePath.isReverse, valueMovePath.loop, 0f, null)
    }

    @SuppressLint("DrawAllocation")
    override fun draw() {
        canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // bitmapPeople stays null until the CutBodySDK callback delivers a result, and until then
        // each frame stays empty.
        if (bitmapPeople != null) {
            // alpha
            val alpha = alphaValue.getValue(GameThread.deltaTime.toFloat()).toInt()
            paint.alpha = alpha

            // scale
            val scale = scaleValue.getValue(GameThread.deltaTime.toFloat())

            // origin bitmap
            val pointF = valueMovePath.getValue(GameThread.deltaTime.toFloat())
            matrixBitmapFX.setTranslate(pointF.x, pointF.y)
            // The pivot is the source centre, not the moved position, so the translation is scaled
            // as well. With height 1000, offset -500 and scale 1.5, the top edge lands at 500 +
            // 1.5 * (-500 - 500) = -1000.
            matrixBitmapFX.postScale(
                scale,
                scale,
                ManagerBitmap.bitmapOriginForAdjust!!.width / 2f,
                ManagerBitmap.bitmapOriginForAdjust!!.height / 2f
            )
            canvas?.drawBitmap(bitmapPeople!!, matrixBitmapFX, paint)
        }
    }

    override fun clear() {

    }

    private fun getPeople() {
        // The SDK receives its own mutable copy of the source, and the callback keeps a further
        // copy of the bitmap it returns.
        val copyBm = ManagerBitmap.bitmapOriginForAdjust!!
            .copy(ManagerBitmap.bitmapOriginForAdjust!!.config, true)
        val cutBodySDK = CutBodySDK(context!!) { bm ->
            bitmapPeople = bm.copy(bm.config, true)
        }
        cutBodySDK.onCreate(copyBm)
    }
}
