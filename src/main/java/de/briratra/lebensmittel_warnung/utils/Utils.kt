/*
 * Holds the app's network calls and device helpers. updates and results each build a Volley string
 * request and add it to the one shared queue. Each listener reports back through a callback with
 * one string: the body if it parses as a JSON object or array, "" otherwise, and results may also
 * report "NoConnectionError". defaultHashMap gathers token, install, device and version data, plus
 * the current date from getDate, into a parameter map that callers can extend.
 */
package de.briratra.lebensmittel_warnung.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import de.briratra.lebensmittel_warnung.BuildConfig
import de.briratra.lebensmittel_warnung.interfaces.InterfaceList
import de.briratra.lebensmittel_warnung.interfaces.ResultInterface
import de.briratra.lebensmittel_warnung.utils.helper.ContextSingleton
import de.briratra.lebensmittel_warnung.utils.helper.FileHelper
import de.briratra.lebensmittel_warnung.utils.helper.InstallID
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

open class Utils {
    companion object {
        /**
         * Created on the first requestQueue call and reused afterwards; starts as null.
         */
        private var queue: RequestQueue? = null

        /**
         * The one request queue of the app, so its dispatcher threads are started only once.
         */
        @Synchronized
        fun requestQueue(context: Context): RequestQueue =
            queue ?: Volley.newRequestQueue(context.applicationContext).also { queue = it }

        /**
         * Guesses from build properties only. True if any one check matches, except brand and
         * device, which must both start with "generic".
         */
        private fun isProbablyAnEmulator(): Boolean {
            return Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.BOARD == "QC_Reference_Phone"
                    || Build.MANUFACTURER.contains("Genymotion")
                    || Build.HOST.startsWith("Build")
                    || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                    || "google_sdk" == Build.PRODUCT
        }

        /**
         * Returns a label with a trailing space, or "" on a real device, so it can be put straight
         * in front of other text.
         */
        fun isEmulator(): String {
            return if (isProbablyAnEmulator()) "Emulator erkannt " else ""
        }

        /**
         * Gebe das Datum aus!
         */
        fun getDate(): String{
            return getMyDate()
        }

        /**
         * Ab API 26 über LocalDateTime, sonst über SimpleDateFormat
         */
        private fun getMyDate(): String {
            val date: String

            // Both branches use the same pattern, so the output is hours, minutes and seconds,
            // then day, month and a four-digit year, whatever the API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val today: LocalDateTime = LocalDateTime.now()
                val dateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss dd.MM.yyyy")
                date = today.format(dateTimeFormatter) //HH:mm:ss dd.MM.yyyy
            } else {
                val date1 = Calendar.getInstance()
                date = SimpleDateFormat("HH:mm:ss dd.MM.yyyy", Locale.GERMAN).format(date1.time)
            }
            return date
        }

        /**
         * Only a JSON object or array counts; any other body, such as an HTML error page, does not.
         */
        private fun isJson(body: String): Boolean {
            // nextValue throws on empty input, giving null and so false. A bare number such as 42
            // parses, but it is neither type, so it is also false.
            val json = try { JSONTokener(body).nextValue() } catch (e: JSONException) { null }
            return json is JSONObject || json is JSONArray
        }

