// Stand-in for the page frame of the miuix UI library (top.yukonga.miuix.kmp.basic): Scaffold,
// the collapsing TopAppBar with its scroll behaviour, and the bottom NavigationBar. Written from
// this app's call sites only.
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.yukonga.miuix.kmp.theme.MiuixTheme

private enum class ScaffoldSlot { TopBar, Content, PopupHost }

/**
 * Content fills the whole area and is drawn under the top bar. Its padding is the measured top bar
 * height on top plus [contentWindowInsets].
 */
@Composable
fun Scaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    popupHost: @Composable () -> Unit = {},
    contentWindowInsets: WindowInsets = WindowInsets.systemBars,
    content: @Composable (PaddingValues) -> Unit,
) {
    // The default popupHost here is empty, so nothing is hosted in that slot unless the caller
    // passes a host. The library's Scaffold defaults to its own popup host, which its dialogs and
    // popups rely on.
    SubcomposeLayout(modifier.background(MiuixTheme.colorScheme.surface)) { constraints ->
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        val topBarPlaceables = subcompose(ScaffoldSlot.TopBar, topBar).map { it.measure(looseConstraints) }
        val topBarHeight = topBarPlaceables.maxOfOrNull { it.height } ?: 0
        val insets = contentWindowInsets.asPaddingValues(this)
        val innerPadding = PaddingValues(
            start = insets.calculateStartPadding(layoutDirection),
            top = topBarHeight.toDp() + insets.calculateTopPadding(),
            end = insets.calculateEndPadding(layoutDirection),
            bottom = insets.calculateBottomPadding(),
        )
        val contentPlaceables = subcompose(ScaffoldSlot.Content) { content(innerPadding) }.map { it.measure(constraints) }
        val popupPlaceables = subcompose(ScaffoldSlot.PopupHost, popupHost).map { it.measure(looseConstraints) }
        layout(constraints.maxWidth, constraints.maxHeight) {
            contentPlaceables.forEach { it.place(0, 0) }
            topBarPlaceables.forEach { it.place(0, 0) }
            popupPlaceables.forEach { it.place(0, 0) }
        }
    }
}

private val SmallTitleBarHeight = 56.dp
private val LargeTitleHeight = 56.dp

/**
 * Collapses the large title of a TopAppBar: scrolling up first shrinks the title, and scrolling
 * down that the list leaves over (it is at its top) grows it back.
 */
@Stable
class ScrollBehavior internal constructor() {
    /** 0 while expanded, down to [heightOffsetLimit] once collapsed (px). */
    internal var heightOffset by mutableFloatStateOf(0f)
    internal var heightOffsetLimit = 0f

    /**
     * Only pre-scroll and post-scroll are handled, and there is no fling step, so the large title
     * stays wherever scrolling leaves it, even half collapsed. The library's scroll behaviour
     * settles the bar open or closed after a fling.
     */
    val nestedScrollConnection: NestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
            if (available.y < 0f) consume(available.y) else Offset.Zero

        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset =
            if (available.y > 0f) consume(available.y) else Offset.Zero
    }

    private fun consume(delta: Float): Offset {
        val old = heightOffset
        heightOffset = (old + delta).coerceIn(heightOffsetLimit, 0f)
        return Offset(0f, heightOffset - old)
    }
}

@Composable
fun MiuixScrollBehavior(): ScrollBehavior = remember { ScrollBehavior() }

/** A bar below the status bar with the navigation icon, then a large title that collapses into the bar. */
@Composable
fun TopAppBar(
    title: String,
    color: Color,
    scrollBehavior: ScrollBehavior,
    navigationIcon: @Composable () -> Unit = {},
) {
    val density = LocalDensity.current
    val largeTitleHeight = with(density) { LargeTitleHeight.toPx() }
    SideEffect { scrollBehavior.heightOffsetLimit = -largeTitleHeight }
    val collapsedFraction = (-scrollBehavior.heightOffset / largeTitleHeight).coerceIn(0f, 1f)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color)
            .windowInsetsPadding(
                WindowInsets.statusBars
                    .union(WindowInsets.displayCutout)
                    .only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
            ),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(SmallTitleBarHeight)
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            navigationIcon()
            if (collapsedFraction > 0f) {
                Text(
                    text = title,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .graphicsLayer { alpha = collapsedFraction },
                    fontSize = MiuixTheme.textStyles.title4.fontSize,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(with(density) { (largeTitleHeight + scrollBehavior.heightOffset).coerceAtLeast(0f).toDp() })
                .clipToBounds()
                .padding(horizontal = 24.dp),
            contentAlignment = Alignment.BottomStart,
        ) {
            if (collapsedFraction < 1f) {
                Text(
                    text = title,
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .graphicsLayer { alpha = 1f - collapsedFraction },
                    fontSize = MiuixTheme.textStyles.title2.fontSize,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

/** Bottom bar that pads itself for the navigation bar; items share the row through RowScope. */
@Composable
fun NavigationBar(
    modifier: Modifier = Modifier,
    color: Color = MiuixTheme.colorScheme.surface,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier
            .background(color)
            .windowInsetsPadding(WindowInsets.navigationBars.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal))
            .height(64.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

@Composable
fun NavigationBarItem(
    selected: Boolean,
    onClick: () -> Unit,
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
) {
    val colors = MiuixTheme.colorScheme
    val color = if (selected) colors.onSurface else colors.onSurfaceVariantSummary
    Column(
        modifier = modifier
            .fillMaxHeight()
            .selectable(selected = selected, role = Role.Tab, onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(imageVector = icon, contentDescription = null, tint = color)
        Text(
            text = label,
            color = color,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
            maxLines = 1,
        )
    }
}
