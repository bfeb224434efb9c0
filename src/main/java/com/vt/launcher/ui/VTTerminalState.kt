/*
 * Keeps the latest terminal snapshot in one process-wide StateFlow. An equal snapshot published
 * again is not emitted.
 */
package com.vt.launcher.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal object VTTerminalState {
    private val mutableState = MutableStateFlow(VTTerminalSnapshot())
    val state: StateFlow<VTTerminalSnapshot> = mutableState.asStateFlow()

    /**
     * Lets Java callers call publish directly on the class.
     */
    @JvmStatic
    fun publish(text: String, styles: String, status: String, active: Boolean) {
        mutableState.value = VTTerminalSnapshot(text, styles, status, active)
    }
}
