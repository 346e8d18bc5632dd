/*
 * Shared no-argument lambda that always answers false.
 */
package drama.detail.ui

val ReturnFalse: () -> Boolean = { false }
