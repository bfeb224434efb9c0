// Stand-in for the linear progress indicator of the miuix UI library
// (top.yukonga.miuix.kmp.basic), written from this app's call sites only: the app passes no
// progress, so it is an indeterminate bar.
package top.yukonga.miuix.kmp.basic

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** A track with a segment that sweeps across it again and again. */
@Composable
fun LinearProgressIndicator(modifier: Modifier = Modifier) {
    val colors = MiuixTheme.colorScheme
    val transition = rememberInfiniteTransition(label = "LinearProgressIndicator")
    val sweep by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 1200, easing = LinearEasing)),
        label = "sweep",
    )
    Canvas(modifier.height(6.dp)) {
        val corner = CornerRadius(size.height / 2f)
        drawRoundRect(color = colors.secondaryVariant, cornerRadius = corner)
        // The segment is 40 % of the track and enters from the start edge.
        val start = ((sweep * 1.4f - 0.4f) * size.width).coerceAtLeast(0f)
        val end = ((sweep * 1.4f) * size.width).coerceAtMost(size.width)
        if (end > start) {
            drawRoundRect(
                color = colors.primary,
                topLeft = Offset(start, 0f),
                size = Size(end - start, size.height),
                cornerRadius = corner,
            )
        }
    }
}
