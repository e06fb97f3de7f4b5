/*
 * A plain holder whose three fields stay null until assigned.
 */
package de.briratra.lebensmittel_warnung.model

class Update {
    var isNewUpdate: Boolean? = null
    var text: String? = null
    var version: String? = null
}
