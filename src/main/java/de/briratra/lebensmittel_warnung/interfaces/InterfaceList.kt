package de.briratra.lebensmittel_warnung.interfaces

/**
 * Receives the body of a finished request, or "" on an error.
 */
interface InterfaceList {
    fun onResult(result: String)
}
