/*
 * Enumerates the two speaker roles, user and assistant.
 */
package com.vt.launcher.ui

enum class VTAiRole {
    USER,
    ASSISTANT,
}
