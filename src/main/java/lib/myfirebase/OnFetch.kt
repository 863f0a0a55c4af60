package lib.myfirebase

/**
 * Result of a Remote Config fetch: the string stored under the package-name key, or a failure.
 */
interface OnFetch {
    fun OnSuccess(data: String)
    fun OnFail()
}
