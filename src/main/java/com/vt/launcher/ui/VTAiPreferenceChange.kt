/*
 * Pairs updated chat preferences with a reply string, carried together.
 */
package com.vt.launcher.ui

internal data class VTAiPreferenceChange(val preferences: VTAiChatPreferences, val reply: String)
