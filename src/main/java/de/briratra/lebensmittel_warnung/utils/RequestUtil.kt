/*
 * Builds GET URLs by appending URL-encoded key/value pairs as a query string, and holds a shared
 * request priority that callers can set.
 */
package de.briratra.lebensmittel_warnung.utils

import com.android.volley.Request
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class RequestUtil {
    companion object{
        private var mPriority = Request.Priority.NORMAL

        fun setPriority(priority: Request.Priority){
            mPriority = priority
        }

        /**
         * Puts "?" before the first pair and "&" before each later one, so the url must not
         * already have a query; for example "a" with {version=12} gives "a?version=12". Empty
         * params return the url unchanged.
         */
        fun stringRequestGETOverrideParam(url:String, params: Map<String, String>): String {
            val newURL = StringBuilder(url)
            var execution = 1

            for((k, v) in params) {
                try {
                    val encodedKey = URLEncoder.encode(k, "UTF-8")
                    val encodedValue = URLEncoder.encode(v, "UTF-8")
                    if(execution == 1){
                        newURL.append("?$encodedKey=$encodedValue")
                    }
                    else{
                        newURL.append("&$encodedKey=$encodedValue")
                    }
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                execution++
            }

            return newURL.toString()
        }
    }

}
