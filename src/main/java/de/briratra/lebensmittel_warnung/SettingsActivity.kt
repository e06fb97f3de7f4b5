/*
 * Shows the settings screen and keeps Firebase topic subscriptions and the self-test button in
 * step with the stored preferences. The activity inflates its view binding and stores it in
 * ContextSingleton through setBinder before it commits the fragment. The nested fragment has no
 * other handle on the binding and reads it back from there. The fragment loads the preference XML
 * and hides every Google-dependent preference when has_google is false. It then attaches
 * listeners: the two notification switches recompute the button's visibility, GDPR-off turns
 * notifications off, each country list maps its selection onto subscribe and unsubscribe calls,
 * and one entry opens the system notification settings.
 */
package de.briratra.lebensmittel_warnung

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.google.firebase.messaging.FirebaseMessaging
import de.briratra.lebensmittel_warnung.databinding.SettingsActivityBinding
import de.briratra.lebensmittel_warnung.uis.SetActivity
import de.briratra.lebensmittel_warnung.utils.Utils
import de.briratra.lebensmittel_warnung.utils.UtilsL
import de.briratra.lebensmittel_warnung.utils.helper.ConnectionHelper
import de.briratra.lebensmittel_warnung.utils.helper.ContextSingleton

class SettingsActivity : SetActivity() {

