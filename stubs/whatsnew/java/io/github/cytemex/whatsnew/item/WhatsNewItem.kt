// Stand-in for the What's New library (not served here): one row of the dialog.
package io.github.cytemex.whatsnew.item

class WhatsNewItem(val title: String, val content: String, val imageRes: Int)
