/*
 * Keeps twelve overlay effects and draws the selected one onto a shared canvas. init stores the
 * canvas and size, resets the companion settings, scales the app icon into the shared bitmapFX,
 * fills listFX and selects effect 0. setFX turns drawing off, records the new index and
 * initializes that effect on a background coroutine, turning drawing back on only if the index is
 * still the same when it ends. draw clears the canvas on every call and delegates only while
 * isDraw and isControlDrawFromShape are both true.
 */
package g3.camerag.particles

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PorterDuff

import g3.camerag.R
import g3.camerag.myObject.ObjectOverlayFX

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Control draw all Particles
 * 1. init all fx Particles
 */
class ControllerParticles {
    var context: Context? = null
    var canvasFX: Canvas? = null
    var widthCanvas: Int = 0
    var heightCanvas: Int = 0
    //list item FX
    var listFX: ArrayList<ObjectOverlayFX> = ArrayList()
    // index FX current
    var indexFX = -1
    //status control draw
    var isDraw = false
    // control draw shape by code or never
    var isControlDrawFromShape = false

    fun init(context: Context, canvasPhotoFX: Canvas?, widthCanvas: Int, heightCanvas: Int) {
        this.context = context
        this.canvasFX = canvasPhotoFX
        this.widthCanvas = widthCanvas
        this.heightCanvas = heightCanvas

        // Companion settings are shared by every instance and read by the effect items, so this
        // resets them globally.
        minScale = 0.5f
        totalItemDraw = 20

        //init bitmap preset
        val bm = BitmapFactory.decodeResource(context.resources, R.drawable.icon_app)
        // Must follow the widthCanvas assignment, since the scaled size is derived from it.
        scaleBitmap(bm)

        listFX.add(OverlayFX1())
        listFX.add(OverlayFX2())
        listFX.add(OverlayFX3())
        listFX.add(OverlayFX4())
        listFX.add(OverlayFX5())
        listFX.add(OverlayFX6())
        listFX.add(OverlayFX7())
        listFX.add(OverlayFX8())
        listFX.add(OverlayFX9())
        listFX.add(OverlayFX10())
        listFX.add(OverlayFX11())
        listFX.add(OverlayFX12())

        // Proceeds on first init because indexFX starts at -1.
        setFX(0)
    }


    /**
     * Clears the canvas; the current FX is drawn only while isDraw and isControlDrawFromShape are set.
     */
    @Synchronized
    fun draw() {
        //drawable Canvas always clear
        canvasFX?.drawColor(0, PorterDuff.Mode.CLEAR)

        if (isDraw && isControlDrawFromShape) {
            listFX[indexFX].draw()
        }
    }

    /**
     * set FX bubble
     */
    @Synchronized
    fun setFX(indexFX: Int) {
        // Reselecting the current effect is ignored, so it is not reinitialized.
        if (indexFX == this.indexFX) {
            return
        }
        if (indexFX > -1 && indexFX < listFX.size) {
            isDraw = false
            this.indexFX = indexFX
            GlobalScope.launch {
                this@ControllerParticles.listFX[indexFX].clear()

                listFX[indexFX].init(context!!, canvasFX, widthCanvas, heightCanvas)
                synchronized(this@ControllerParticles) {
                    // If setFX or none changed the index meanwhile, the older job leaves isDraw
                    // false; e.g. setFX(2) then setFX(5): job 2 sees 5 and does not enable
                    // drawing.
                    if (this@ControllerParticles.indexFX == indexFX) {
                        isDraw = true
                    }
                }
            }
        }
    }

    fun changeBitmap(bitmap: Bitmap) {
        if (indexFX > -1 && indexFX < listFX.size) {
            scaleBitmap(bitmap)
            listFX[indexFX].bitmapChange()
        }
    }

    private fun scaleBitmap(bitmap: Bitmap) {
        // Width is 10% of canvas width and height keeps the aspect ratio: a 1080 canvas gives 108,
        // so a 200x100 bitmap becomes 108x54.
        val scaleSize = widthCanvas / 100f * 10
        ControllerParticles.bitmapFX = Bitmap.createScaledBitmap(bitmap, scaleSize.toInt(),
            (scaleSize * bitmap!!.height / bitmap.width).toInt(), true)
    }

    companion object {
        var bitmapFX: Bitmap? = null
        var totalItemDraw = 20
        var minScale = 0.5f
        const val MAX_ITEM = 50
    }


    @Synchronized
    fun none() {
        isDraw = false
        canvasFX!!.drawColor(0, PorterDuff.Mode.CLEAR)
        // Afterwards indexFX is -1, so the next setFX with any valid index reinitializes that
        // effect.
        if (indexFX > -1 && indexFX < listFX.size) {
            listFX[indexFX].clear()
        }
        indexFX = -1
    }
}
