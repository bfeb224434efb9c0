/*
 * Holds one chat message: its role, its text, and an action that defaults to NONE.
 */
package com.vt.launcher.ui

data class VTAiMessage(
    val role: VTAiRole,
    val text: String,
    val action: VTAiAction = VTAiAction.NONE
)
