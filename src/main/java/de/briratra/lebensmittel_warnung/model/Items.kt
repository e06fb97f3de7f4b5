package de.briratra.lebensmittel_warnung.model

/**
 * One warning of the feed; sum is a report sum of DatabaseHelper.
 */
class Items {
    var id: Int = 0
    var produkt: String? = null
    var grund: String? = null
    var datum: String? = null
    var warnungstyp: String? = null
    var link: String? = null
    var bild: String? = null
    var sum: String? = null
}
