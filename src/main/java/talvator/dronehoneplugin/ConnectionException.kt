/*
 * Declares an exception that carries a DeviceErrorType alongside its message.
 */
package talvator.dronehoneplugin

class ConnectionException(message: String, val errorState: DeviceErrorType) : Throwable(message, null)
