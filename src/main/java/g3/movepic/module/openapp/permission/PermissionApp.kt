package g3.movepic.module.openapp.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Storage permission request for the onboarding. onDenied runs when the user refuses (the confirm
 * page follows), onGranted when everything asked for was granted (straight to the folder page).
 */
class PermissionApp(private val onDenied: () -> Unit, private val onGranted: () -> Unit) {

    companion object {
        const val REQUEST_CODE_STORAGE = 1001
        val STORAGES = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Asks only when something is missing; the answer arrives in onRequestPermissionsResult.
     */
    fun requestPermission(activity: Activity) {
        if (!hasPermissions(activity, *STORAGES)) {
            ActivityCompat.requestPermissions(activity, STORAGES, REQUEST_CODE_STORAGE)
        }
    }

    fun hasPermissions(context: Context, vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray,
        activity: Activity
    ) {
        if (requestCode != REQUEST_CODE_STORAGE) return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onGranted()
        } else {
            onDenied()
        }
    }
}
