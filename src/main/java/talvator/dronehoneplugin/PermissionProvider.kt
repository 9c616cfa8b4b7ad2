package talvator.dronehoneplugin

/**
 * Tells whether a runtime permission is granted.
 */
interface PermissionProvider {
    fun hasPermission(permission: String): Boolean
}
