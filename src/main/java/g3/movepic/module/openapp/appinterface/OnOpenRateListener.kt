/*
 * Rating-flow callbacks: rate, send feedback text, or finish the flow.
 */
package g3.movepic.module.openapp.appinterface

interface OnOpenRateListener {
    fun onRate()
    fun onFeedback(message: String)
    fun onFinish()
}
