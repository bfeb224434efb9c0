/*
 * Draws a pill-shaped floating tab bar whose selection indicator can be dragged between tabs with
 * damped, springy motion. When blur is enabled, the bar and indicator render the shared backdrop
 * with vibrancy, blur, lens and a gravity-tilted highlight. Otherwise they fall back to flat
 * colors. The selected position lives in a DampedDragAnimation and an index state. The caller's
 * selectedIndex feeds that index, and drag-stop writes to it; every change after the first
 * animates the indicator and is reported through onSelected. Tab items read a press-driven scale
 * through LocalFloatingBottomBarTabScale. A hidden accent-colored copy of the row is captured as a
 * backdrop so the indicator's lens shows highlighted tab content.
 */
package com.vt.launcher.ui.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastCoerceIn
import androidx.compose.ui.util.fastRoundToInt
import androidx.compose.ui.util.lerp

import com.vt.launcher.ui.component.liquid.InnerShadow
import com.vt.launcher.ui.component.liquid.innerShadow
import com.vt.launcher.ui.component.liquid.lens
import com.vt.launcher.ui.component.liquid.rememberCombinedBackdrop
import com.vt.launcher.ui.component.liquid.vibrancy
import com.vt.launcher.ui.component.miuix.animation.DampedDragAnimation
import com.vt.launcher.ui.component.miuix.animation.InteractiveHighlight
import com.vt.launcher.ui.theme.isInDarkTheme

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sqrt

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

import top.yukonga.miuix.kmp.blur.Backdrop
import top.yukonga.miuix.kmp.blur.blur
import top.yukonga.miuix.kmp.blur.drawBackdrop
import top.yukonga.miuix.kmp.blur.highlight.BloomStroke
import top.yukonga.miuix.kmp.blur.highlight.Highlight
import top.yukonga.miuix.kmp.blur.highlight.LightPosition
import top.yukonga.miuix.kmp.blur.highlight.LightSource
import top.yukonga.miuix.kmp.blur.rememberLayerBackdrop
import top.yukonga.miuix.kmp.blur.layerBackdrop
import top.yukonga.miuix.kmp.blur.sensor.rememberDeviceTilt
import top.yukonga.miuix.kmp.theme.LocalContentColor
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * 浮动底部栏中单个标签项的缩放值
 */
val LocalFloatingBottomBarTabScale = staticCompositionLocalOf { { 1f } }

/**
 * 选中指示器的高光样式
 */
private val iosIndicatorSpecular = Highlight(
    width = 1f.dp,
    alpha = 1f,
    style = BloomStroke(
        color = Color.White.copy(alpha = 0.12f),
        width = 2f.dp,
        primaryLight = LightSource(LightPosition(0.5f, -0.3f, -0.05f), Color.White, 1f),
        secondaryLight = LightSource(LightPosition(0.5f, 0.8f, -0.5f), Color.White, 0.4f),
        isolateSecondaryLight = true,
    ),
)

/**
 * 将 BloomStroke.primaryLight 旋转为与重力对齐且可调偏移的位置。
 * extraDegrees 为在重力方向上额外叠加的旋转角度（度）。
 */
@Composable
private fun rememberGravityRotatedHighlight(
    base: Highlight,
    extraDegrees: Float = 0f,
): Highlight {
    // The cast throws if base uses any style other than BloomStroke, so only BloomStroke
    // highlights may be passed in.
    val stroke = base.style as BloomStroke
    val tilt by rememberDeviceTilt()
    val primaryLight = stroke.primaryLight
    // Recomputed only when tilt, the light or the angle changes. The light's z is kept, and only x
    // and y follow gravity.
    val rotatedLight = remember(tilt, primaryLight, extraDegrees) {
        val gx = tilt.gravityX
        val gy = tilt.gravityY
        val glenSq = gx * gx + gy * gy
        val gravX: Float
        val gravY: Float
        // A near-zero gravity vector (length under 0.1) cannot be normalized reliably, so the
        // light falls back to pointing straight up, (0, -1).
        if (glenSq > GravityDirThresholdSq) {
            val invG = 1f / sqrt(glenSq)
            gravX = gx * invG
            gravY = gy * invG
        } else {
            gravX = 0f
            gravY = -1f
        }
        // Standard 2D rotation of the unit gravity vector, then shifted by the reference point.
        // Example: with no tilt and extraDegrees 90, cos is 0 and sin is 1, so rotX = -(-1)·1 +
        // 0.5 = 1.5 and rotY = 0 + 0.7 = 0.7.
        val rad = (extraDegrees * PI / 180.0)
        val cosT = cos(rad).toFloat()
        val sinT = sin(rad).toFloat()
        val rotX = gravX * cosT - gravY * sinT + LightRefX
        val rotY = gravX * sinT + gravY * cosT + LightRefY
        primaryLight.copy(
            position = LightPosition(
                x = rotX,
                y = rotY,
                z = primaryLight.position.z,
            ),
        )
    }
    // Keyed so a new Highlight is built only when the rotated light actually changes, not on every
    // recomposition.
    return remember(base, rotatedLight) {
        base.copy(style = stroke.copy(primaryLight = rotatedLight))
    }
}

