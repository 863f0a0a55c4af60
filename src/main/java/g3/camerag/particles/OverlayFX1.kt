/*
 * Builds a fixed pool of ControllerParticles.MAX_ITEM ItemOverlayFX1 sprites in init, then draws
 * the first totalItemDraw of them on each draw call. bitmapChange only assigns the shared bitmap
 * to every item and rebuilds nothing else.
 */
package g3.camerag.particles

import android.content.Context
import android.graphics.Canvas
import g3.camerag.myObject.ObjectOverlayFX

class OverlayFX1: ObjectOverlayFX() {
    private var listItemOverlayFX=ArrayList<ItemOverlayFX1>()

    override fun init(context: Context?, canvas: Canvas?, widthCanvas: Int, heightCanvas: Int) {
        this.context=context
        this.canvas=canvas
        this.widthCanvas=widthCanvas
        this.heightCanvas=heightCanvas
        // Clearing first lets init run again without the pool growing past MAX_ITEM.
        listItemOverlayFX.clear()

        for(i in 0 until ControllerParticles.MAX_ITEM){
            val itemOverlayFX= ItemOverlayFX1()
            // canvas and bitmapFX must be non-null here or !! throws.
            itemOverlayFX.init(canvas!!,
                ControllerParticles.bitmapFX!!
            )
            listItemOverlayFX.add(itemOverlayFX)
        }

    }

    override fun draw() {
        if(ControllerParticles.totalItemDraw>0) {
            // totalItemDraw must not exceed the pool size, or indexing throws.
            for (i in 0 until ControllerParticles.totalItemDraw) {
                listItemOverlayFX[i].draw()
            }
        }
    }

    override fun bitmapChange() {
        for(i in 0 until ControllerParticles.MAX_ITEM)listItemOverlayFX[i].bitmap=ControllerParticles.bitmapFX!!
    }

    override fun clear() {

    }
}
