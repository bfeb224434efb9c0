/*
 * Holds launcher status and display preferences together as one immutable snapshot value.
 */
package com.vt.launcher.ui

/**
 * As a data class, equal fields make snapshots compare equal, and copy() can change single fields.
 */
data class VTUiState(
    val rootOk: Boolean,
    val starting: Boolean,
    val running: Boolean,
    val hasCompleteConfig: Boolean,
    val status: String,
    val kernel: String,
    val memory: String,
    val themeMode: Int,
    val terminalPageVisible: Boolean,
    val enableBlur: Boolean,
    val floatingBottomBar: Boolean,
    val liquidGlass: Boolean,
    val predictiveBack: Boolean,
    val pageScale: Float,
)
