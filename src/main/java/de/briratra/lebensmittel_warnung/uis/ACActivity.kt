/*
 * An empty, open AppCompatActivity subclass that other activities may extend.
 */
package de.briratra.lebensmittel_warnung.uis

import androidx.appcompat.app.AppCompatActivity

open class ACActivity : AppCompatActivity()
