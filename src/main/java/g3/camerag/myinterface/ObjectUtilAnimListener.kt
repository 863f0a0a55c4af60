/*
 * Callbacks receiving an ObjectUtilAnim when a loop ends or it finishes.
 */
package g3.camerag.myinterface

import g3.camerag.myObject.ObjectUtilAnim

interface ObjectUtilAnimListener {
    fun onFinishLoop(objectUtilAnim: ObjectUtilAnim)
    fun onFinished(objectUtilAnim: ObjectUtilAnim)
}
