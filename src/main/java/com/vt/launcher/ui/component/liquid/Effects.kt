package com.vt.launcher.ui.component.liquid

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.RenderEffect
import android.graphics.RuntimeShader
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.unit.LayoutDirection
import top.yukonga.miuix.kmp.blur.BackdropEffectScope

/**
 * 饱和度增强，让模糊后的背景颜色更鲜艳（API 31+，更低版本不做处理）
 */
fun BackdropEffectScope.vibrancy() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
    val matrix = ColorMatrix().apply { setSaturation(VibrancySaturation) }
    effect(RenderEffect.createColorFilterEffect(ColorMatrixColorFilter(matrix)))
}

/**
 * 玻璃透镜：在形状边缘 [refractionHeight] 像素宽的带内，把背景向内折射最多 [refractionAmount] 像素
 * （API 33+ 的 RuntimeShader，更低版本不做处理）
 *
 * @param hasDepthEffect 整块透镜再向中心略微放大
 * @param chromaticAberration 折射时红蓝通道的分离程度（0..1）
 */
fun BackdropEffectScope.lens(
    refractionHeight: Float,
    refractionAmount: Float,
    hasDepthEffect: Boolean = false,
    chromaticAberration: Float = 0f,
) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
    // At rest the indicator passes 0 for both, and then there is nothing to refract.
    if (refractionHeight <= 0f || refractionAmount <= 0f) return
    val outline = shape.createOutline(size, LayoutDirection.Ltr, this)
    // Only rounded outlines have a corner radius; a plain rectangle uses 0.
    val cornerRadius = (outline as? Outline.Rounded)?.roundRect?.topLeftCornerRadius?.x ?: 0f
    val shader = lensShader.apply {
        setFloatUniform("size", size.width, size.height)
        setFloatUniform("cornerRadius", cornerRadius)
        setFloatUniform("refractionHeight", refractionHeight)
        setFloatUniform("refractionAmount", refractionAmount)
        setFloatUniform("depth", if (hasDepthEffect) 1f else 0f)
        setFloatUniform("aberration", chromaticAberration)
    }
    // The effect takes a copy of the uniforms, so the one shader serves every lens in a frame.
    effect(RenderEffect.createRuntimeShaderEffect(shader, "content"))
}

private const val VibrancySaturation = 1.5f

@get:RequiresApi(Build.VERSION_CODES.TIRAMISU)
private val lensShader: RuntimeShader by lazy { RuntimeShader(LensShaderSource) }

/**
 * d is how far a pixel lies inside the rounded rectangle. Within the band d < refractionHeight
 * the sample point moves inward along the edge normal, by refractionAmount at the edge falling
 * to 0 at the band's inner side (quadratically), so the content near the rim looks bent.
 */
private const val LensShaderSource = """
uniform shader content;
uniform float2 size;
uniform float cornerRadius;
uniform float refractionHeight;
uniform float refractionAmount;
uniform float depth;
uniform float aberration;

float roundRectSdf(float2 p, float2 halfSize, float r) {
    float2 q = abs(p) - halfSize + r;
    return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - r;
}

half4 main(float2 coord) {
    float2 halfSize = size * 0.5;
    float2 p = coord - halfSize;
    float d = -roundRectSdf(p, halfSize, cornerRadius);
    float2 base = coord - p * depth * refractionAmount / max(max(halfSize.x, halfSize.y), 1.0) * 0.25;
    float2 offset = float2(0.0);
    if (d > 0.0 && d < refractionHeight) {
        float2 e = float2(0.5, 0.0);
        float2 n = normalize(float2(
            roundRectSdf(p + e.xy, halfSize, cornerRadius) - roundRectSdf(p - e.xy, halfSize, cornerRadius),
            roundRectSdf(p + e.yx, halfSize, cornerRadius) - roundRectSdf(p - e.yx, halfSize, cornerRadius)
        ) + 1e-5);
        float t = 1.0 - d / refractionHeight;
        offset = n * refractionAmount * t * t;
    }
    half4 color = content.eval(base - offset);
    color.r = content.eval(base - offset * (1.0 + aberration * 0.2)).r;
    color.b = content.eval(base - offset * (1.0 - aberration * 0.2)).b;
    return color;
}
"""
