// Replacement for the in-house lib.managerstorage module: result callback of ManagerStorage.getStringFromUrl.
package lib.managerstorage

interface OnGetStringFromUrlListener {
    fun OnSuccessListener(str: String)
    fun OnFailListener()
}
