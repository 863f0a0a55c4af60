/*
 * Draws a dashed frame and control buttons around a sticker on a canvas. init stores the canvas
 * and context and loads the four button icons at one shared size, and it must run before
 * drawTools, which needs those bitmaps to be non-null. drawTools puts four corner points on a
 * circle around the sticker's rotate point, turned by its rotation, outlines them and draws
 * buttons there. Each drawn button's top-left corner is written into the shared PointF fields.
 */
package g3.camerag.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import g3.camerag.R
import kotlin.math.sqrt

class ToolsSticker {

    val tag = "ToolsSticker"

    var context: Context? = null
    //region Canvas
    var canvas: Canvas? = null
    var widthCanvas = 0
    var heightCanvas = 0
    //endregion

    //region Show Tools
    var isShowTools = true
    //endregion

    //region Point Button
    var pointBtnDelete: PointF = PointF(0f, 0f)
    /**
     * Each point holds the top-left corner where drawTools last drew that icon; the PointF is
     * changed in place, so a held reference sees new values.
     */
    var pointBtnRotate: PointF = PointF(0f, 0f)
    var pointBtnFlip: PointF = PointF(0f, 0f)
    var pointBtnEdit: PointF = PointF(0f, 0f)
    //endregion

    //region Tool Bitmap
    var btnDelete: Bitmap? = null
    var btnZoomRotate: Bitmap? = null
    var btnFlip: Bitmap? = null
    var btnEditText: Bitmap? = null
    //endregion

    //region Size Button
    var widthIcon = 0f
    var heightIcon = 0f
    //endregion

    // Java-style accessors used by ControllerSticker.
    @JvmName("showToolsValue") fun isShowTools() = isShowTools
    /**
     * An explicit getX function has the same JVM signature as the property's getter, so JvmName
     * gives each function a distinct name.
     */
    @JvmName("pointBtnDeleteValue") fun getPointBtnDelete() = pointBtnDelete
    @JvmName("pointBtnRotateValue") fun getPointBtnRotate() = pointBtnRotate
    @JvmName("pointBtnFlipValue") fun getPointBtnFlip() = pointBtnFlip
    @JvmName("pointBtnEditValue") fun getPointBtnEdit() = pointBtnEdit
    @JvmName("btnDeleteValue") fun getBtnDelete() = btnDelete
    @JvmName("btnZoomRotateValue") fun getBtnZoomRotate() = btnZoomRotate
    @JvmName("btnFlipValue") fun getBtnFlip() = btnFlip
    @JvmName("btnEditTextValue") fun getBtnEditText() = btnEditText
    @JvmName("widthIconValue") fun getWidthIcon() = widthIcon
    @JvmName("heightIconValue") fun getHeightIcon() = heightIcon

    /**
     * Both arguments must be non-null: canvas is dereferenced here and context in loadBtn.
     */
    fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        this.widthCanvas = canvas!!.width
        this.heightCanvas = canvas.height

