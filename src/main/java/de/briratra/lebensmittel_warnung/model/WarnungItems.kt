/*
 * Pairs a code string with an optional list of Items; both start null.
 */
package de.briratra.lebensmittel_warnung.model

class WarnungItems {
    var code: String? = null
    var items: ArrayList<Items>? = null
}
