/*
 * Keeps an ordered list of photo effects and draws the selected one onto a shared canvas. init
 * must run first, because it stores the context and canvas that setPhotoFX hands to each effect.
 * draw, setPhotoFX and none are all synchronized on the controller, so a frame never runs while
 * the selection is changing.
 */
package g3.camerag.photoFX

import android.content.Context
import android.graphics.Canvas
import android.graphics.PorterDuff
import g3.camerag.myObject.ObjectFX
import g3.camerag.photoFX.combo.PhotoCombo1
import g3.camerag.photoFX.combo.PhotoCombo2
import g3.camerag.photoFX.combo.PhotoCombo3
import g3.camerag.photoFX.combo.PhotoCombo4
import g3.camerag.photoFX.combo.PhotoCombo5

class ControllerPhotoFX {
    var context: Context? = null
    var canvasPhotoFX: Canvas? = null
    var widthCanvas = 0
    var heightCanvas = 0
    var isDraw  = false
    var listPhotoFX = ArrayList<ObjectFX>()
    /**
     * A value of -1 means no effect is selected. isDraw is only set true after this holds a valid
     * index, so draw never reads the list with -1.
     */
    var indexPhotoFX = -1

    fun init(context: Context, canvasPhotoFX: Canvas?, widthCanvas: Int, heightCanvas: Int) {
        this.context = context
        this.canvasPhotoFX = canvasPhotoFX
        this.widthCanvas = widthCanvas
        this.heightCanvas = heightCanvas

        // Entries are appended in this order, so indices 0-4 are the combos (5 down to 1) and
        // index 5 onward is PhotoFX1 to PhotoFX18. The adapter shows this same list, so its
        // positions are these indices.
        listPhotoFX.add(PhotoCombo5())
        listPhotoFX.add(PhotoCombo4())
        listPhotoFX.add(PhotoCombo3())
        listPhotoFX.add(PhotoCombo2())
        listPhotoFX.add(PhotoCombo1())

        listPhotoFX.add(PhotoFX1())
        listPhotoFX.add(PhotoFX2())
        listPhotoFX.add(PhotoFX3())
        listPhotoFX.add(PhotoFX4())
        listPhotoFX.add(PhotoFX5())
        listPhotoFX.add(PhotoFX6())
        listPhotoFX.add(PhotoFX7())

        listPhotoFX.add(PhotoFX8())
        listPhotoFX.add(PhotoFX9())
        listPhotoFX.add(PhotoFX10())
        listPhotoFX.add(PhotoFX11())

        listPhotoFX.add(PhotoFX12())
        listPhotoFX.add(PhotoFX13())
        listPhotoFX.add(PhotoFX14())
        listPhotoFX.add(PhotoFX15())
        listPhotoFX.add(PhotoFX16())
        listPhotoFX.add(PhotoFX17())
        listPhotoFX.add(PhotoFX18())
    }


    @Synchronized
    fun draw(){
        if (isDraw){
            listPhotoFX[indexPhotoFX].draw()
        }
    }

    @Synchronized
    fun setPhotoFX(indexFX: Int){
        // Reselecting the current effect returns early and does not restart it. Out-of-range
        // indices are ignored and leave the current effect running.
        if (indexFX==indexPhotoFX){
            return
        }
        if (indexFX>-1 && indexFX< listPhotoFX.size){
            canvasPhotoFX?.drawColor(0, PorterDuff.Mode.CLEAR)
            isDraw = false
            indexPhotoFX = indexFX
            listPhotoFX[indexFX].clear()
            listPhotoFX[indexPhotoFX].init(context!!,canvasPhotoFX)
            isDraw = true
        }
    }

    @Synchronized
    fun none(){
        isDraw = false
        canvasPhotoFX?.drawColor(0, PorterDuff.Mode.CLEAR)
        if (indexPhotoFX>-1 && indexPhotoFX< listPhotoFX.size){
            listPhotoFX[indexPhotoFX].clear()
        }

        indexPhotoFX = -1
    }
}
