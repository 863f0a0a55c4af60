/*
 * Abstract base for canvas-drawing effects; it holds context, canvas, size, an init flag and a
 * paint, and subclasses implement init, draw and clear.
 */
package g3.camerag.myObject

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

abstract class ObjectFX {
    var context :Context? = null
    var canvas: Canvas? = null

    var widthCanvas = 0

    var heightCanvas = 0

    var isInit = false

    abstract fun init(context: Context?,canvas: Canvas?)
    abstract fun draw()

    abstract fun clear()

    var paintModeDraw : Paint? =null


}
