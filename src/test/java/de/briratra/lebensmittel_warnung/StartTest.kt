/*
 * Checks what MyApplication sets up when the app starts: the settings store, ACRA crash reports,
 * Firebase, topic subscriptions and the notification channel. The first test relies on the start
 * that Robolectric runs for each test; restart() calls attachBaseContext on a new MyApplication
 * with the same base context, so values saved before it behave like settings of an installed app.
 * Crash reports end at the server inherited from ServerTest.
 */
package de.briratra.lebensmittel_warnung

import android.app.NotificationManager
import android.content.Context
import de.briratra.lebensmittel_warnung.utils.helper.ContextSingleton
import android.os.Bundle
import com.google.firebase.FirebaseApp
import org.acra.ACRA
import org.acra.sender.SendingConductor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class StartTest : ServerTest() {

    /** Runs MyApplication's set-up again, as a later start of the installed app does. */
    private fun restart() {
        // attachBaseContext is protected, so it is called by reflection; only the new instance's
        // effects on shared state, such as ContextSingleton and topic calls, are checked.
        ReflectionHelpers.callInstanceMethod<Any>(
            MyApplication(), "attachBaseContext",
            ClassParameter.from(Context::class.java, RuntimeEnvironment.getApplication().baseContext)
        )
    }

    @Test
    fun firstStartSetsUpPreferencesAndCrashReportsAndClearsOldSettings() {
        assertSame(RuntimeEnvironment.getApplication(), ContextSingleton.getInstance().applicationContext)
        assertTrue(ACRA.isInitialised)
        assertEquals("lebensmittel-warnung", FirebaseApp.getInstance().options.projectId)
        // has_google was stored, then cleared with everything else by the first start
        assertTrue(ContextSingleton.getInstance().all.isEmpty())

        // handleSilentException records a report without ending the test.
        ACRA.errorReporter.handleSilentException(IllegalStateException("Testfehler"))
        // ACRA sends from a job service that Robolectric does not run: the test does that part.
        val executor = ReflectionHelpers.getField<Any>(ACRA.errorReporter, "reportExecutor")
        // The conductor is built from the config the executor holds and sends the stored reports
        // on this thread; single() then fails if no report or more than one reached the server.
        SendingConductor(RuntimeEnvironment.getApplication(), ReflectionHelpers.getField(executor, "config"))
            .sendReports(false, Bundle())
        assertTrue(server.crashReports.single().contains("Testfehler"))
        assertTrue(server.crashReports.single().contains("\"APP_VERSION_NAME\":\"10.0.2.4114\""))
    }

    @Test
    fun laterStartKeepsSettingsAndStoresThatPlayServicesAreMissing() {
        // firstStart2020 set to false marks the first start as done, so restart() keeps
        // country_key instead of clearing it.
        ContextSingleton.getInstance().save("firstStart2020", false)
        ContextSingleton.getInstance().save("country_key", "bayern")

        restart()

        // Reading with default true proves has_google was written as false rather than left
        // absent; without Play services no topic call is made.
        assertFalse(ContextSingleton.getInstance().getBoolean("has_google", true))
        assertEquals("bayern", ContextSingleton.getInstance().getString("country_key", null))
        assertTrue(ShadowTopics.calls.isEmpty())
    }

    @Test
    @Config(shadows = [ShadowPlayServices::class, ShadowTopics::class])
    fun withPlayServicesTheDevTopicAndTheChannelAreSetUp() {
        ContextSingleton.getInstance().save("firstStart2020", false)
        restart()

        assertTrue(ContextSingleton.getInstance().getBoolean("has_google", false))
        // contains() is used because the start may record other topic calls besides the
        // subscription to 2020-dev.
        assertTrue(ShadowTopics.calls.contains("+2020-dev"))
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // The channel id is the app package followed by .ANDROID, the one SettingsTest sends to
        // the system channel screen.
        assertNotNull(notifications.getNotificationChannel("de.briratra.lebensmittel_warnung.ANDROID"))
    }
}
