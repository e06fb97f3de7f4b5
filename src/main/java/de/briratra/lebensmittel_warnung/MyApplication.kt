/*
 * Sets up process-wide state as soon as the application gets its base context. ContextSingleton is
 * initialized with this application first, because every later step reads or writes through it.
 * ACRA crash reporting is configured next, then the Play Services check result is stored under
 * has_google. Firebase is initialized after that, but the topic subscription and
 * NotificationUtilsO are created only when that check returned true.
 */
package de.briratra.lebensmittel_warnung

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import de.briratra.lebensmittel_warnung.utils.NotificationUtilsO
import de.briratra.lebensmittel_warnung.utils.UtilsL
import de.briratra.lebensmittel_warnung.utils.helper.ContextSingleton
import org.acra.config.httpSender
import org.acra.config.limiter
import org.acra.config.toast
import org.acra.ktx.initAcra
import org.acra.sender.HttpSender

class MyApplication : MultiDexApplication() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs right after super so the singleton holds a usable context before ACRA or the
        // preference reads below touch it.
        ContextSingleton.getInstance().initialize(this).setSharedPrefs()
        initAcra {
            buildConfigClass = BuildConfig::class.java
            httpSender {
                uri = "https://reports.example/lmw/report/index.php"
                httpMethod = HttpSender.Method.POST
                enabled = true
            }
            toast {
                text = getString(R.string.app_name) + " wurde geschlossen!"
                enabled = true
            }
            // Caps reports at five per exception class, per stack trace, for failed sends and
            // overall; counts and queued reports are cleared when the app is updated.
            limiter {
                resetLimitsOnAppUpdate = true
                deleteReportsOnAppUpdate = true
                exceptionClassLimit = 5
                failedReportLimit = 5
                overallLimit = 5
                stacktraceLimit = 5
                enabled = true
            }
        }

        // Firebase has_google_play_services
        val google = UtilsL.checkPlayServices()
        ContextSingleton.getInstance().save("has_google", google)
        // FCM Notifications
        FirebaseApp.initializeApp(this)

        if (google) {
            FirebaseMessaging.getInstance().subscribeToTopic("2020-dev")
            NotificationUtilsO(baseContext)
        }
        // The default is true, so a missing firstStart2020 key also triggers removeAll.
        if (ContextSingleton.getInstance().getBoolean("firstStart2020", true)) ContextSingleton.getInstance().removeAll()

    }

}
