package com.vt.launcher.ui.component.miuix.animation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 按压时的柔和高光
 *
 * @param animationScope 执行动画的协程作用域
 * @param position 由绘制元素的尺寸与按下位置算出高光中心
 */
class InteractiveHighlight(
    private val animationScope: CoroutineScope,
    private val position: (size: Size, offset: Offset) -> Offset,
) {
    private val pressAnimation = Animatable(0f, 0.001f)

    /** Where the pointer is, relative to the element that carries gestureModifier. */
    private var pressOffset by mutableStateOf(Offset.Zero)

    /** Draws the glow, fading with the press, behind the content of the element it modifies. */
    val modifier: Modifier = Modifier.drawBehind {
        val progress = pressAnimation.value
        if (progress <= 0f || size.minDimension <= 0f) return@drawBehind
        val center = position(size, pressOffset)
        val radius = size.height
        drawCircle(
            Brush.radialGradient(
                listOf(Color.White.copy(alpha = 0.2f * progress), Color.Transparent),
                center = center,
                radius = radius,
            ),
            radius = radius,
            center = center,
            blendMode = BlendMode.Plus,
        )
    }

    /**
     * Tracks the press without consuming it, so the element's other pointer input still sees
     * every event.
     */
    val gestureModifier: Modifier = Modifier.pointerInput(Unit) {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            pressOffset = down.position
            animatePress(1f)
            do {
                val event = awaitPointerEvent()
                event.changes.firstOrNull { it.id == down.id }?.let { pressOffset = it.position }
            } while (event.changes.any { it.pressed })
            animatePress(0f)
        }
    }

    private fun animatePress(target: Float) {
        animationScope.launch {
            pressAnimation.animateTo(target, spring(1f, 300f, 0.001f))
        }
    }
}
