/*
 * Draws a sticker's text with a diagonal band cut out of it and edged in white. The band's width
 * is animated over a repeating loop that stops for a timed pause at set loop ends.
 * initValueCurrent must run after init and before draw, because it renders the text bitmap, makes
 * an offscreen copy of the sticker's animation bitmap and builds the animation state. Each draw
 * clears that copy, paints the text, then either counts down the pause or cuts and outlines the
 * band. It then composites the copy onto the sticker's animation canvas.
 */
package g3.camerag.sticker.animtextsticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myObject.TimeDelayUtilAnim
import g3.camerag.myinterface.ObjectUtilAnimListener
import g3.camerag.sticker.AnimTextStickerObjectFX
import g3.camerag.sticker.ItemSticker
import kotlin.math.pow

class AnimTextLineOpenClose : AnimTextStickerObjectFX() {
	val tag = "TXT_S3"
	var radiusValue: ObjectUtilAnim = ObjectUtilAnim()
	override fun resetAnimForSave() {
		initAnim()
	}
	
	var bitmapText: Bitmap? = null
	var bitmapTmp: Bitmap? = null
	var canvasTmp: Canvas? = null
	var timeDelayUtilAnim: TimeDelayUtilAnim? = null
	override fun clear() {
	
	}
	
	override fun initValueCurrent(itemSticker: ItemSticker) {
		this.itemSticker = itemSticker
		bitmapText = itemSticker.createBitmapText()
		// A Canvas can only wrap a mutable bitmap, so the copy is made mutable. It has the
		// animation bitmap's size, so it can be drawn back at 0,0 with the same coordinates.
		bitmapTmp = itemSticker.getBitmapAnim()!!.copy(itemSticker.getBitmapAnim()!!.config, true)
		canvasTmp = Canvas(bitmapTmp!!)
		initPoint()
		initAnim()
		Log.d(tag, "initValueCurrent")
		isInitCurrent = true
	}
	
	private fun initAnim() {
		// This is the diagonal of the text bitmap, which is the band's length; for a 300 by 400
		// bitmap it is 500.
		val l = Math.sqrt(bitmapText!!.width.toDouble().pow(2.0) + bitmapText!!.height.toDouble().pow(2.0))
		radiusValue = ObjectUtilAnim()
		// The counter is local to this call, so every initAnim, including the one from
		// resetAnimForSave, starts the pause cycle afresh.
		var count = 0
		radiusValue.init(
			l.toFloat(),
			0f,
			200f,
			Ease.LINEAR,
			true,
			-1,
			0f,
			object : ObjectUtilAnimListener {
				// pause after the first loop and then after every second loop
				override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {
					count++
					if (count == 1) {
						radiusValue.isPause = true
					}
					if (count == 3) {
						radiusValue.isPause = true
						// Resetting to 1 rather than 0 lets the cycle go on as counts 2 and 3
						// without reaching the first-pause case again.
						count = 1
					}
				}
				
				override fun onFinished(objectUtilAnim: ObjectUtilAnim) {}
			}
		)
		timeDelayUtilAnim = TimeDelayUtilAnim()
		timeDelayUtilAnim!!.init(2000f)
	}
	
	private fun initPoint() {}
	override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX? {
		
		val animTextWave = AnimTextLineOpenClose()
		animTextWave.init(context, canvas)
		
		return animTextWave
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
			
			// The copy is cleared each frame so that last frame's band cut does not remain.
			canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
			val deltaTime = GameThread.deltaTime.toFloat()
			val paint = Paint()
			paint.isAntiAlias = true
			val matrix = Matrix()
			val pointF = PointF(itemSticker!!.leftRectContent, itemSticker!!.topRectContent)
			matrix.setTranslate(pointF.x, pointF.y)
			matrix.postScale(
				1f, 1f, pointF.x + bitmapText!!.width / 2f, pointF.y + bitmapText!!.height / 2f
			)
			canvasTmp!!.drawBitmap(
				bitmapText!!,
				pointF.x,
				pointF.y,
				paint
			)
			
			if (radiusValue.isPause) {
				// While paused, the text is shown whole; once waitDelay returns false, the
				// animation resumes and the delay restarts.
				if (!timeDelayUtilAnim!!.waitDelay(deltaTime)) {
					radiusValue.isPause = false
					timeDelayUtilAnim!!.reStart()
				}
			} else {
				// This value is read once per frame and sets the width of both the erased band and
				// the white outline.
				val value = radiusValue.getValue(deltaTime)
				paint.style = Paint.Style.FILL_AND_STROKE
				paint.strokeWidth = value
				paint.xfermode =
					PorterDuffXfermode(PorterDuff.Mode.CLEAR)
				canvasTmp!!.drawLine(
					pointF.x, pointF.y, pointF.x + bitmapText!!.width,
					pointF.y + bitmapText!!.height, paint
				)
				
				val paint1 = Paint()
				paint1.style = Paint.Style.STROKE
				paint1.strokeWidth = value
				paint1.color = Color.WHITE
				canvasTmp!!.drawLine(
					pointF.x, pointF.y, pointF.x + bitmapText!!.width,
					pointF.y + bitmapText!!.height, paint1
				)
				paint1.xfermode =
					PorterDuffXfermode(PorterDuff.Mode.CLEAR)
				paint1.strokeWidth = value - 2f
				canvasTmp!!.drawLine(
					pointF.x, pointF.y, pointF.x + bitmapText!!.width,
					pointF.y + bitmapText!!.height, paint1
				)
				
			}
			
			bitmapCanvas!!.drawBitmap(bitmapTmp!!, 0f, 0f, Paint())
		}
	}
	
}
