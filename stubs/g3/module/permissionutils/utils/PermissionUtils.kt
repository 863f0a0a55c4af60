// Replacement for the in-house g3.module.permissionutils module: runtime-permission requests and
// result routing (granted / rationale / permanently denied), plus the two explanation dialogs.
package g3.module.permissionutils.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionConstants {
    val listPermissionsCamera = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}

interface RequestPermissionListener {
    fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit)
    fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit)
    fun onPermissionGranted()
}

interface PermissionResultListener {
    fun onPermissionRationaleShouldBeShown()
    fun onPermissionGranted()
    fun onPermissionPermanentlyDenied()
}

private const val PREF_ASKED = "permission_utils_asked"

/**
 * Granted at once if all are held. A denied permission with a rationale goes to the rationale
 * callback; one already asked for without a rationale counts as permanently denied; otherwise the
 * system request is made (its answer arrives in onRequestPermissionsResult).
 */
fun requestPermissionsActivity(
    activity: Activity, permissions: Array<String>, requestCode: Int, listener: RequestPermissionListener
) {
    val denied = permissions.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }
    if (denied.isEmpty()) {
        listener.onPermissionGranted()
        return
    }
    val asked = activity.getSharedPreferences(PREF_ASKED, Context.MODE_PRIVATE)
    val request = {
        asked.edit().apply { denied.forEach { putBoolean(it, true) } }.apply()
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
    when {
        denied.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
            listener.onPermissionRationaleShouldBeShown(request)
        denied.any { asked.getBoolean(it, false) } ->
            listener.onPermissionPermanentlyDenied { openAppSetting(activity) }
        else -> request()
    }
}

/** Routes a permission result with requestCode == expectedCode; other codes are ignored. */
fun handleOnRequestPermissionResult(
    activity: Activity, expectedCode: Int, requestCode: Int, permissions: Array<String>,
    grantResults: IntArray, listener: PermissionResultListener
) {
    if (requestCode != expectedCode || grantResults.isEmpty()) return
    val denied = permissions.filterIndexed { i, _ -> grantResults[i] != PackageManager.PERMISSION_GRANTED }
    when {
        denied.isEmpty() -> listener.onPermissionGranted()
        denied.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
            listener.onPermissionRationaleShouldBeShown()
        else -> listener.onPermissionPermanentlyDenied()
    }
}

private fun openAppSetting(activity: Activity) {
    activity.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
    )
}

object PermissionAppUtils {
    fun showDialogAllow(activity: Activity, onAllow: () -> Unit, onCancel: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("Permission required")
            .setMessage("The app needs these permissions to take and edit your photos.")
            .setPositiveButton("Allow") { _, _ -> onAllow() }
            .setNegativeButton("Cancel") { _, _ -> onCancel() }
            .show()
    }

    fun showDialogDenied(activity: Activity, onOpenSettings: () -> Unit, onCancel: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("Permission denied")
            .setMessage("Please allow the permissions in the app settings.")
            .setPositiveButton("Settings") { _, _ -> onOpenSettings() }
            .setNegativeButton("Cancel") { _, _ -> onCancel() }
            .show()
    }
}
