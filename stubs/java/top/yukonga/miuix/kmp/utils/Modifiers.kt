// Stand-in for the scroll modifiers of the miuix UI library (top.yukonga.miuix.kmp.utils),
// written from this app's call sites only. The lists keep the platform's own overscroll and
// haptics, so both leave the modifier unchanged.
package top.yukonga.miuix.kmp.utils

import androidx.compose.ui.Modifier

fun Modifier.scrollEndHaptic(): Modifier = this

fun Modifier.overScrollVertical(): Modifier = this
