// Stand-in for the highlight part of the miuix UI library (top.yukonga.miuix.kmp.blur.highlight),
// written from this app's call sites only: a rim stroked along the node's outline, lit by two
// light sources as soft radial gradients.
package top.yukonga.miuix.kmp.blur.highlight

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.Dp
import kotlin.math.abs

/** The rim [drawBackdrop][top.yukonga.miuix.kmp.blur.drawBackdrop] draws: [width] thick, [alpha] overall. */
data class Highlight(val width: Dp, val alpha: Float, val style: HighlightStyle)

/** How a [Highlight] is lit. */
sealed interface HighlightStyle

/**
 * A rim of [color] whose light sources bloom over [width]. With [isolateSecondaryLight] the
 * secondary light only lights the thin rim itself, not the bloom.
 */
data class BloomStroke(
    val color: Color,
    val width: Dp,
    val primaryLight: LightSource,
    val secondaryLight: LightSource,
    val isolateSecondaryLight: Boolean,
) : HighlightStyle

/** A light at [position] with [color] and [intensity] (0..1). */
data class LightSource(val position: LightPosition, val color: Color, val intensity: Float)

/**
 * [x] and [y] are fractions of the node's width and height (0.5, 0.5 is the centre; values outside
 * 0..1 lie beyond the edge); [z] is the depth, and a farther light spreads wider.
 */
data class LightPosition(val x: Float, val y: Float, val z: Float)

internal fun DrawScope.drawHighlight(highlight: Highlight, outline: Outline) {
    val style = highlight.style as BloomStroke
    if (highlight.alpha <= 0f) return
    val path = Path().apply { addOutline(outline) }
    val rimWidth = highlight.width.toPx() * 2f
    val bloomWidth = style.width.toPx() * 2f
    // The strokes are centred on the outline; the clip keeps only their inner half.
    clipPath(path) {
        drawPath(path, style.color, alpha = highlight.alpha, style = Stroke(rimWidth))
        drawLight(path, style.primaryLight, bloomWidth, highlight.alpha)
        drawLight(
            path,
            style.secondaryLight,
            if (style.isolateSecondaryLight) rimWidth else bloomWidth,
            highlight.alpha,
        )
    }
}

private fun DrawScope.drawLight(path: Path, light: LightSource, width: Float, alpha: Float) {
    val center = Offset(light.position.x * size.width, light.position.y * size.height)
    val radius = size.maxDimension * (1f + abs(light.position.z))
    val brush = Brush.radialGradient(
        listOf(light.color.copy(alpha = light.intensity.coerceIn(0f, 1f)), Color.Transparent),
        center = center,
        radius = radius,
    )
    drawPath(path, brush, alpha = alpha, style = Stroke(width), blendMode = BlendMode.Plus)
}
