/*
 * Provides an optional blurred backdrop for bars. rememberBlurBackdrop returns a LayerBackdrop
 * that records content over a theme-surface fill, and BlurredBar blurs that backdrop behind its
 * content under a translucent surface tint. When blur is disabled or render effects are
 * unsupported, the null result makes BlurredBar a plain Box.
 */
package com.vt.launcher.ui.util

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

import top.yukonga.miuix.kmp.blur.BlendColorEntry
import top.yukonga.miuix.kmp.blur.BlurColors
import top.yukonga.miuix.kmp.blur.LayerBackdrop
import top.yukonga.miuix.kmp.blur.rememberLayerBackdrop
import top.yukonga.miuix.kmp.blur.textureBlur
import top.yukonga.miuix.kmp.shader.isRenderEffectSupported
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Creates a [LayerBackdrop] when blur is enabled and the render effect is supported.
 */
@Composable
fun rememberBlurBackdrop(enableBlur: Boolean): LayerBackdrop? {
    // The remember calls live inside this branch, so they exist in composition only while the
    // condition holds, and toggling enableBlur off and on recreates the backdrop.
    return if (enableBlur && isRenderEffectSupported()) {
        val surfaceColor = MiuixTheme.colorScheme.surface
        // Keyed on the surface color so a theme switch rebuilds the lambda with the new fill.
        val drawBackground = remember(surfaceColor) {
            { drawScope: ContentDrawScope ->
                drawScope.drawRect(surfaceColor)
                // Content is drawn after the surface fill, so the captured layer has a
                // surface-colored base beneath it.
                drawScope.drawContent()
            }
        }
        rememberLayerBackdrop(onDraw = drawBackground)
    } else null
}

/**
 * Applies textureBlur + blendColors when a blur backdrop is available.
 * Falls back to no blur effect on unsupported devices.
 */
@Composable
fun BlurredBar(
    backdrop: LayerBackdrop?,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = if (backdrop != null) {
            // With a blur radius of 25 and a surface tint at alpha 0.87, about 13% of the blurred
            // backdrop shows through the tint.
            Modifier.textureBlur(
                backdrop = backdrop,
                shape = RectangleShape,
                blurRadius = 25f,
                colors = BlurColors(
                    blendColors = listOf(
                        BlendColorEntry(
                            color = MiuixTheme.colorScheme.surface.copy(alpha = 0.87f),
                        ),
                    ),
                ),
            )
        } else Modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}
