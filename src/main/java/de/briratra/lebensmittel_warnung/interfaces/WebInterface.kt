package de.briratra.lebensmittel_warnung.interfaces

/**
 * Added to the web view as "AndroidFunction", for the page that url names.
 */
class WebInterface(val url: String?)
