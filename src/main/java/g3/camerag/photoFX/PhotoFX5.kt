/*
 * Draws a layered, swaying blur: two blurred copies of the source image plus the sharp source,
 * each sliding left and right on its own timer. init builds three horizontal ValueMovePath tracks
 * and the two blurred bitmaps. draw clears the canvas and paints the layers back to front, so the
 * sharp image lands on top. The three tracks differ only in duration (1000, 800 and 600), so the
 * layers drift in and out of phase. All layers share one Paint and one Matrix, and the matrix is
 * rebuilt before each layer is drawn.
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
import g3.camerag.myObject.ValueMovePath
import g3.camerag.util.UtilBitmap

class PhotoFX5: ObjectFX() {

    var paint: Paint = Paint()
    var valueMovePath = ValueMovePath()
    var valueMovePath2 = ValueMovePath()
    var valueMovePath3 = ValueMovePath()
    var matrixBitmapFX = Matrix()
    var bitmapBlur: Bitmap? = null
    var bitmapBlur2: Bitmap? = null

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        this.widthCanvas = canvas!!.width
        this.heightCanvas = canvas.height
        paint.isAntiAlias = true

        // Path
        run {
            // This track belongs to the sharp top layer. It is a straight line from x = -50 to x =
            // 50, eased with QUAD_IN_OUT and set to reverse, so the offset stays within 50 px of
            // the origin on either side.
            valueMovePath = ValueMovePath()
            val endPoint = PointF(50f, 0f)
            val pathT = Path()
            pathT.moveTo(-50f, 0f)
            pathT.lineTo(endPoint.x, endPoint.y)
            valueMovePath.endPointF = endPoint
            valueMovePath.path = pathT
            valueMovePath.ease = Ease.QUAD_IN_OUT
            valueMovePath.timeMove = 1000f
            valueMovePath.loop = -1
            valueMovePath.isReverse = true
            valueMovePath.positionFollowBy = TypeFollowEase.SPEED
            valueMovePath.initListPosition()
        }
        run {
            // Same line as the first track but with a shorter time; the middle, twice-blurred
            // layer follows it.
            valueMovePath2 = ValueMovePath()
            val endPoint = PointF(50f, 0f)
            val pathT = Path()
            pathT.moveTo(-50f, 0f)
            pathT.lineTo(endPoint.x, endPoint.y)
            valueMovePath2.endPointF = endPoint
            valueMovePath2.path = pathT
            valueMovePath2.ease = Ease.QUAD_IN_OUT
            valueMovePath2.timeMove = 800f
            valueMovePath2.loop = -1
            valueMovePath2.isReverse = true
            valueMovePath2.positionFollowBy = TypeFollowEase.SPEED
            valueMovePath2.initListPosition()
        }
        run {
            // The shortest-time track, followed by the bottom, once-blurred layer.
            valueMovePath3 = ValueMovePath()
            val endPoint = PointF(50f, 0f)
            val pathT = Path()
            pathT.moveTo(-50f, 0f)
            pathT.lineTo(endPoint.x, endPoint.y)
            valueMovePath3.endPointF = endPoint
            valueMovePath3.path = pathT
            valueMovePath3.ease = Ease.QUAD_IN_OUT
            valueMovePath3.timeMove = 600f
            valueMovePath3.loop = -1
            valueMovePath3.isReverse = true
            valueMovePath3.positionFollowBy = TypeFollowEase.SPEED
            valueMovePath3.initListPosition()
        }

        // The blur works on a mutable copy rather than on the shared source bitmap itself.
        bitmapBlur = ManagerBitmap.bitmapOriginForAdjust!!
            .copy(ManagerBitmap.bitmapOriginForAdjust!!.config, true)
        bitmapBlur = UtilBitmap.blurBitmap(context, bitmapBlur!!, 20)
        // This blurs the already blurred copy again, so bitmapBlur2 has two blur passes and is
        // softer than bitmapBlur.
        bitmapBlur2 = UtilBitmap.blurBitmap(context, bitmapBlur!!, 20)
    }

    @SuppressLint("DrawAllocation")
    override fun draw() {
        // Clears the previous frame's pixels so that the moving layers leave no trails.
        canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // blur 3
        run {
            val pointF = valueMovePath3.getValue(GameThread.deltaTime.toFloat())
            // setTranslate resets the shared matrix, so nothing carries over from the previous
            // layer or frame. The scale of 1 leaves this layer at full size.
            matrixBitmapFX.setTranslate(pointF.x, pointF.y)
            matrixBitmapFX.postScale(
                1f, 1f, pointF.x + ManagerBitmap.bitmapOriginForAdjust!!.width / 2f,
                pointF.y + ManagerBitmap.bitmapOriginForAdjust!!.height / 2f
            )
            canvas?.drawBitmap(bitmapBlur!!, matrixBitmapFX, paint)
        }

        // blur 2
        run {
            val pointF = valueMovePath2.getValue(GameThread.deltaTime.toFloat())
            matrixBitmapFX.setTranslate(pointF.x, pointF.y)
            // The scale pivots on the bitmap's current centre. For a 1000x800 source at x offset
            // 20, the pivot is (520, 400), and the layer shrinks to 950x760 around that point.
            matrixBitmapFX.postScale(
                0.95f, 0.95f, pointF.x + ManagerBitmap.bitmapOriginForAdjust!!.width / 2f,
                pointF.y + ManagerBitmap.bitmapOriginForAdjust!!.height / 2f
            )
            canvas?.drawBitmap(bitmapBlur2!!, matrixBitmapFX, paint)
        }

        // origin bitmap
        var pointF = valueMovePath.getValue(GameThread.deltaTime.toFloat())
        matrixBitmapFX.setTranslate(pointF.x, pointF.y)
        matrixBitmapFX.postScale(
            0.9f, 0.9f,
            pointF.x + ManagerBitmap.bitmapOriginForAdjust!!.width / 2f,
            pointF.y + ManagerBitmap.bitmapOriginForAdjust!!.height / 2f
        )
        canvas?.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
    }

    override fun clear() {

    }
}
