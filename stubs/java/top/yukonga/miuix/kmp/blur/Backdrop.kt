// Stand-in for the backdrop part of the miuix UI library (top.yukonga.miuix.kmp.blur), written
// from this app's call sites only: a backdrop records what a node draws into a GraphicsLayer,
// together with the node's position in the root, so other nodes can draw it lined up behind them.
package top.yukonga.miuix.kmp.blur

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot

/** Something that can be drawn behind a node, e.g. by [drawBackdrop]. */
interface Backdrop {
    /**
     * Draws the backdrop into [scope], whose origin lies at [positionInRoot] in the root, so the
     * content lines up with where it was recorded.
     */
    fun draw(scope: DrawScope, positionInRoot: Offset)
}

/** A backdrop filled by [layerBackdrop] with the content of the node it modifies. */
class LayerBackdrop internal constructor(
    internal val graphicsLayer: GraphicsLayer,
    internal var onDraw: ContentDrawScope.() -> Unit,
) : Backdrop {
    /** Where the recorded node sits in the root; state, so consumers redraw when it moves. */
    internal var positionInRoot by mutableStateOf(Offset.Zero)

    override fun draw(scope: DrawScope, positionInRoot: Offset) {
        if (graphicsLayer.isReleased) return
        val offset = this.positionInRoot - positionInRoot
        scope.translate(offset.x, offset.y) { drawLayer(graphicsLayer) }
    }
}

/** [onDraw] draws the recorded node; it may paint a background before calling drawContent(). */
@Composable
fun rememberLayerBackdrop(onDraw: ContentDrawScope.() -> Unit = { drawContent() }): LayerBackdrop {
    val graphicsLayer = rememberGraphicsLayer()
    return remember(graphicsLayer) { LayerBackdrop(graphicsLayer, onDraw) }.also { it.onDraw = onDraw }
}

/** Records this node's content into [backdrop] and draws it as usual. */
fun Modifier.layerBackdrop(backdrop: LayerBackdrop): Modifier = this
    .onGloballyPositioned { backdrop.positionInRoot = it.positionInRoot() }
    .drawWithContent {
        backdrop.graphicsLayer.record { backdrop.onDraw(this@drawWithContent) }
        drawLayer(backdrop.graphicsLayer)
    }
