/*
 * Draws a sticker's text squeezed horizontally about its centre, with the x scale animated between
 * 1 and 0.9 by an eased, repeating ObjectUtilAnim. init stores the canvas and its size, and
 * initValueCurrent renders the text bitmap and builds the animation. Only after both have run does
 * draw place the text at the sticker's content position and paint it onto the sticker's animation
 * canvas.
 */
package g3.camerag.sticker.animtextsticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.util.Log
import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.sticker.AnimTextStickerObjectFX
import g3.camerag.sticker.ItemSticker

class AnimTextScaleX : AnimTextStickerObjectFX() {
	val tag = "TXT_S3"
	var scaleValue: ObjectUtilAnim = ObjectUtilAnim()
	override fun resetAnimForSave() {
		initAnim()
	}
	
	var bitmapText: Bitmap? = null
	override fun clear() {
	
	}
	
	override fun initValueCurrent(itemSticker: ItemSticker) {
		this.itemSticker = itemSticker
		bitmapText = itemSticker.createBitmapText()
		initPoint()
		initAnim()
		Log.d(tag, "initValueCurrent")
		isInitCurrent = true
	}
	
	private fun initAnim() {
		scaleValue = ObjectUtilAnim()
		// The animation is rebuilt here, so resetAnimForSave restarts it from its first value.
		scaleValue.init(1f, 0.9f, 100f, Ease.EASE_IN_OUT_EXPO, true, -1, 0f, null)
	}
	
	private fun initPoint() {
	
	}
	
	override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX? {
		val animTextScaleX = AnimTextScaleX()
		animTextScaleX.init(context, canvas)
		return animTextScaleX
	}
	
	override fun init(context: Context?, canvas: Canvas?) {
		this.context = context
		this.canvas = canvas
		widthCanvas = canvas!!.width
		heightCanvas = canvas.height
		isInit = true
	}
	
	override fun draw() {
		if (itemSticker == null || !isInitCurrent) {
			Log.e(tag, "draw itemSticker = null or isInitCurrent = $isInitCurrent")
			return
		}
		
		val bitmapCanvas = itemSticker!!.canvasBitmapAnim
		Log.e(tag, "bitmapText = $bitmapText")
		if (bitmapText != null) {
			
			val deltaTime = GameThread.deltaTime.toFloat()
			val paint = Paint()
			paint.isAntiAlias = true
			val matrix = Matrix()
			val pointF = PointF(itemSticker!!.leftRectContent, itemSticker!!.topRectContent)
			// Translating first and then scaling about the text's centre keeps the squeezed text
			// centred. With left 100 and width 200, the centre is 200, and at scale 0.9 the left
			// edge moves to 110.
			matrix.setTranslate(pointF.x, pointF.y)
			matrix.postScale(
				scaleValue.getValue(deltaTime),
				1f,
				pointF.x + bitmapText!!.width / 2f,
				pointF.y + bitmapText!!.height / 2f
			)
			bitmapCanvas!!.drawBitmap(bitmapText!!, matrix, paint)
		}
	}
	
}
