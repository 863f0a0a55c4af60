/*
 * Abstract base for overlay effects holding context, canvas, size and an init flag; subclasses get
 * the size through init and implement draw, bitmapChange and clear.
 */
package g3.camerag.myObject

import android.content.Context
import android.graphics.Canvas

abstract class ObjectOverlayFX {
    var context :Context? = null
    var canvas: Canvas? = null

    var widthCanvas = 0

    var heightCanvas = 0

    var isInit = false
    abstract fun init(context: Context?,canvas: Canvas?,widthCanvas: Int, heightCanvas: Int)
    abstract fun draw()
    abstract fun bitmapChange()

    abstract fun clear()


}
