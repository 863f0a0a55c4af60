/*
 * Onboarding callbacks: policy, support, and saving with a chosen folder and type.
 */
package g3.movepic.module.openapp.appinterface

interface OnOpenAppListener {
    fun onPolicy()
    fun onSupport()
    fun onSaveClick(folder: String, type: String)
}
