package lib.admob

/**
 * Called when an ad has closed or was skipped, so the caller carries on.
 */
fun interface OnContinueListener {
    fun onContinue()
}
