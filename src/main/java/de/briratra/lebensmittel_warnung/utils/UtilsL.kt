/*
 * Static helpers that parse a JSON warning response into a list of Items, check Play Services and
 * record the result as the has_google flag, send stored preferences to the server, and show an
 * update card. checkPlayServices must have stored has_google as true before sendTokenInstallId
 * will request a messaging token. update asks the server for version info and fills and shows the
 * card only when the reply marks a new update.
 */
package de.briratra.lebensmittel_warnung.utils

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.card.MaterialCardView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import de.briratra.lebensmittel_warnung.BuildConfig
import de.briratra.lebensmittel_warnung.R
import de.briratra.lebensmittel_warnung.WebActivity
import de.briratra.lebensmittel_warnung.interfaces.ResultInterface
import de.briratra.lebensmittel_warnung.model.Items
import de.briratra.lebensmittel_warnung.model.Update
import de.briratra.lebensmittel_warnung.model.WarnungItems
import de.briratra.lebensmittel_warnung.utils.helper.ConnectionHelper
import de.briratra.lebensmittel_warnung.utils.helper.ContextSingleton
import de.briratra.lebensmittel_warnung.utils.helper.DatabaseHelper

class UtilsL {

    companion object {

        fun sendTokenInstallId() {
            // The block runs on the main thread after a 5000 ms delay. The map is a snapshot of
            // every stored preference, with each value turned into its string form.
            Handler(Looper.getMainLooper()).postDelayed({
                val post: HashMap<String, String> = HashMap()
                val allEntries = ContextSingleton.getInstance().all
                for ((key, value) in allEntries) {
                    post[key] = value.toString()
                }
                // The token request finishes later, so a token fetched here is only stored. The
                // map built above still holds whatever token was stored before.
                if (ContextSingleton.getInstance().getBoolean("has_google", false)) {
                    FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            // A failed token request leaves the stored token unchanged.
                            return@OnCompleteListener
                        }
                        val token = task.result.toString()
                        ContextSingleton.getInstance().save("token", token)
                    })
                }
                // The preferences are sent whether or not has_google is set.
                ConnectionHelper(ContextSingleton.getInstance().applicationContext).userUpdate(post)
            }, 5000)
        }

        /**
         * Parses the JSON into items sorted by id. Any JsonSyntaxException gives a one-item list
         * holding an app message instead, whether it is thrown below for missing data or by Gson
         * for malformed text. For example, null or "" gives the no-data message and a developer
         * notification, while text like "{" makes Gson throw with its own message, which selects
         * the server-unreachable text.
         */
        fun getList(data: String?): ArrayList<Items> {
            val al: ArrayList<Items> = ArrayList()
            try {
                if (data == null)
                    throw JsonSyntaxException("Item empty")
                if (data.isEmpty())
                    throw JsonSyntaxException("Item empty")

                val warnungItems = Gson().fromJson(data, WarnungItems::class.java)
                // warnungItems may be null, so both reads use safe calls.
                val code: String? = warnungItems?.code
                val items = warnungItems?.items
                // Missing items are an error. Empty items count as one only when the response has a
                // code. With no code, an empty items list gives an empty result.
                if (items == null || (items.isEmpty() && code != null))
                    throw JsonSyntaxException("Item empty")

                for (item in items) {
                    al.add(item)
                }
                if (al.size > 1)
                    // Descending by id: ids 3, 9, 5 become 9, 5, 3.
                    al.sortByDescending { it.id }

            } catch (e: JsonSyntaxException) {
                val itemsEmpty = Items()
                itemsEmpty.produkt = "App-Nachricht"
                if (e.message.equals("Item empty")) {
                    itemsEmpty.grund = "Ein Fehler ist aufgetaucht - keine Daten!"
                    ConnectionHelper(ContextSingleton.getInstance().applicationContext).devErrorNotification("Item empty")
                } else
                    itemsEmpty.grund = "Ein Fehler ist aufgetaucht - Server nicht erreichbar!"

                // The message carries the current date. When there is no connectivity, warnungstyp
                // also names that cause.
                itemsEmpty.datum = Utils.getDate()
                if (!NetworkUtil.isConnectivity())
                    itemsEmpty.warnungstyp = "Keine Internetverbindung!"

                al.add(itemsEmpty)
            }
            return al
        }

        /**
         * Returns true and stores has_google when the status is success. A failure the user can
         * resolve returns false without storing the flag.
         */
        fun checkPlayServices(): Boolean {
            val googleApiAvailability = GoogleApiAvailabilityLight.getInstance()
            val status = googleApiAvailability.isGooglePlayServicesAvailable(ContextSingleton.getInstance().applicationContext)
            if (status != ConnectionResult.SUCCESS && googleApiAvailability.isUserResolvableError(status)) {
                return false
            }
            ContextSingleton.getInstance().save("has_google", true)
            return true
        }

        fun update(context: Context, cardViewUpdate: MaterialCardView) {
            val mDatabaseHelper = DatabaseHelper(context)
            val db = mDatabaseHelper.writableDatabase
            if (db.isOpen)
                db.close()

            // The update preference defaults to true, so the check runs unless it was stored as
            // false.
            if (!ContextSingleton.getInstance().getBoolean("update", true))
                return

            val resultInterface = object : ResultInterface {
                override fun onResult(result: String) {
                    // An empty reply changes nothing, and the card keeps its current visibility.
                    if (result.isNotEmpty()) {
                        val update: Update = Gson().fromJson(result, Update::class.java)
                        if (update.isNewUpdate!!) {
                            cardViewUpdate.findViewById<TextView>(R.id.textViewUpdateTitle).text = "App Update"
                            val text: String = update.text!!
                            cardViewUpdate.findViewById<TextView>(R.id.textViewUpdateGrund).text =
                                    if (text.isEmpty()) "Update von " + BuildConfig.VERSION_NAME + " auf " + update.version + " im PlayStore verfügbar!"
                                    else update.text
                            cardViewUpdate.findViewById<TextView>(R.id.textViewUpdateDate).text = Utils.getDate()
                            cardViewUpdate.setOnClickListener {
                                val intent = Intent(context, WebActivity::class.java)
                                intent.putExtra("url", "https://play.google.com/store/apps/details?id=de.briratra.lebensmittel_warnung")
                                // This flag lets startActivity work when the given context is not
                                // an Activity.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(intent)
                            }
                            cardViewUpdate.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // The server reply comes back through resultInterface.onResult.
            ConnectionHelper.updateT(context, resultInterface)
        }
    }
}
