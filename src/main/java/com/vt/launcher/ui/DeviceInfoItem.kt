package com.vt.launcher.ui

import androidx.compose.ui.graphics.Color

/**
 * Visible only within this file; valueColor is null unless supplied.
 */
private data class DeviceInfoItem(
    val title: String,
    val value: String,
    val valueColor: Color? = null,
)
