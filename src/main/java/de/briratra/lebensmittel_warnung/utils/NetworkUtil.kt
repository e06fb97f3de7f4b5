/*
 * Reports whether the device's active network is connected, using the application context from
 * ContextSingleton; with no active network at all, the safe-call chain yields null and the result
 * is false.
 */
package de.briratra.lebensmittel_warnung.utils

import android.content.Context
import android.net.ConnectivityManager
import de.briratra.lebensmittel_warnung.utils.helper.ContextSingleton

class NetworkUtil {
    companion object {
        @Suppress("DEPRECATION")
        fun isConnectivity(): Boolean {
            val manager = ContextSingleton.getInstance().applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return manager.activeNetworkInfo?.isConnected == true
        }
    }
}
