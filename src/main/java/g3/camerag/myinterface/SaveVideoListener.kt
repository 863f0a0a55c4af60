/*
 * Video-save callbacks: start, percent, messages, crop step, output path, failure, cancel.
 */
package g3.camerag.myinterface

interface SaveVideoListener {
    fun onFail()
    fun onCancel()
    fun onDone(path: String)
    fun onStart()
    fun onPercent(percent: Float)
    fun onCropVideo()
    fun onSendMessage(message:String)
}
