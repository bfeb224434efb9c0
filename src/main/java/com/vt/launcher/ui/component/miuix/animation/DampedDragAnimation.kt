package com.vt.launcher.ui.component.miuix.animation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.horizontalDrag
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.util.lerp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 带阻尼的拖动动画：一个在 [valueRange] 内由弹簧驱动的值，以及按下时在两个缩放值之间的过渡
 *
 * @param animationScope 执行动画的协程作用域
 * @param initialValue 初始值
 * @param valueRange 值的范围
 * @param visibilityThreshold 弹簧停止的阈值
 * @param initialScale 未按下时的缩放
 * @param pressedScale 按下时的缩放
 * @param onDragStarted 按下时回调，参数为相对本元素的位置；返回 false 则不跟随拖动
 * @param onDragStopped 松手时回调
 * @param onDrag 拖动时回调，参数为元素尺寸与本次的位移（像素）
 */
class DampedDragAnimation(
    private val animationScope: CoroutineScope,
    initialValue: Float,
    private val valueRange: ClosedFloatingPointRange<Float>,
    private val visibilityThreshold: Float,
    private val initialScale: Float,
    private val pressedScale: Float,
    private val onDragStarted: DampedDragAnimation.(position: Offset) -> Boolean,
    private val onDragStopped: DampedDragAnimation.() -> Unit,
    private val onDrag: DampedDragAnimation.(size: IntSize, dragAmount: Offset) -> Unit,
) {
    private val valueAnimation = Animatable(initialValue, visibilityThreshold).apply {
        updateBounds(valueRange.start, valueRange.endInclusive)
    }
    private val pressAnimation = Animatable(0f, 0.001f)

    /** 当前值（快照状态） */
    val value: Float get() = valueAnimation.value

    /** The value the spring is heading for; drags and animateToValue set it. */
    var targetValue: Float = initialValue
        private set

    /** 按下进度，0 为松开，1 为按下 */
    val pressProgress: Float get() = pressAnimation.value

    val scaleX: Float get() = lerp(initialScale, pressedScale, pressProgress)

    val scaleY: Float get() = lerp(initialScale, pressedScale, pressProgress)

    /** Speed of [value] in value units per second. */
    val velocity: Float get() = valueAnimation.velocity

    /**
     * Pointer input for the dragged element: a press animates pressProgress to 1; if onDragStarted
     * accepts it, each horizontal move goes to onDrag and the release to onDragStopped.
     */
    val modifier: Modifier = Modifier.pointerInput(Unit) {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            animatePress(1f)
            if (this@DampedDragAnimation.onDragStarted(down.position)) {
                horizontalDrag(down.id) { change ->
                    this@DampedDragAnimation.onDrag(size, change.positionChange())
                    change.consume()
                }
                this@DampedDragAnimation.onDragStopped()
            } else {
                waitForUpOrCancellation()
            }
            animatePress(0f)
        }
    }

    /** Springs the value to [value] with a little bounce. */
    fun animateToValue(value: Float) {
        targetValue = value.coerceIn(valueRange)
        animationScope.launch {
            valueAnimation.animateTo(targetValue, spring(0.7f, 300f, visibilityThreshold))
        }
    }

    /** Lets the value follow a drag to [value], stiffly and without bounce. */
    fun updateValue(value: Float) {
        targetValue = value.coerceIn(valueRange)
        animationScope.launch {
            valueAnimation.animateTo(targetValue, spring(1f, 1000f, visibilityThreshold))
        }
    }

    private fun animatePress(target: Float) {
        animationScope.launch {
            pressAnimation.animateTo(target, spring(1f, 1000f, 0.001f))
        }
    }
}
