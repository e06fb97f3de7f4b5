/*
 * Drives SettingsActivity under Robolectric and checks its preference screen against stored
 * settings, topic subscriptions and the server. Each test builds a fresh activity with open() and
 * reaches single preferences by key through preference(), which looks them up in the fragment
 * placed in R.id.settings. Tests that add ShadowPlayServices and ShadowTopics run as if Play
 * services were present, and ShadowTopics.calls records each topic change as "+topic" or "-topic";
 * without these shadows the push options stay hidden. Values saved through ContextSingleton before
 * open() act as settings already stored by an earlier session.
 */
package de.briratra.lebensmittel_warnung

import android.provider.Settings
import android.view.View
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import de.briratra.lebensmittel_warnung.utils.helper.ContextSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SettingsTest : ServerTest() {
    /**
     * The sixteen state keys, in the order the activity walks them; the expected topic calls below
     * are built from this list and compared as whole lists, so this order must match the
     * activity's own.
     */
    private val states = listOf(
        "baden-wuerttemberg", "bayern", "berlin", "brandenburg", "bremen", "hamburg", "hessen",
        "mecklenburgvorpommern", "niedersachsen", "nordrheinwestfalen", "rheinlandpfalz", "saarland",
        "sachsen", "sachsenanhalt", "schleswigholstein", "thueringen"
    )

    /**
     * setup() takes the activity through create, start, resume and visible, so preferences and
     * their listeners exist when a test reads them.
     */
    private fun open(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * The !! turns a missing key into a NullPointerException, so a renamed preference fails at the
     * lookup rather than at an assertion.
     */
    private fun <T : Preference> SettingsActivity.preference(key: String): T =
        (supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat).findPreference(key)!!

    @Test
    fun withoutPlayServicesThePushOptionsAreHidden() {
        val activity = open()

        // The subtitle carries the version name, the same string StartTest finds as
        // APP_VERSION_NAME in the crash report.
        assertEquals("10.0.2.4114", activity.supportActionBar!!.subtitle)
        assertFalse(activity.preference<Preference>("catLeben").isVisible)
        assertFalse(activity.preference<SwitchPreference>("notification").isVisible)
        assertFalse(activity.preference<MultiSelectListPreference>("bedarf_country_list").isVisible)
        // The Bedarf switch still shows without Play services while its country list is hidden;
        // update reads as checked with nothing stored, so it defaults to on.
        assertTrue(activity.preference<SwitchPreference>("bedarf").isVisible)
        assertTrue(activity.preference<SwitchPreference>("update").isChecked)
    }

    @Test
    @Config(shadows = [ShadowPlayServices::class, ShadowTopics::class])
    fun countryListsSubscribeTheChosenStatesAndUnsubscribeTheRest() {
        val activity = open()
        // With Play services shadowed, the push options hidden in the first test appear.
        assertTrue(activity.preference<Preference>("catLeben").isVisible)
        assertTrue(activity.preference<SwitchPreference>("notification").isVisible)
        // no state stored yet: the topics named like the states are left on every open
        assertEquals(states.map { "-$it" }, ShadowTopics.calls)

        ShadowTopics.calls.clear()
        // callChangeListener runs the listener as a user's choice would but does not store the
        // value; choosing bayern and berlin gives "+2020-" for those two and "-2020-" for the
        // other fourteen, one call per state in list order.
        activity.preference<MultiSelectListPreference>("country_list").callChangeListener(setOf("bayern", "berlin"))
        assertEquals(states.map { if (it == "bayern" || it == "berlin") "+2020-$it" else "-2020-$it" }, ShadowTopics.calls)

        ShadowTopics.calls.clear()
        // The Bedarf list uses its own 2020-bedarf- prefix, so choosing hessen makes no call on
        // the 2020- country topics.
        activity.preference<MultiSelectListPreference>("bedarf_country_list").callChangeListener(setOf("hessen"))
        assertEquals(states.map { if (it == "hessen") "+2020-bedarf-$it" else "-2020-bedarf-$it" }, ShadowTopics.calls)
    }

    @Test
    fun gdprOffAlsoTurnsNotificationsOff() {
        // Notifications start switched on, so the test can see the GDPR listener turn them off.
        ContextSingleton.getInstance().save("notification", true)
        val activity = open()

        // The listener returns true, accepting the value, and stores notification as false;
        // reading with default true means a removed value would fail the check as well.
        assertTrue(activity.preference<SwitchPreference>("GDPR").callChangeListener(false))
        assertFalse(ContextSingleton.getInstance().getBoolean("notification", true))
    }

    @Test
    @Config(shadows = [ShadowPlayServices::class, ShadowTopics::class])
    fun selfTestButtonFollowsTheSwitchesAndSendsTheToken() {
        // A stored token and switched-on notifications make the self-test button visible at open.
        ContextSingleton.getInstance().save("notification", true)
        ContextSingleton.getInstance().save("token", "fcm-token")
        val activity = open()
        val button = activity.findViewById<View>(R.id.buttonNotification)
        assertEquals(View.VISIBLE, button.visibility)

        button.performClick()
        // The click sends the token in the query of the user registration, which the server keeps
        // under "?token"; it arrives later, so waitFor polls for it.
        waitFor("self-test") { server.registrations.values.any { it["?token"] == "fcm-token" } }
        // The click also leaves a non-empty self value in the settings.
        assertTrue(ContextSingleton.getInstance().getString("self", "")!!.isNotEmpty())

        // The button follows the two push switches: turning notification off hides it, and turning
        // notification_bedarf on shows it again.
        activity.preference<SwitchPreference>("notification").performClick()
        assertEquals(View.GONE, button.visibility)
        activity.preference<SwitchPreference>("notification_bedarf").performClick()
        assertEquals(View.VISIBLE, button.visibility)
    }

    @Test
    @Config(shadows = [ShadowPlayServices::class, ShadowTopics::class])
    fun screenSurvivesARecreate() {
        // recreate() destroys and rebuilds the activity, so the click below goes to the listeners
        // of the second instance.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().recreate().get()

        activity.preference<SwitchPreference>("notification").performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.buttonNotification).visibility)
    }

    @Test
    fun channelSettingsOpenTheSystemScreenForTheAppsChannel() {
        val activity = open()

        activity.preference<Preference>("notification_setting").performClick()

        // nextStartedActivity takes the intent off Robolectric's queue of started activities.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.action)
        // Channel id and package must match the channel created at start, which StartTest looks up
        // under the same id.
        assertEquals("de.briratra.lebensmittel_warnung.ANDROID", intent.getStringExtra(Settings.EXTRA_CHANNEL_ID))
        assertEquals("de.briratra.lebensmittel_warnung", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
