/*
 * Lists AI action states: none, choosing a config, confirming start.
 */
package com.vt.launcher.ui

enum class VTAiAction {
    NONE,
    CHOOSE_CONFIG,
    CONFIRM_START,
}
