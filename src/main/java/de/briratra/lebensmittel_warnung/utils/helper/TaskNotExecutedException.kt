/*
 * Checked exception with a fixed message, for get() called before execution.
 */
package de.briratra.lebensmittel_warnung.utils.helper

internal class TaskNotExecutedException : Exception("Task not executed before calling get()")