        loadBtn()
    }

    private fun loadBtn() {
        btnDelete = BitmapFactory.decodeResource(context!!.resources, R.drawable.ic_delete_sticker)
        btnZoomRotate = BitmapFactory.decodeResource(context!!.resources, R.drawable.ic_rotate_sticker)
        btnFlip = BitmapFactory.decodeResource(context!!.resources, R.drawable.ic_flip_sticker)
        btnEditText = BitmapFactory.decodeResource(context!!.resources, R.drawable.ic_edit_sticker)
        //Size Icon
        widthIcon = 50.399998f
        // Height keeps the delete icon's aspect ratio; for a 100 by 120 source it is 50.4 * 120 /
        // 100 = 60.48, truncated to 60 when scaling.
        heightIcon = widthIcon * btnDelete!!.height / btnDelete!!.width

        //Resize icon
        btnDelete = Bitmap.createScaledBitmap(btnDelete!!, widthIcon.toInt(), heightIcon.toInt(), true)
        btnZoomRotate = Bitmap.createScaledBitmap(btnZoomRotate!!, widthIcon.toInt(), heightIcon.toInt(), true)
        btnFlip = Bitmap.createScaledBitmap(btnFlip!!, widthIcon.toInt(), heightIcon.toInt(), true)
        btnEditText = Bitmap.createScaledBitmap(btnEditText!!, widthIcon.toInt(), heightIcon.toInt(), true)
    }

    fun drawTools(itemSticker: ItemSticker) {
        if (!isShowTools) return
        val wSticker = itemSticker.bitmapAnim!!.width * itemSticker.scale
        val hSticker = itemSticker.bitmapAnim!!.height * itemSticker.scale

        val path = Path()

        // Half the diagonal of a square with side wSticker, so the corners fall on this circle;
        // only the width is used.
        val radius = (wSticker * sqrt(2.0)) / 2
        // Draw Circle
        path.addCircle(itemSticker.pointRotate.x, itemSticker.pointRotate.y, radius.toFloat(), Path.Direction.CW)
        val pathMeasure = PathMeasure(path, false)
        val length = pathMeasure.length
        val listPoint: MutableList<PointF> = ArrayList()
        var path1: Path? = null
        // Corners sit at rotate+45, +135, +225 and +315 degrees; listPoint indices 0 to 3 follow
        // that order.
        var distance = 45
        var i = 0
        // Four corners of the frame, 90 degrees apart on the circle
        do {
            val targetPos = FloatArray(2)
            var precalculationDegree = itemSticker.rotate + distance
            // A single wrap keeps the angle within one circumference; for rotate 300 and offset
            // 135 the sum 435 becomes 75.
            if (precalculationDegree > 360) {
                precalculationDegree -= 360f
            }
            // Angle becomes arc length along the circle path, so 90 degrees maps to a quarter of
            // its length.
            pathMeasure.getPosTan(length / 360 * precalculationDegree, targetPos, null)
            distance += 90
            if (distance > 360) {
                distance -= 360
            }
            if (path1 == null) {
                path1 = Path()
                path1.moveTo(targetPos[0], targetPos[1])
            } else {
                path1.lineTo(targetPos[0], targetPos[1])
            }
            listPoint.add(PointF(targetPos[0], targetPos[1]))
        } while (i++ <= 2)
        path1!!.close()
        val paint = Paint()
        paint.isAntiAlias = true
        paint.strokeWidth = 4f
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        val effects = DashPathEffect(floatArrayOf(20.0f, 10.0f), 0f)
        paint.pathEffect = effects
        canvas?.drawPath(path1, paint)

        // Draw button
        // Draw button Delete
        pointBtnDelete.x = listPoint[2].x - btnDelete!!.width / 2f
        pointBtnDelete.y = listPoint[2].y - btnDelete!!.height / 2f
        canvas!!.drawBitmap(btnDelete!!, pointBtnDelete.x, pointBtnDelete.y, Paint())
        // Draw button BtnEditText
        if (itemSticker.typeSticker == TypeSticker.TEXT) {
            pointBtnEdit.x = listPoint[3].x - btnEditText!!.width / 2f
            pointBtnEdit.y = listPoint[3].y - btnEditText!!.height / 2f
            canvas!!.drawBitmap(btnEditText!!, pointBtnEdit.x, pointBtnEdit.y, Paint())
        }
        // Draw button Zoom Rotate
        pointBtnRotate.x = listPoint[0].x - btnZoomRotate!!.width / 2f
        pointBtnRotate.y = listPoint[0].y - btnZoomRotate!!.height / 2f
        canvas!!.drawBitmap(btnZoomRotate!!, pointBtnRotate.x, pointBtnRotate.y, Paint())
        // Draw button Flip
        if (itemSticker.typeSticker != TypeSticker.TEXT) {
            pointBtnFlip.x = listPoint[1].x - btnFlip!!.width / 2f
            pointBtnFlip.y = listPoint[1].y - btnFlip!!.height / 2f
            canvas!!.drawBitmap(btnFlip!!, pointBtnFlip.x, pointBtnFlip.y, Paint())
        }
    }

    /**
     * Only affects later drawTools calls; it draws or clears nothing itself.
     */
    fun showTools(isShow: Boolean) {
        isShowTools = isShow
    }
}
