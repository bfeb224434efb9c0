/*
 * Shows a full-screen white page with the launch logo in a 240dp box and a thin gradient arc
 * spinning over it. An infinite transition turns the arc once every 1400 ms. Only the layer
 * holding the arc rotates, so the arc's geometry is built once and reused on every frame.
 */
package com.vt.launcher.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.vt.launcher.R

@Composable
internal fun VTLoadingScreen() {
    val transition = rememberInfiniteTransition(label = "loading-ring")
    // Linear easing with Restart keeps the speed constant, and because 360° looks the same as 0°,
    // the jump back is not visible.
    val rotation by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1400, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "ring-rotation",
    )
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier.size(240.dp),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(R.drawable.vt_launch_logo),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
            // The angle is read only inside the graphicsLayer block, so each frame changes just
            // the layer's rotation; nothing recomposes and the drawWithCache cache is not rebuilt.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { rotationZ = rotation }
                    .drawWithCache {
                    val strokePx = 1.dp.toPx()
                    // A 54dp radius gives a 108dp circle, well inside the 240dp box.
                    val radiusPx = 54.dp.toPx()
                    val center = Offset(size.width / 2f, size.height / 2f)
                    // The stops run clockwise from 3 o'clock. The arc spans 90° to 285°, so it is
                    // transparent at its start, 45% black at 180°, and solid from 270° to its end,
                    // which gives a fading tail.
                    val sweepBrush = Brush.sweepGradient(
                        0f to Color.Transparent,
                        0.25f to Color.Transparent,
                        0.5f to Color.Black.copy(alpha = 0.45f),
                        0.75f to Color.Black,
                        1f to Color.Black,
                        center = center,
                    )
                    // For the 240dp box, the centre is at (120, 120)dp, so the arc's bounding box
                    // starts at (66, 66)dp and is 108dp square.
                    val topLeft = center - Offset(radiusPx, radiusPx)
                    val arcSize = Size(radiusPx * 2f, radiusPx * 2f)
                    // Round caps reach half a stroke width past each end of the arc.
                    val stroke = Stroke(width = strokePx, cap = StrokeCap.Round)
                    onDrawBehind {
                        drawArc(
                            brush = sweepBrush,
                            startAngle = 90f,
                            sweepAngle = 195f,
                            useCenter = false,
                            topLeft = topLeft,
                            size = arcSize,
                            style = stroke,
                            )
                        }
                    },
            )
        }
    }
}
