/*
 * A view that captures its own touches and forwards each MotionEvent to one of three handlers
 * chosen by type: the sticker controller, the text sticker controller or the dispersion manager.
 * setT or the t property switches the handler. A handler only receives events once it has been
 * assigned.
 */
package g3.camerag.customView

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import g3.camerag.dispersion.ManagerDispersion
import g3.camerag.sticker.ControllerSticker

class CustomViewTouch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int=0): View(context, attrs,defStyleAttr),View.OnTouchListener{
    var controllerSticker: ControllerSticker?=null
    var controllerTextSticker: ControllerSticker?=null
    var managerDispersion: ManagerDispersion?= null
    val TEXT=1
    val STICKER=2
    val DISPERSION=3
    /**
     * It starts as STICKER, so sticker touches are routed before setT is ever called.
     */
    var type=STICKER
    private val tag = "CustomViewTouch"
    init{
        setOnTouchListener(this)
    }
    fun setT(type: Int){
        this.type=type
        Log.d(tag,"type = "+this.type)
    }

    /**
     * Property form of setT, used by the callers that switch the handler.
     */
    @set:JvmName("setTValue")
    var t: Int
        get() = type
        set(value) {
            setT(value)
        }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        Log.d(tag,"onTouch type = "+type)
        if(type==STICKER && controllerSticker!=null){
            Log.d(tag,"STICKER")
            controllerSticker!!.onTouch(event)

        } else if(type==TEXT && controllerTextSticker!=null){
            Log.d(tag,"TEXT")
            controllerTextSticker!!.onTouch(event)
        } else if(type==DISPERSION && managerDispersion!=null){
            Log.d(tag,"DISPERSION")
            managerDispersion!!.onTouch(event)
        }
        // It returns true even when no handler matched, so the view consumes every touch.
        return true
    }
}
