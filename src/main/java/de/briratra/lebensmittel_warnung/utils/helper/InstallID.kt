/*
 * Returns a per-installation id: a random UUID written to INSTALLATION in the app files directory
 * on the first call and read back on later calls.
 */
package de.briratra.lebensmittel_warnung.utils.helper

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

class InstallID {
    companion object {
        fun id(context: Context): String {
            return try {
                val file = File(context.filesDir, "INSTALLATION")
                var uuid = UUID.randomUUID().toString()
                if (!file.exists()) {
                    file.writeText(uuid)
                } else {
                    uuid = file.readText()
                }
                uuid
            } catch (ioe: IOException) {
                // On failure this returns the enum name NANOSECONDS, the same text every time.
                TimeUnit.NANOSECONDS.toString()
            } catch (re: RuntimeException) {
                TimeUnit.NANOSECONDS.toString()
            }
        }
    }
}
