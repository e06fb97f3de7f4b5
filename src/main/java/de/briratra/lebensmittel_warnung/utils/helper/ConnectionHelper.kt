/*
 * Sends fire-and-forget Volley requests to the backend, using request helpers inherited from
 * Utils. The installation id is read once, when the object is built. dev, newTokenSend and
 * selfTest all go through userUpdate, which posts the default form fields merged into the given
 * map, while devErrorNotification sends a GET carrying the message and the installation id. Every
 * listener here is empty, so responses and errors are dropped.
 */
package de.briratra.lebensmittel_warnung.utils.helper

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import de.briratra.lebensmittel_warnung.interfaces.InterfaceList
import de.briratra.lebensmittel_warnung.interfaces.ResultInterface
import de.briratra.lebensmittel_warnung.utils.RequestUtil
import de.briratra.lebensmittel_warnung.utils.Utils

class ConnectionHelper (private val context: Context): Utils() {
    /**
     * Reading this creates the INSTALLATION file on first use, so building the helper touches app
     * storage.
     */
    private val installationId = InstallID.id(context)

    fun result(country: String, page: Int, interfaceList: InterfaceList) {
        results(country, page, interfaceList, context)
    }

    fun dev() {
        userUpdate(defaultHashMap(context).toMutableMap())
    }

    fun devErrorNotification(msg: String) {
        val errorListener = Response.ErrorListener { }
        val listener: Response.Listener<String> = Response.Listener { }
        // The URL is built in getUrl() from the parameters, so none is passed here
        val getRequest = object : StringRequest(null, listener, errorListener) {
            override fun getParams(): Map<String, String> {
                // getUrl below reads params, which calls this method, so these two pairs end up in
                // the request URL.
                return  mapOf("error" to msg, "installationID" to installationId)
            }
            override fun getUrl(): String {
                return RequestUtil.stringRequestGETOverrideParam("https://backend.example/lmw/report/index.php", params)
            }
        }
        getRequest.setTag("GET")
        getRequest.setShouldCache(false)
        // Volley timeout of 0 ms and up to two retries; the default multiplier of 1.0 keeps the
        // timeout the same on every retry.
        getRequest.setRetryPolicy(DefaultRetryPolicy(0, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        RequestUtil.setPriority(Request.Priority.IMMEDIATE)
        requestQueue(context).add(getRequest)
    }

    fun newTokenSend() {
        userUpdate(defaultHashMap(context).toMutableMap())
    }

    fun selfTest() {
        // Needs ContextSingleton.setSharedPrefs to have run first, because reading the lateinit
        // preferences before that throws.
        val currentToken = "${ContextSingleton.getInstance().getString("token", "")}"
        userUpdate(hashMapOf(), "?token=$currentToken")
    }

    /**
     * Changes the given map: defaultHashMap entries are added and replace any caller keys of the
     * same name. s is appended straight to the path, so it must be empty or start with a question
     * mark.
     */
    fun userUpdate(list: MutableMap<String, String> = hashMapOf(), s: String = "") {
        list.putAll(defaultHashMap(context))
        val url = "https://backend.example/lmw/user2.php$s"
        val errorListener = Response.ErrorListener { }
        val listener: Response.Listener<String> = Response.Listener { }
        val postRequest = object : StringRequest(Request.Method.POST, url, listener, errorListener) {
            override fun getParams(): Map<String, String> {
                return list
            }
        }
        postRequest.setTag("POST")
        postRequest.setShouldCache(false)
        postRequest.setRetryPolicy(DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        RequestUtil.setPriority(Request.Priority.IMMEDIATE)
        requestQueue(context).add(postRequest)
    }

    companion object {
        fun updateT(context: Context, resultInterface: ResultInterface) {
            updates(context, resultInterface)
        }
    }
}
