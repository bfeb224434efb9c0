// Stand-in for the backdrop drawing part of the miuix UI library (top.yukonga.miuix.kmp.blur),
// written from this app's call sites only. The backdrop is drawn behind the node, clipped to its
// shape, with the effects as a platform RenderEffect where the API has one (31+); below that it
// is drawn without them.
package top.yukonga.miuix.kmp.blur

import android.graphics.Shader
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.layer.setOutline
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.Density
import top.yukonga.miuix.kmp.blur.highlight.Highlight
import top.yukonga.miuix.kmp.blur.highlight.drawHighlight

/**
 * Receiver of the `effects` block of [drawBackdrop]: the node's [size] and [shape], and the chain
 * of platform effects built so far. Effects outside this file add theirs through [effect].
 */
class BackdropEffectScope internal constructor(
    density: Density,
    val size: Size,
    val shape: Shape,
) : Density by density {
    /** The effects added so far, innermost first; null while there is none. */
    var renderEffect: android.graphics.RenderEffect? = null
        private set

    /** Applies [next] to the result of the effects added before it. */
    @RequiresApi(Build.VERSION_CODES.S)
    fun effect(next: android.graphics.RenderEffect) {
        renderEffect = renderEffect?.let { android.graphics.RenderEffect.createChainEffect(next, it) } ?: next
    }
}

/** Gaussian blur of the backdrop, radii in pixels. */
fun BackdropEffectScope.blur(radiusX: Float, radiusY: Float) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (radiusX > 0f || radiusY > 0f)) {
        effect(android.graphics.RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.CLAMP))
    }
}

/**
 * Draws [backdrop] behind this node, clipped to [shape] and run through [effects], then
 * [onDrawSurface] over it (same clip) and the [highlight] rim on top. [layerBlock] sets the
 * node's own graphics layer. All blocks run at draw time, so state they read redraws the node.
 */
fun Modifier.drawBackdrop(
    backdrop: Backdrop,
    shape: () -> Shape,
    effects: BackdropEffectScope.() -> Unit,
    highlight: (() -> Highlight)? = null,
    onDrawSurface: DrawScope.() -> Unit = {},
    layerBlock: (GraphicsLayerScope.() -> Unit)? = null,
): Modifier = composed {
    val effectLayer = rememberGraphicsLayer()
    var positionInRoot by remember { mutableStateOf(Offset.Zero) }
    // The position is taken outside layerBlock's layer, so a scale there magnifies the backdrop
    // around the node's centre instead of shifting it.
    Modifier.onGloballyPositioned { positionInRoot = it.positionInRoot() }
        .then(if (layerBlock != null) Modifier.graphicsLayer(layerBlock) else Modifier)
        .drawBehind {
            if (size.minDimension <= 0f) return@drawBehind
            val currentShape = shape()
            val outline = currentShape.createOutline(size, layoutDirection, this)
            val scope = BackdropEffectScope(this, size, currentShape).apply(effects)
            effectLayer.renderEffect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                scope.renderEffect?.asComposeRenderEffect()
            } else {
                null
            }
            effectLayer.setOutline(outline)
            effectLayer.clip = true
            val origin = positionInRoot
            effectLayer.record { backdrop.draw(this, origin) }
            drawLayer(effectLayer)
            clipPath(Path().apply { addOutline(outline) }) { onDrawSurface() }
            highlight?.let { drawHighlight(it(), outline) }
        }
}

/** Blurs [backdrop] behind this node by [blurRadius] pixels and blends [colors] over it. */
fun Modifier.textureBlur(
    backdrop: Backdrop,
    shape: Shape,
    blurRadius: Float,
    colors: BlurColors,
): Modifier = drawBackdrop(
    backdrop = backdrop,
    shape = { shape },
    effects = { blur(blurRadius, blurRadius) },
    onDrawSurface = { colors.blendColors.forEach { drawRect(it.color) } },
)

/** The colours [textureBlur] lays over the blurred backdrop, in order. */
data class BlurColors(val blendColors: List<BlendColorEntry>)

data class BlendColorEntry(val color: Color)
