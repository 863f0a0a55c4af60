/*
 * Draws four half-size copies of ManagerBitmap.bitmapOriginForAdjust onto a canvas that is cleared
 * to black on every frame. init must run before draw: it stores the canvas, builds the scaled
 * bitmap and sets up four closed rectangular paths of the scaled bitmap's size. Each draw call
 * advances every path by the shared GameThread.deltaTime and paints the bitmap at the point each
 * path returns, reusing one matrix for all four copies. With translations limited to 0..width and
 * 0..height, a 1000×800 source gives 500×400 copies that tile a 1000×800 area from the canvas
 * origin when they sit on the four corners.
 */
package g3.camerag.photoFX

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

class PhotoFX15 : ObjectFX() {
    /**
     * Holds the scaled copy built in init. It is null until then, and draw dereferences it with
     * !!, so calling draw before init throws.
     */
    var bitmapScale: Bitmap? = null
    /**
     * Shared by all four draws. setTranslate replaces the whole matrix each time, so no offset
     * carries over from one copy to the next.
     */
    var matrixBitmapFX = Matrix()
    var paint = Paint()
    var valueMovePath1 = ValueMovePath()
    var valueMovePath2 = ValueMovePath()
    var valueMovePath3 = ValueMovePath()
    var valueMovePath4 = ValueMovePath()

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas

        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        paint.isAntiAlias = true

        // Kept as Float for the path coordinates. toInt in createScaledBitmap truncates, so a
        // 1001-pixel-wide source gives a 500-pixel bitmap while the path still spans 500.5.
        val width = ManagerBitmap.bitmapOriginForAdjust!!.width * 0.5f
        val height = ManagerBitmap.bitmapOriginForAdjust!!.height * 0.5f

        bitmapScale = Bitmap.createScaledBitmap(ManagerBitmap.bitmapOriginForAdjust!!, width.toInt(), height.toInt(), true)

        val ease = Ease.EASE_IN_OUT_EXPO

        // Four half-size copies, each starting at a different corner and moving around the same rectangle
        valueMovePath1 = ValueMovePath()
        // Each endPointF is the corner its path starts from. All four paths run clockwise, each
        // beginning one corner further along.
        valueMovePath1.endPointF = PointF(0f, 0f)
        valueMovePath1.path = Path()
        valueMovePath1.path!!.moveTo(0f, 0f)
        valueMovePath1.path!!.lineTo(width, 0f)
        valueMovePath1.path!!.lineTo(width, height)
        valueMovePath1.path!!.lineTo(0f, height)
        valueMovePath1.path!!.close()
        // The four paths share the same time, reverse, loop and ease values, so their only
        // difference is the starting corner.
        valueMovePath1.timeMove = 4000f
        valueMovePath1.reverse = true
        valueMovePath1.loop = -1
        valueMovePath1.ease = ease
        valueMovePath1.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath1.initListPosition()

        valueMovePath2 = ValueMovePath()
        valueMovePath2.endPointF = PointF(width, 0f)
        valueMovePath2.path = Path()
        valueMovePath2.path!!.moveTo(width, 0f)
        valueMovePath2.path!!.lineTo(width, height)
        valueMovePath2.path!!.lineTo(0f, height)
        valueMovePath2.path!!.lineTo(0f, 0f)
        valueMovePath2.path!!.close()
        valueMovePath2.timeMove = 4000f
        valueMovePath2.reverse = true
        valueMovePath2.loop = -1
        valueMovePath2.ease = ease
        valueMovePath2.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath2.initListPosition()

        valueMovePath3 = ValueMovePath()
        valueMovePath3.endPointF = PointF(width, height)
        valueMovePath3.path = Path()
        valueMovePath3.path!!.moveTo(width, height)
        valueMovePath3.path!!.lineTo(0f, height)
        valueMovePath3.path!!.lineTo(0f, 0f)
        valueMovePath3.path!!.lineTo(width, 0f)
        valueMovePath3.path!!.close()
        valueMovePath3.timeMove = 4000f
        valueMovePath3.reverse = true
        valueMovePath3.loop = -1
        valueMovePath3.ease = ease
        valueMovePath3.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath3.initListPosition()

        valueMovePath4 = ValueMovePath()
        valueMovePath4.endPointF = PointF(0f, height)
        valueMovePath4.path = Path()
        valueMovePath4.path!!.moveTo(0f, height)
        valueMovePath4.path!!.lineTo(0f, 0f)
        valueMovePath4.path!!.lineTo(width, 0f)
        valueMovePath4.path!!.lineTo(width, height)
        valueMovePath4.path!!.close()
        valueMovePath4.timeMove = 4000f
        valueMovePath4.reverse = true
        valueMovePath4.loop = -1
        valueMovePath4.ease = ease
        valueMovePath4.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath4.initListPosition()
    }

    override fun draw() {
        // Black in SRC mode replaces every pixel, which wipes the previous frame so the moving
        // copies leave no trails.
        canvas?.drawColor(Color.BLACK, PorterDuff.Mode.SRC)

        // Every getValue call receives the same deltaTime, so the four paths advance in step.
        // Later draws paint over earlier ones, so copy 4 ends up on top wherever copies overlap.
        var point = valueMovePath1.getValue(GameThread.deltaTime.toFloat())
        matrixBitmapFX.setTranslate(point.x, point.y)
        canvas?.drawBitmap(bitmapScale!!, matrixBitmapFX, paint)

        point = valueMovePath2.getValue(GameThread.deltaTime.toFloat())
        matrixBitmapFX.setTranslate(point.x, point.y)
        canvas?.drawBitmap(bitmapScale!!, matrixBitmapFX, paint)

        point = valueMovePath3.getValue(GameThread.deltaTime.toFloat())
        matrixBitmapFX.setTranslate(point.x, point.y)
        canvas?.drawBitmap(bitmapScale!!, matrixBitmapFX, paint)

        point = valueMovePath4.getValue(GameThread.deltaTime.toFloat())
        matrixBitmapFX.setTranslate(point.x, point.y)
        canvas?.drawBitmap(bitmapScale!!, matrixBitmapFX, paint)
    }

    /**
     * Nothing is released here. The scaled bitmap and paths stay in place until init replaces
     * them.
     */
    override fun clear() {
    }
}
