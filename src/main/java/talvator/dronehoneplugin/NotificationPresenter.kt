package talvator.dronehoneplugin

import com.galdetix.android.util.NotificationUtil

class NotificationPresenter : ConnectionListener {
    /**
     * Clearing uses the same id that was posted.
     */
    override fun clearNotification(notificationId: Int) {
        NotificationUtil.getInstance().clearNotification(notificationId)
    }

    /**
     * The title is passed twice, as both ticker and title text; posting again with the same id
     * replaces that notification.
     */
    override fun postNotification(notificationId: Int, title: String, message: String) {
        NotificationUtil.getInstance().postNotification(
            notificationId,
            com.galdetix.app.m.h.ic_atak_launcher,
            title,
            title,
            message
        )
    }
}
