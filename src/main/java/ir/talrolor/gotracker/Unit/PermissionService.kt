/*
 * Reports whether the wrapped activity currently holds a runtime permission, by comparing the
 * compat check with PERMISSION_GRANTED.
 */
package ir.talrolor.gotracker.Unit

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

class PermissionService(private val activity: Activity) {

    fun checkPermission(permission: String): Boolean {
        return ActivityCompat.checkSelfPermission(
            activity,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

}
