/*
 * Declares the same single onResult callback as InterfaceList, under a second name.
 */
package de.briratra.lebensmittel_warnung.interfaces

interface ResultInterface : InterfaceList