/**
 * 浮动底部栏中的单个标签项
 * 
 * @param onClick 点击回调
 * @param modifier 修饰符
 * @param content 标签内容
 */
@Composable
fun RowScope.FloatingBottomBarItem(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The provided value is a lambda, so it is read inside graphicsLayer during drawing;
    // press-scale changes then redraw the layer without recomposing the item.
    val tabScale = LocalFloatingBottomBarTabScale.current
    // weight(1f) gives every item an equal share of the row, which the indicator math relies on
    // when it divides the inner width by tabsCount.
    Column(
        modifier = modifier
            .clickable(
                interactionSource = null,
                indication = null,
                role = Role.Tab, 
                onClick = onClick
            )
            .fillMaxHeight()
            .weight(1f)
            .graphicsLayer {
                val scale = tabScale()
                this.scaleX = scale
                this.scaleY = scale
            },
        verticalArrangement = Arrangement.spacedBy(1f.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        content()
    }
}

/**
 * 基于本项目模糊能力实现的浮动底部栏组件
 * 
 * @param modifier 修饰符
 * @param selectedIndex 当前选中索引回调
 * @param onSelected 选中回调
 * @param backdrop 模糊背景
 * @param tabsCount 标签数量
 * @param isBlurEnabled 是否启用模糊效果
 * @param content 内容插槽
 */
@Suppress("RememberReturnType")
@Composable
fun FloatingBottomBar(
    modifier: Modifier = Modifier,
    selectedIndex: () -> Int,
    onSelected: (index: Int) -> Unit,
    backdrop: Backdrop,
    tabsCount: Int,
    isBlurEnabled: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    // Used only for the container shadow strength and the indicator's resting tint.
    val isDark = isInDarkTheme()

/** 底部栏容器形状 */
val containerShape = CircleShape

/** 选中指示器形状 */
val indicatorShape = CircleShape

/** 指示器左右外边距（dp） */
val indicatorMarginHorizontal = 4f.dp

    // With blur, the surface is 40% opaque so the blurred backdrop shows through. Without blur it
    // is the solid theme color.
    val containerColor: Color = run {
        val base = MiuixTheme.colorScheme.surfaceContainer
        if (!isBlurEnabled) base else base.copy(alpha = 0.4f)
    }
    // Records the hidden accent-colored row so the indicator can refract it together with the
    // outer backdrop.
    val rowBackdrop = rememberLayerBackdrop()
    val density = LocalDensity.current
    val isLtr = LocalLayoutDirection.current == LayoutDirection.Ltr
    val accentColor = MiuixTheme.colorScheme.primary
    val contentColor = MiuixTheme.colorScheme.onSurface

    // 指示器状态
    val tabWidth = remember { mutableFloatStateOf(0f) }
    // Measured width of the whole row in pixels, including its 4dp padding. It stays 0 until the
    // first layout.
    val capturedWidth = remember { mutableFloatStateOf(0f) }
    // Running total of horizontal drag in pixels. It drives the small panel nudge and springs back
    // to 0 when the drag stops.
    val offsetAnimation = remember { Animatable(0f) }
    val maxPanelOffset = with(density) { 4f.dp.toPx() }
    // Maps the drag total to at most 4dp of panel shift with ease-out and the drag's sign; the
    // zero-width check avoids dividing by zero before layout. Example: a 150px drag on a 300px bar
    // gives fraction 0.5, eased and scaled by 4dp.
    val panelOffset by remember(maxPanelOffset) {
        derivedStateOf {
            if (capturedWidth.floatValue == 0f) {
                0f
            } else {
                val fraction = (offsetAnimation.value / capturedWidth.floatValue).fastCoerceIn(-1f, 1f)
                maxPanelOffset * sign(fraction) * EaseOut.transform(abs(fraction))
            }
        }
    }

    // Keyed on the lambda itself, so passing a new lambda resets the index to its current result.
    val currentIndex = remember(selectedIndex) { mutableIntStateOf(selectedIndex()) }
    // The drag callbacks are created before the DampedDragAnimation exists. They reach the
    // finished instance through this holder, which is filled in by also below.
    val dragAnimationHolder = remember {
        DampedDragAnimationHolder()
    }
    val animationScope = rememberCoroutineScope()

    // Rebuilt when the scope, tab count, density or direction changes, restarting from
    // selectedIndex() rather than the previous animated value.
    val dragAnimation = remember(animationScope, tabsCount, density, isLtr) {
        DampedDragAnimation(
            animationScope = animationScope,
            initialValue = selectedIndex().toFloat(),
            valueRange = 0f..(tabsCount - 1).toFloat(),
            visibilityThreshold = 0.001f,
            initialScale = 1f,
            pressedScale = 1.3928572f,
            onDragStarted = { position ->
                val instance = dragAnimationHolder.instance ?: return@DampedDragAnimation true
                if (tabWidth.floatValue == 0f) return@DampedDragAnimation false
                val padPx = with(density) { indicatorMarginHorizontal.toPx() }
                val targetX = instance.value * tabWidth.floatValue
                val x = if (isLtr) {
                    // Converts the touch point, given relative to the indicator, into row
                    // coordinates. Example: 8px margin, value 1, tab 71px, touch x 10 gives 89,
                    // which is inside a 300px row, so the drag starts.
                    padPx + targetX + position.x
                } else {
                    // In RTL the indicator sits at the right edge and moves left, so its left edge
                    // is the row width minus the margin, one tab and the index offset.
                    capturedWidth.floatValue - padPx - tabWidth.floatValue - targetX + position.x
                }
                x in 0f..capturedWidth.floatValue
            },
            onDragStopped = {
                var newIndex = targetValue.fastRoundToInt()
                if (newIndex < 0) newIndex = 0
                val lastIndex = tabsCount - 1
                if (newIndex > lastIndex) newIndex = lastIndex
                currentIndex.intValue = newIndex
                animateToValue(newIndex.toFloat())
                animationScope.launch {
                    // spring(dampingRatio 1, stiffness 300, visibility threshold 0.5) settles the
                    // panel nudge back to rest without overshoot.
                    offsetAnimation.animateTo(0f, spring(1f, 300f, 0.5f))
                }
            },
            onDrag = { _, dragAmount ->
                if (tabWidth.floatValue > 0f) {
                    // Converts pixel movement into tab units, with the sign flipped in RTL.
                    // Example: a 35.5px move with 71px tabs moves the target by 0.5 tab.
                    val tabDelta = dragAmount.x / tabWidth.floatValue * if (isLtr) 1f else -1f
                    val lastIndex = (tabsCount - 1).toFloat()
                    // Clamped so dragging past either end keeps the indicator on the first or last
                    // tab.
                    updateValue((targetValue + tabDelta).fastCoerceIn(0f, lastIndex))
                    // The raw, unflipped pixel delta is used because panelOffset is a screen-space
                    // translation in both directions.
                    animationScope.launch {
                        // offsetAnimation holds the running total of the drag in pixels.
                        offsetAnimation.snapTo(offsetAnimation.value + dragAmount.x)
                    }
                }
            }).also { dragAnimationHolder.instance = it }
    }


    // 当索引变化时同步动画
    LaunchedEffect(selectedIndex) {
        // Mirrors external selection changes into currentIndex; collectLatest keeps only the
        // newest value.
        snapshotFlow { selectedIndex() }.collectLatest { index ->
            currentIndex.intValue = index
        }
    }
    // drop(1) skips the value present at start, so onSelected is not called on first composition.
    // Any later change, whether from a drag or from selectedIndex, animates the indicator and is
    // reported.
    LaunchedEffect(dragAnimation) {
        snapshotFlow { currentIndex.intValue }
            .drop(1)
            .collectLatest { index ->
                dragAnimation.animateToValue(index.toFloat())
                // An index pushed in through selectedIndex also reaches onSelected here.
                onSelected(index)
            }
    }

    // 指示器的高光效果
    val interactiveHighlight = remember(animationScope, tabWidth.floatValue) {
        // Places the light at the centre of the selected tab, shifted by the panel nudge and
        // mirrored in RTL. Example: value 1 with 71px tabs gives x = 1.5·71 = 106.5.
        InteractiveHighlight(animationScope) { size, offset ->
            Offset(
                if (isLtr) (dragAnimation.value + 0.5f) * tabWidth.floatValue + panelOffset
                else size.width - (dragAnimation.value + 0.5f) * tabWidth.floatValue + panelOffset,
                size.height / 2f
            )
        }
    }

    // 容器背景的高光
    val containerHighlight = rememberGravityRotatedHighlight(iosIndicatorSpecular, -45f)

    // 选中指示器的高光
    val indicatorHighlight = rememberGravityRotatedHighlight(iosIndicatorSpecular, 90f)

    // 选中指示器模糊背景：模糊背景 + 前景内容层
    val indicatorBackdrop = rememberCombinedBackdrop(backdrop, rowBackdrop)

    // 外层容器：宽度取内容的最小固有宽度
    Box(
        modifier
            .width(IntrinsicSize.Min),
        contentAlignment = Alignment.CenterStart,
    ) {
        // 内层容器：Tab 行
        Row(
            Modifier
                .onGloballyPositioned { coords ->
                    capturedWidth.floatValue = coords.size.width.toFloat()
                    // The 8dp subtracted is the row's 4dp padding on each side. Example: 300px
                    // wide at density 2, 4 tabs gives (300 − 16) / 4 = 71px per tab.
                    tabWidth.floatValue = ((capturedWidth.floatValue - with(density) { 8f.dp.toPx() }) / tabsCount).coerceAtLeast(0f)
                }
                .graphicsLayer { translationX = panelOffset }
                .dropShadow(
                    containerShape,
                    Shadow(10.dp, Color.Black, alpha = if (isDark) 0.2f else 0.1f)
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {}
                )
                .then(
                    if (isBlurEnabled) {
                        // The same vibrancy, blur and lens stack is repeated on the hidden row
                        // below so both layers sample the backdrop identically. During a press,
                        // layerBlock enlarges the bar by 16dp of width; at 300px, full press
                        // scales it by about 1.107.
                        Modifier.drawBackdrop(
                            backdrop,
                            shape = { containerShape },
                            effects = {
                                vibrancy()
                                blur(4f.dp.toPx(), 4f.dp.toPx())
                                lens(24f.dp.toPx(), 24f.dp.toPx())
                            },
                            highlight = { containerHighlight.copy(alpha = 0.75f) },
                            onDrawSurface = { drawRect(containerColor) },
                            layerBlock = {
                                val progress = dragAnimation.pressProgress
                                val width = size.width.coerceAtLeast(1f)
                                val scale = lerp(1f, 1f + 16f.dp.toPx() / width, progress)
                                scaleX = scale
                                scaleY = scale
                            },
                        )
                    } else {
                        // Flat fallback: no backdrop sampling, highlight or press scaling.
                        Modifier.background(containerColor, containerShape)
                    }
                )
                .then(if (isBlurEnabled) interactiveHighlight.modifier else Modifier)
                .height(64f.dp)
                .padding(4f.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Visible tabs use the normal content color; the accent version exists only in the
            // hidden row.
            CompositionLocalProvider(LocalContentColor provides contentColor) {
                content()
            }
        }

        // 选中标签覆盖层（不可见，仅作为指示器的背景层）
        if (isBlurEnabled) {
            // Items in this copy scale up to 1.2 with press progress and use the accent color, so
            // the indicator's lens shows enlarged, highlighted tabs.
            CompositionLocalProvider(
                LocalFloatingBottomBarTabScale provides { lerp(1f, 1.2f, dragAnimation.pressProgress) },
                LocalContentColor provides accentColor,
            ) {
                // alpha(0) hides the row on screen while layerBackdrop still records it into
                // rowBackdrop. Semantics are cleared so accessibility does not see the tabs twice.
                // The 56dp height and 4dp horizontal padding line up with the visible row's inner
                // area, 64dp minus 4dp on each side.
                Row(
                    Modifier
                        .clearAndSetSemantics {}
                        .alpha(0f)
                        .layerBackdrop(rowBackdrop)
                        .graphicsLayer { translationX = panelOffset }
                        .drawBackdrop(
                            backdrop = backdrop,
                            shape = { containerShape },
                            effects = {
                                vibrancy()
                                blur(4f.dp.toPx(), 4f.dp.toPx())
                                lens(24f.dp.toPx(), 24f.dp.toPx())
                            },
                            onDrawSurface = { drawRect(containerColor) },
                        )
                        .then(interactiveHighlight.modifier)
                        .height(56f.dp)
                        .padding(horizontal = 4f.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The caller's content is composed a second time here, so it must tolerate
                    // being composed twice.
                    content()
                }
            }
        }

        // 指示器
        if (tabWidth.floatValue > 0f) {
            // The indicator is drawn only after the first layout has produced a tab width.
            val tabWidthDp = with(density) { tabWidth.floatValue.toDp() }

            // Both branches share the same margin and translation, so the indicator lines up with
            // a tab in either mode.
            if (isBlurEnabled) {
                // 模糊背景指示器
                Box(
                    Modifier
                        .padding(horizontal = indicatorMarginHorizontal)
                        .graphicsLayer {
                            // The Box aligns the indicator to the start, so in RTL it moves left
                            // with a negative translation.
                            translationX = if (isLtr) {
                                dragAnimation.value * tabWidth.floatValue + panelOffset
                            } else {
                                -dragAnimation.value * tabWidth.floatValue + panelOffset
                            }
                        }
                        .then(interactiveHighlight.gestureModifier)
                        .then(dragAnimation.modifier)
                        .drawBackdrop(
                            backdrop = indicatorBackdrop,
                            shape = { indicatorShape },
                            effects = {
                                val progress = dragAnimation.pressProgress
                                lens(
                                    refractionHeight = 10f.dp.toPx() * progress,
                                    refractionAmount = 14f.dp.toPx() * progress,
                                    hasDepthEffect = true,
                                    chromaticAberration = 0.5f,
                                )
                            },
                            // 物理高光增强
                            highlight = { indicatorHighlight.copy(alpha = dragAnimation.pressProgress) },
                            onDrawSurface = {
                                val progress = dragAnimation.pressProgress
                                drawRect(
                                    color = (if (isDark) Color.White else Color.Black).copy(alpha = 0.1f),
                                    alpha = 1f - progress,
                                )
                                drawRect(
                                    color = Color.Black.copy(alpha = 0.03f * progress),
                                )
                            },
                            layerBlock = {
                                scaleX = dragAnimation.scaleX
                                scaleY = dragAnimation.scaleY
                                // 按拖动速度拉伸或压缩指示器
                                val velocity = dragAnimation.velocity / 10f
                                scaleX /= 1f - (velocity * 0.75f).fastCoerceIn(-0.2f, 0.2f)
                                scaleY *= 1f - (velocity * 0.25f).fastCoerceIn(-0.2f, 0.2f)
                            },
                        )
                        .innerShadow(indicatorShape) {
                            // The inner shadow and the lens refraction grow with press progress
                            // and vanish at rest, leaving only the flat tint.
                            InnerShadow(
                                radius = 8f.dp * dragAnimation.pressProgress,
                                color = Color.Black.copy(alpha = 0.15f),
                                alpha = dragAnimation.pressProgress,
                            )
                        }
                        .height(56f.dp)
                        .width(tabWidthDp)
                )
            } else {
                // 非模糊背景指示器
                Box(
                    Modifier
                        .padding(horizontal = indicatorMarginHorizontal)
                        .graphicsLayer {
                            // Same placement rule as the blurred indicator, so switching modes
                            // does not move the selection.
                            translationX = if (isLtr) {
                                dragAnimation.value * tabWidth.floatValue + panelOffset
                            } else {
                                -dragAnimation.value * tabWidth.floatValue + panelOffset
                            }
                        }
                        .then(dragAnimation.modifier)
                        .clip(indicatorShape)
                        .background(accentColor.copy(alpha = 0.15f), indicatorShape)
                        .height(56f.dp)
                        .width(tabWidthDp)
                )
            }
        }
    }
}

/**
 * 阻尼动画持有者
 */
private class DampedDragAnimationHolder {
    /**
     * Set once by the remember block that builds the animation, and replaced when that block
     * reruns.
     */
    var instance: DampedDragAnimation? = null
}

/**
 * Squared gravity length below which the tilt direction is ignored, which corresponds to a length
 * of 0.1.
 */
private const val GravityDirThresholdSq = 0.01f
/**
 * Added after rotation, so the rotated gravity direction is offset from this point rather than
 * from the origin.
 */
private const val LightRefX = 0.5f
private const val LightRefY = 0.7f
