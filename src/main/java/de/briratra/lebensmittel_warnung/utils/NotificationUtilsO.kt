/*
 * Creating an instance registers one notification channel, named after the app, with default
 * importance. Below Android O there is no channel API, so on those versions the constructor does
 * nothing.
 */
package de.briratra.lebensmittel_warnung.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import de.briratra.lebensmittel_warnung.R

/**
 * Creates the notification channel that the push messages use and SettingsActivity opens.
 */
class NotificationUtilsO(context: Context) {
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "de.briratra.lebensmittel_warnung.ANDROID",
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }
}
