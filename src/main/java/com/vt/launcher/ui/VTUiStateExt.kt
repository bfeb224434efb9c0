/*
 * Builds a state snapshot from MainActivity by calling one accessor per field; JvmName sets the
 * Java-facing class that holds this extension.
 */
@file:JvmName("VTUiStateKt")

package com.vt.launcher.ui

import com.vt.launcher.MainActivity

/**
 * Each call reads every accessor again and returns a new snapshot.
 */
fun MainActivity.uiState() = VTUiState(
    rootOk = uiRootOk(), starting = uiStarting(), running = uiRunning(),
    hasCompleteConfig = uiHasCompleteConfig(), status = uiStatus(), kernel = uiKernel(),
    memory = uiMemoryText(), themeMode = uiThemeMode(), terminalPageVisible = uiTerminalPageVisible(),
    enableBlur = uiEnableBlur(), floatingBottomBar = uiFloatingBottomBar(),
    liquidGlass = uiLiquidGlass(), predictiveBack = uiPredictiveBack(), pageScale = uiPageScale(),
)
