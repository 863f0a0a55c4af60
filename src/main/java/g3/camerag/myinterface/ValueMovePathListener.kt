/*
 * Callbacks receiving a ValueMovePath when a loop ends or it finishes.
 */
package g3.camerag.myinterface

import g3.camerag.myObject.ValueMovePath

interface ValueMovePathListener {
    fun OnFinishLoop(valueMovePath: ValueMovePath)
    fun OnFinished(valueMovePath: ValueMovePath)
}
