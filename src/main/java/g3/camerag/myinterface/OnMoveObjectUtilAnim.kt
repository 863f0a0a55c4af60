/*
 * Callbacks receiving a MoveObjectUtilAnim when a loop ends or it finishes.
 */
package g3.camerag.myinterface

import g3.camerag.myObject.MoveObjectUtilAnim

interface OnMoveObjectUtilAnim {
    fun OnFinishLoop(objectUtilAnim: MoveObjectUtilAnim)
    fun OnFinished(objectUtilAnim: MoveObjectUtilAnim)
}
