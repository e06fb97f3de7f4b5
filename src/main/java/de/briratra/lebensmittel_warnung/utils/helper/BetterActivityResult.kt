/*
 * Wraps a launcher that starts an Intent and drops the result through an empty callback. AndroidX
 * requires registerForActivityResult before the caller reaches STARTED, so
 * registerActivityForResult belongs in construction or onCreate.
 */
package de.briratra.lebensmittel_warnung.utils.helper

import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/**
 * An activity-result launcher registered while its activity is created.
 */
class BetterActivityResult private constructor(val launcher: ActivityResultLauncher<Intent>) {
    companion object {
        fun registerActivityForResult(caller: ActivityResultCaller): BetterActivityResult =
            BetterActivityResult(caller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {})
    }
}
