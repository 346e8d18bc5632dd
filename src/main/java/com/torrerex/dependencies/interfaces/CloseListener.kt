/*
 * Callback interface with a single onClose notification.
 */
package com.torrerex.dependencies.interfaces

interface CloseListener {
    fun onClose()
}
