package de.briratra.lebensmittel_warnung.utils.helper

import android.content.Context

class FileHelper {
    companion object {
        /**
         * All parameters are ignored, so a call has no effect.
         */
        fun writeDebug(c: Context, s: String, status: String) {
            // Debug file logging is disabled.
        }
    }
}
