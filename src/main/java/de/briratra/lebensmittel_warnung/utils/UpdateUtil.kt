package de.briratra.lebensmittel_warnung.utils

import androidx.appcompat.app.AppCompatActivity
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
                // ALWAYS shows the dialog on every call, not just once after an update.
                presentationOption = PresentationOption.ALWAYS
                // Keep this version in step with VERSION_NAME in Utils.defaultHashMap.
                titleText = "Was ist neu in 10.0.2.4114"
                buttonText = "schließen"
            }.presentAutomatically(activity)
        }
    }
}