        //Rückgabe String onResult
        fun updates(context: Context, interfaceList: ResultInterface){
            // The caller gets the raw body only when it is JSON; anything else becomes "", the
            // same value a failed request gives.
            val task: Response.Listener<String> = Response.Listener { response ->

                if(isJson(response)){
                    interfaceList.onResult(response)
                } else {
                    interfaceList.onResult("")
                }
            }
            val errorTask = Response.ErrorListener {
                interfaceList.onResult("")
            }

            // The url argument is null and getUrl builds it instead: Volley sends no body params
            // for GET, so the version is put into the query string.
            val getRequest: StringRequest = object : StringRequest(null, task, errorTask) {
                override fun getUrl(): String {
                    // With version code 7 this is the update address followed by "?version=7".
                    return RequestUtil.stringRequestGETOverrideParam("https://api.example/lmw/update/index.php", params)
                }

                override fun getParams(): HashMap<String, String> {
                    return hashMapOf("version" to BuildConfig.VERSION_CODE.toString())
                }
            }

            getRequest.tag = "GET"
            getRequest.setShouldCache(false)
            // Initial timeout of 0 ms and up to 2 retries; the cache is off, so every call goes to
            // the server.
            getRequest.retryPolicy =
                DefaultRetryPolicy(0, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            RequestUtil.setPriority(Request.Priority.IMMEDIATE)

            requestQueue(context).add(getRequest)
        }

        fun results(country: String, page: Int, interfaceList: InterfaceList, context: Context){
            var url: String = "https://api.example/lmw/index4.php?page=$page"
            // The stored "bedarf" flag switches to the same page URL with an extra bedarf query
            // parameter.
            if(ContextSingleton.getInstance().getBoolean("bedarf", false) ){
                url = "https://api.example/lmw/index4.php?page=$page&bedarf=BEDARF_KEY_PLACEHOLDER"
            }

            val task: Response.Listener<String> = Response.Listener { response ->

                FileHelper.writeDebug(context, response, "success")
                if(isJson(response)){
                    interfaceList.onResult(response)
                } else {
                    interfaceList.onResult("")
                }
            }
            val errorTask = Response.ErrorListener {
                val error = StringBuilder()

                // The message is followed by all stack frames joined with nothing between them. A
                // null message becomes the text "null".
                error.append(it.message.toString()).append("\n")
                for (e in it.stackTrace) {
                    error.append(e.toString())
                }
                FileHelper.writeDebug(context, error.toString() ,"error")

                // A message such as "java.net.ConnectException: ..." reports "NoConnectionError",
                // so the caller can tell an offline device apart from other failures. Every other
                // error reports "".
                if(it.message.toString().contains("ConnectException")){
                    interfaceList.onResult("NoConnectionError")
                } else {
                    interfaceList.onResult("")
                }
            }

            // POST with form fields token and country. The page and the optional bedarf flag stay
            // in the URL.
            val postRequest: StringRequest = object : StringRequest(Request.Method.POST, url, task, errorTask) {
                override fun getParams(): HashMap<String, String> {
                    val defaultParams = HashMap<String, String>()
                    defaultParams["token"] = "de.briratra.lebensmittel_warnung"
                    defaultParams["country"] = country
                    return defaultParams
                }
            }

            postRequest.tag = "POST"
            postRequest.setShouldCache(false)
            postRequest.retryPolicy =
                DefaultRetryPolicy(0, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            RequestUtil.setPriority(Request.Priority.IMMEDIATE)


            requestQueue(context).add(postRequest)
        }

        fun isAppInstall(packageName: String?, context: Context): Boolean {

            var isInstall = false

            // Walks every installed application without stopping early. Names are compared
            // ignoring case, and a null packageName matches nothing.
            val listPackages = context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

            listPackages.forEach {
                if (it.packageName.equals(packageName, ignoreCase = true)) {
                    isInstall = true
                }
            }

            return isInstall
        }

        fun urlEncode(s: String?): String {
            val encoded: String =
                try {
                    // A null s makes encode throw NullPointerException, which is caught and gives
                    // "".
                    URLEncoder.encode(s, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    throw RuntimeException("URLEncoder.encode() failed for $s")
                } catch (n: NullPointerException) {
                    ""
                }
            return encoded
        }

        /**
         * Every value is a string: stored preferences default to "", and booleans and version
         * codes are turned into text.
         */
        fun defaultHashMap(context: Context, isLite: Boolean = false, toHashMap: Map<out String, String> = HashMap()): Map<String, String> {
            val mapPut = hashMapOf(
                Pair("TOKEN", ContextSingleton.getInstance().getString("token", "").toString()),
                Pair("CLICK", ContextSingleton.getInstance().getString("CLICKS", "").toString()),
                Pair("installationID", InstallID.id(context)),
                Pair("MANUFACTURER", Build.MANUFACTURER),
                Pair("MODEL", Build.MODEL),
                Pair("VERSION_NAME", BuildConfig.VERSION_NAME),
                Pair("VERSION_CODE", BuildConfig.VERSION_CODE.toString()),
                Pair("RELEASE", Build.VERSION.RELEASE),
                Pair("SELF", ContextSingleton.getInstance().getString("self", "").toString()),
                Pair("bedarf", ContextSingleton.getInstance().getBoolean("bedarf", false).toString()),
                Pair("IS_LITE", isLite.toString()),
                Pair("DATE", getDate()),
            )
            // Applied last, so a caller's entry with the same key replaces the default. For
            // example, passing DATE to "x" sends "x" instead of the current date.
            mapPut.putAll(toHashMap)

            return mapPut
        }
    }
}
