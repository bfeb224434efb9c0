package com.vt.launcher.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Visible only within this file; equality compares label and icon.
 */
private data class BottomItem(
    val label: String,
    val icon: ImageVector,
)
