package com.vt.launcher.ui.component.liquid

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import top.yukonga.miuix.kmp.blur.Backdrop

/**
 * 组合两个模糊背景：先绘制 [first]，再在其上绘制 [second]
 */
@Composable
fun rememberCombinedBackdrop(first: Backdrop, second: Backdrop): Backdrop =
    remember(first, second) { CombinedBackdrop(first, second) }

private class CombinedBackdrop(
    private val first: Backdrop,
    private val second: Backdrop,
) : Backdrop {
    override fun draw(scope: DrawScope, positionInRoot: Offset) {
        first.draw(scope, positionInRoot)
        second.draw(scope, positionInRoot)
    }
}
