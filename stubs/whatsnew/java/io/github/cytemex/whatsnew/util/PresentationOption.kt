// Stand-in for the What's New library (not served here): when the dialog shows.
package io.github.cytemex.whatsnew.util

enum class PresentationOption { ALWAYS }
