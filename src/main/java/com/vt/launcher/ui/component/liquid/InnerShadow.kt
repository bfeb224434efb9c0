package com.vt.launcher.ui.component.liquid

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.draw.innerShadow as composeInnerShadow

/**
 * 内阴影参数
 *
 * @param radius 模糊半径
 * @param color 阴影颜色
 * @param alpha 整体不透明度
 */
data class InnerShadow(
    val radius: Dp,
    val color: Color,
    val alpha: Float,
)

/**
 * 在 [shape] 内侧绘制内阴影；[block] 在绘制时求值，因此读取的状态变化只触发重绘
 */
fun Modifier.innerShadow(shape: Shape, block: () -> InnerShadow): Modifier =
    composeInnerShadow(shape) {
        val shadow = block()
        radius = shadow.radius.toPx()
        color = shadow.color
        alpha = shadow.alpha
    }
