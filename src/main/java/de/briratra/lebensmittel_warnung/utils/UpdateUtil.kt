/*
 * Shows a German "what's new" dialog listing the latest changes, titled with the current version
 * name.
 */
package de.briratra.lebensmittel_warnung.utils

import androidx.appcompat.app.AppCompatActivity
import de.briratra.lebensmittel_warnung.BuildConfig
import io.github.tonnyl.whatsnew.WhatsNew
import io.github.tonnyl.whatsnew.item.WhatsNewItem
import io.github.tonnyl.whatsnew.util.PresentationOption

class UpdateUtil {
    companion object {
        fun whatsNew(activity: AppCompatActivity){
            WhatsNew.newInstance(
                WhatsNewItem("Bug", "» Benachrichtigungseinstellungen,\n", 0),
                WhatsNewItem("Library aktualisiert", "Diverse", 0)
            ).apply {
                // Presentation and button texts are set inside apply before presentAutomatically
                // hands the dialog to the given activity.
                presentationOption = PresentationOption.ALWAYS
                titleText = "Was ist neu in " + BuildConfig.VERSION_NAME
                buttonText = "schließen"
            }.presentAutomatically(activity)
        }
    }
}
