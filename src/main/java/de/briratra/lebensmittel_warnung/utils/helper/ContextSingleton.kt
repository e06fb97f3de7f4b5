/*
 * Keeps one process-wide object holding the application context, activity, settings binding and
 * default shared preferences. getInstance creates it lazily. Callers must run initialize and then
 * setSharedPrefs before any save or get, because pref and editor are lateinit and throw until set.
 * All writes go through the one editor created in setSharedPrefs, and each write is applied at
 * once.
 */
package de.briratra.lebensmittel_warnung.utils.helper

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import androidx.viewbinding.ViewBinding
import de.briratra.lebensmittel_warnung.databinding.SettingsActivityBinding

/**
 * Holds the shared context, activity, binding and preferences. Use getInstance() so that all callers
 * see one object.
 */
class ContextSingleton {
    lateinit var applicationContext: Context
        private set
    lateinit var activity: Activity
    private lateinit var pref: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    lateinit var binding: ViewBinding
        private set

    /**
     * The context is stored on the receiver, but the shared instance is returned. Call this on
     * getInstance(), or the stored context is not seen.
     */
    fun initialize(context: Context): ContextSingleton {
        this.applicationContext = context
        return mInstance ?: sync!!
    }

    fun setBinder(binding: SettingsActivityBinding) {
        this.binding = binding
    }

    fun setSharedPrefs() {
        // Uses applicationContext, so initialize must have been called on the shared instance
        // first.
        this.pref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        this.editor = pref.edit()
    }

    fun save(key: String?, value: Any) {
        editor.put(key to value)
    }

    fun save(key: String?, value: Set<String>?) {
        // A null set removes the key, as SharedPreferences.Editor treats a null value that way.
        editor.putStringSet(key, value).apply()
    }

    fun getBoolean(key: String?, defValue: Boolean): Boolean = pref.getBoolean(key, defValue)

    fun getString(key: String?, defValue: String?): String? = pref.getString(key, defValue)

    fun getInt(key: String?, defValue: Int): Int = pref.getInt(key, defValue)

    fun getStringSet(key: String?, defValue: Set<String>?): Set<String>? = pref.getStringSet(key, defValue)

    val all: MutableMap<String, *> get() = pref.all

    fun removeAll() {
        editor.clear().apply()
    }

    fun contains(key: String?): Boolean {
        return pref.contains(key)
    }

    fun liteRemoveObsolete() {
        // Each save is applied on its own, giving three separate writes of false.
        save("notification_update", false)
        save("notification_bedarf", false)
        save("notification", false)
    }

    private fun SharedPreferences.Editor.put(keyValuePair: Pair<String?, Any>) {
        val key = keyValuePair.first
        // The runtime type picks the setter: save(k, 5) stores an Int and save(k, 5L) stores a
        // Long, so getInt on the second throws a ClassCastException. A Double reaches error and
        // throws IllegalStateException.
        when (val value = keyValuePair.second) {
            is String -> putString(key, value).apply()
            is Int -> putInt(key, value).apply()
            is Boolean -> putBoolean(key, value).apply()
            is Long -> putLong(key, value).apply()
            is Float -> putFloat(key, value).apply()
            else -> error("Only primitive types can be stored in SharedPreferences")
        }
    }

    /** SINGLETON **/
    companion object {
        private var mInstance: ContextSingleton? = null
        fun getInstance(): ContextSingleton {
                if (mInstance == null) {
                    mInstance = sync
                }
                return mInstance!!
            }

        @get:Synchronized
        private val sync: ContextSingleton?
            get() {
                // Checked again inside the lock held on the companion, so two threads that both
                // pass the outer null test in getInstance still share one instance.
                if (mInstance == null) {
                    mInstance = ContextSingleton()
                }
                return mInstance
            }
    }
}
