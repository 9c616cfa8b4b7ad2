/*
 * Answers permission queries by passing the Android context and the permission name to l.a.
 */
package talvator.dronehoneplugin

import android.content.Context
import com.galdetix.app.l

class ContextPermissionChecker(
    private val context: Context
) : PermissionProvider {
    override fun hasPermission(
        permission: String,
    ): Boolean =
        l.a(context, permission)
}
