package com.vt.launcher.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Equality compares label and icon.
 */
internal data class BottomItem(
    val label: String,
    val icon: ImageVector,
)
