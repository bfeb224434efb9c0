package com.vt.launcher.ui

import androidx.compose.ui.graphics.Color

/**
 * valueColor is null unless supplied.
 */
internal data class DeviceInfoItem(
    val title: String,
    val value: String,
    val valueColor: Color? = null,
)
