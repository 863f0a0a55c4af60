/*
 * Renders a fixed pool of ItemOverlayFX6 particles on one shared canvas. init builds
 * ControllerParticles.MAX_ITEM items, each bound to the canvas and ControllerParticles.bitmapFX,
 * and both must be non-null at that point. draw renders the first totalItemDraw items, and
 * bitmapChange rebinds every item to the current bitmap, so init has to run before either.
 */
package g3.camerag.particles

import android.content.Context
import android.graphics.Canvas

import g3.camerag.myObject.ObjectOverlayFX

import java.util.ArrayList

class OverlayFX6 : ObjectOverlayFX() {

    private var listItemOverlayFX = ArrayList<ItemOverlayFX6>()

    override fun init(context: Context?, canvas: Canvas?, widthCanvas: Int, heightCanvas: Int) {
        this.context = context
        this.canvas = canvas
        this.widthCanvas = widthCanvas
        this.heightCanvas = heightCanvas

        // Clearing first keeps a repeated init at MAX_ITEM items instead of appending a second
        // pool.
        listItemOverlayFX.clear()

        for (i in 0 until ControllerParticles.MAX_ITEM) {
            // Add new item
            val item = ItemOverlayFX6()
            item.init(
                canvas = canvas!!,
                bitmap = ControllerParticles.bitmapFX!!
            )
            // Add
            listItemOverlayFX.add(item)
        }
    }

    override fun draw() {
        // Draw items
        val totalItemDraw = ControllerParticles.totalItemDraw
        if (totalItemDraw > 0) {
            // totalItemDraw must stay at or below MAX_ITEM; with a value of 3, only items 0 to 2
            // are drawn.
            for (i in 0 until totalItemDraw) {
                // Get item
                val item = listItemOverlayFX[i]
                // Draw
                item.draw()
            }
        }
    }

    override fun clear() {}

    override fun bitmapChange() {
        for (i in 0 until ControllerParticles.MAX_ITEM) {
            val item = listItemOverlayFX[i]
            item.bitmap = ControllerParticles.bitmapFX!!
        }
    }

}
