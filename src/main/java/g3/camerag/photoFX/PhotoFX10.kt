/*
 * Makes the adjusted photo pulse slightly in size. Each frame clears the canvas and redraws the
 * photo from the top-left corner.
 */
package g3.camerag.photoFX

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myObject.ObjectFX
import g3.camerag.myObject.ObjectUtilAnim

class PhotoFX10 : ObjectFX() {
    var matrixBitmapFX = Matrix()
    var paint = Paint()

    var scaleValue = ObjectUtilAnim()

    override fun init(context: Context?, canvas: Canvas?) {
       this.context = context
        this.canvas = canvas
        this.widthCanvas = canvas!!.width
        this.heightCanvas = canvas.height
        paint.isAntiAlias = true
        scaleValue.init(1f, 1.05f, 300f, Ease.BACK_IN_OUT, true, -1)

    }

    override fun draw() {
        canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        val scale = scaleValue.getValue(GameThread.deltaTime.toFloat())
        matrixBitmapFX.setTranslate(0f,0f)
        // The pivot is the bitmap's bottom centre, so it grows upward and sideways while its
        // bottom edge stays fixed. For an 800 x 600 bitmap at scale 1.05, x spans -20 to 820 and
        // the top edge moves to -30.
        matrixBitmapFX.postScale(scale,scale,ManagerBitmap.bitmapOriginForAdjust!!.width/2f,ManagerBitmap.bitmapOriginForAdjust!!.height.toFloat())
        canvas?.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!,matrixBitmapFX,paint)
    }

    override fun clear() {

    }


}
