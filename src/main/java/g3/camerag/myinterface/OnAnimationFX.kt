/*
 * Callbacks passing a UtilAnimationFX at start, on value and Px/Py updates, and at finish.
 */
package g3.camerag.myinterface

import g3.camerag.util.UtilAnimationFX

interface OnAnimationFX {
    fun onUpdateAnimation(utilAnimationFX: UtilAnimationFX)
    fun onUpdatePxPyAnimation(utilAnimationFX: UtilAnimationFX)
    fun onStartAnimation(utilAnimationFX: UtilAnimationFX)
    fun onFinishAnimation(utilAnimationFX: UtilAnimationFX)
}