    private lateinit var binding: SettingsActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // openChannelSettings takes its package name and uid from this stored activity, so it must
        // be set before the fragment can be clicked.
        ContextSingleton.getInstance().activity = this
        // Rechecked on every creation so the fragment's has_google test sees a current value
        // rather than only the one saved at app start.
        ContextSingleton.getInstance().save("has_google", UtilsL.checkPlayServices())
        binding = SettingsActivityBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        ContextSingleton.getInstance().setBinder(binding)
        setSupportActionBar(binding.toolbar)
        // Both keys default to false here, so on a fresh install with neither switch ever set the
        // button stays hidden.
        if (ContextSingleton.getInstance().getBoolean("notification", false) || ContextSingleton.getInstance().getBoolean("notification_bedarf", false))
            binding.buttonNotification.visibility = View.VISIBLE
        binding.buttonNotification.setOnClickListener {
            // The current date is saved under self before the self test is started.
            ContextSingleton.getInstance().save("self", Utils.getDate())
            ConnectionHelper(baseContext).selfTest()
        }
        // The fragment reads the binding stored by setBinder above, so its switches can show or
        // hide the self-test button.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.subtitle = BuildConfig.VERSION_NAME

    }


    class SettingsFragment : PreferenceFragmentCompat() {
        /**
         * Evaluated on every access, not cached. The cast requires that the stored binding is this
         * activity's SettingsActivityBinding whenever a listener fires.
         */
        private val binder get() = ContextSingleton.getInstance().binding as SettingsActivityBinding

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
            // Each !! requires the key to exist in root_preferences; a missing key throws while
            // the screen is being built.
            val switchNotify = findPreference<SwitchPreference>("notification")!!
            val listCntry = findPreference<MultiSelectListPreference>("country_list")!!
            val switchNotifyBedarf = findPreference<SwitchPreference>("notification_bedarf")!!
            val listCntryBedarf = findPreference<MultiSelectListPreference>("bedarf_country_list")!!
            val switchNotifyUpdate = findPreference<SwitchPreference>("notification_update")!!

            // Defaults to false, so if has_google was never stored, all notification preferences
            // and the catLeben category are hidden.
            if (!ContextSingleton.getInstance().getBoolean("has_google", false)) {
                switchNotify.isEnabled = false
                listCntry.isEnabled = false
                switchNotify.isVisible = false
                listCntry.isVisible = false
                switchNotifyBedarf.isEnabled = false
                listCntryBedarf.isEnabled = false
                switchNotifyBedarf.isVisible = false
                listCntryBedarf.isVisible = false
                switchNotifyUpdate.isEnabled = false
                switchNotifyUpdate.isVisible = false
                UtilsL.checkPlayServices()
                (findPreference<Preference>("catLeben") as PreferenceCategory).isVisible = false
            }
            // The switch's own click handling has already toggled and saved its value when this
            // runs, so the reads see the new state. Defaults are true, so a missing key counts as
            // on. For example, notification off and notification_bedarf on leaves the button
            // visible; only both off gives GONE.
            switchNotify.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                if (!ContextSingleton.getInstance().getBoolean("notification", true)
                    && !ContextSingleton.getInstance().getBoolean("notification_bedarf", true )) {
                    binder.buttonNotification.visibility = View.GONE
                } else {
                    binder.buttonNotification.visibility = View.VISIBLE
                }
                return@OnPreferenceClickListener true
            }
            // Same rule as the other switch, so flipping either one re-evaluates both stored
            // values.
            switchNotifyBedarf.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                if (!ContextSingleton.getInstance().getBoolean("notification", true)
                    && !ContextSingleton.getInstance().getBoolean("notification_bedarf", true )) {
                    binder.buttonNotification.visibility = View.GONE
                } else {
                    binder.buttonNotification.visibility = View.VISIBLE
                }
                return@OnPreferenceClickListener true
            }
            val switchNotifyGDPR = findPreference<SwitchPreference>("GDPR")!!
            // Turning GDPR off also turns off the notification switch, and the self-test button
            // follows it. Returning true lets the GDPR change itself be saved.
            switchNotifyGDPR.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _preference: Preference, newValue: Any ->
                if (_preference.key == "GDPR"){
                    // Saves notification as false and unchecks the switch in code. Unchecking in
                    // code fires no click, so the click listener is called by hand to update the
                    // button. If notification_bedarf is still on, the button stays visible.
                    if (newValue == false) {
                        ContextSingleton.getInstance().save("notification", false)
                        switchNotify.isChecked = false
                        switchNotify.onPreferenceClickListener?.onPreferenceClick(switchNotify)
                    }
                }
                true
            }

            val switchNotifySetting = findPreference<Preference>("notification_setting")!!
            switchNotifySetting.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                openChannelSettings()
                return@OnPreferenceClickListener true
            }

            // Every selectable country value; the list listeners loop over all of them, not just
            // the changed entry.
            val cntryVal = resources.getStringArray(R.array.country_values)

            // newValue is the whole new selection. With values a, b, c and selection {b}, it
            // subscribes to 2020-b and unsubscribes from 2020-a and 2020-c. Returning true lets
            // the selection be saved.
            listCntry.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference: Preference?, newValue: Any ->
                val value = newValue as Set<String>
                for (country in cntryVal) {
                    if (value.contains(country)) {
                        FirebaseMessaging.getInstance().subscribeToTopic( "2020-$country")
                    } else {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic( "2020-$country")
                    }
                }
                true
            }
            // A missing country_list reads as the empty set. In that case it unsubscribes from
            // topics named by the bare country values, without the 2020- prefix, each time the
            // fragment is created.
            val set: Set<String> = ContextSingleton.getInstance().getStringSet("country_list", HashSet<String>())!!
            if (set.isEmpty()) {
                for (country in cntryVal) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(country)
                }
            }
            // Same full-set mapping as the country list, using the 2020-bedarf- topic prefix.
            listCntryBedarf.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference: Preference?, newValue: Any ->
                val value = newValue as Set<String>
                for (country in cntryVal) {
                    if (value.contains(country)) {
                        FirebaseMessaging.getInstance().subscribeToTopic( "2020-bedarf-$country")
                    } else {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic( "2020-bedarf-$country")
                    }
                }
                true
            }
        }

        private fun openChannelSettings() {
            // On Android O and later it opens the settings for one channel, selected by its ID.
            // From Lollipop up to before O it opens the app's notification settings, passing
            // package and uid extras. Earlier versions get the app details screen instead.
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, ContextSingleton.getInstance().activity.packageName)
                        .putExtra(Settings.EXTRA_CHANNEL_ID, "de.briratra.lebensmittel_warnung.ANDROID")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra("app_package", ContextSingleton.getInstance().activity.packageName)
                        .putExtra("app_uid", ContextSingleton.getInstance().activity.applicationInfo.uid)
            } else {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setData(Uri.parse("package:" + ContextSingleton.getInstance().activity.packageName))
            }
            startActivity(intent)
        }

    }
}
