/*
 * An immutable terminal view; its defaults describe a terminal that has not started.
 */
package com.vt.launcher.ui

internal data class VTTerminalSnapshot(
    val text: String = "",
    val styles: String = "",
    val status: String = "等待启动",
    val active: Boolean = false,
)
