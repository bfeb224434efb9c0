/*
 * Builds the home tab with Compose and the Miuix widget library. HomePage sets up a scaffold with
 * a top bar that may be blurred and a lazy list of one item, which HomeOverview fills.
 * HomeOverview reads the T3 session state from the activity for the announcement and update info,
 * and derives a status label from VTUiState. It then stacks the root/start card, an optional
 * update bar, the announcement card and two info cards. Taps are forwarded to MainActivity
 * methods. AnnouncementOverlay is a separate full-screen modal that shows a document's popup text
 * with an action and a close button.
 */
package com.vt.launcher.ui

import android.util.TypedValue
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.add
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.CheckCircleOutline
import androidx.compose.material.icons.rounded.Dashboard
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Security
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.dialog
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vt.launcher.MainActivity
import com.vt.launcher.t3.T3Document
import com.vt.launcher.t3.T3Policy
import com.vt.launcher.ui.theme.isInDarkTheme
import com.vt.launcher.ui.util.BlurredBar
import com.vt.launcher.ui.util.rememberBlurBackdrop
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.CardDefaults
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.blur.layerBackdrop
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.utils.overScrollVertical
import top.yukonga.miuix.kmp.utils.scrollEndHaptic

/**
 * Whether blur is used depends only on whether rememberBlurBackdrop returns a backdrop. With one,
 * the top bar is transparent and the content Box is registered as the backdrop layer the bar draws
 * from. Without one, the bar gets the opaque surface color and no layer is registered.
 */
@Composable
fun HomePage(activity: MainActivity, uiState: VTUiState, bottomPadding: Dp, onOpenChangelog: () -> Unit) {
    val colorScheme = MiuixTheme.colorScheme
    val scrollBehavior = MiuixScrollBehavior()
    val blurBackdrop = rememberBlurBackdrop(uiState.enableBlur)

    // Only the horizontal sides of the system-bar and cutout insets are passed to the content, so
    // the side padding clears a landscape cutout or navigation bar.
    Scaffold(
        topBar = {
            BlurredBar(backdrop = blurBackdrop) {
                TopAppBar(
                    title = "主页",
                    color = if (blurBackdrop != null) Color.Transparent else colorScheme.surface,
                    scrollBehavior = scrollBehavior,
                )
            }
        },
        popupHost = {},
        contentWindowInsets = WindowInsets.systemBars.add(WindowInsets.displayCutout).only(WindowInsetsSides.Horizontal),
    ) { innerPadding ->
        Box(
            Modifier
                .fillMaxSize()
                .then(if (blurBackdrop != null) Modifier.layerBackdrop(blurBackdrop) else Modifier)
        ) {
            // Default overscroll is switched off with overscrollEffect = null while
            // overScrollVertical is applied. innerPadding goes in as contentPadding rather than as
            // a modifier, so items scroll under the top bar instead of being clipped below it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .scrollEndHaptic()
                    .overScrollVertical()
                    .nestedScroll(scrollBehavior.nestedScrollConnection)
                    .padding(horizontal = 12.dp),
                contentPadding = innerPadding,
                overscrollEffect = null,
            ) {
                // The whole overview is a single list item, so the LazyColumn works here as a
                // plain scroll container with the nested-scroll hookup for the collapsing bar.
                item {
                    HomeOverview(
                        activity = activity,
                        uiState = uiState,
                        onOpenChangelog = onOpenChangelog,
                        modifier = Modifier.padding(vertical = 12.dp),
                    )
                    // Puts bottomPadding of trailing space inside the scrolled content, so the
                    // last card can be scrolled past that height.
                    Spacer(Modifier.height(bottomPadding))
                }
            }
        }
    }
}

/**
 * Collects the session state, so it recomposes whenever that state emits.
 */
@Composable
private fun HomeOverview(activity: MainActivity, uiState: VTUiState, onOpenChangelog: () -> Unit, modifier: Modifier = Modifier) {
    val t3 = activity.uiT3Session().state.collectAsState().value
    val announcement = t3.document
    // The branches are checked in order, so a missing root always wins. For example, rootOk =
    // false with starting = true still shows the no-root label. With root present and status
    // "Root…" but neither starting nor running, the idle label is shown. Any other status string
    // is shown as it is.
    val statusText = when {
        !uiState.rootOk -> "没有Root权限"
        uiState.starting -> "启动中"
        uiState.running -> "运行中"
        uiState.status.startsWith("Root") -> "待启动"
        else -> uiState.status
    }
    // update is null unless the update info exists, is marked available, has a non-blank
    // versionName and has a downloadUrl that T3Policy.isWebUrl accepts. `?.available == true` also
    // turns a null update into false.
    val update = t3.update.takeIf { it?.available == true && !it.versionName.isBlank() && T3Policy.isWebUrl(it.downloadUrl) }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        RootStartCard(activity = activity, uiState = uiState, modifier = Modifier.fillMaxWidth().height(160.dp))
        if (update != null) {
            // Keyed on activity and update, so the click lambda is rebuilt whenever a different
            // update object arrives and always opens that object's URL.
            val openUpdate = remember(activity, update) {
                { openExternalDownload(activity, update.downloadUrl) }
            }
            UpdateBar(update.versionName, Modifier.fillMaxWidth().padding(top = 12.dp).height(54.dp), openUpdate)
        }
        // Fallback chain: a non-empty document content wins, then the fetch error message, then
        // the placeholder. A document whose content is empty, with no error set, therefore shows
        // the placeholder.
        val announcementText = announcement?.content?.takeIf { it.isNotEmpty() }
            ?: t3.documentError?.let { "公告获取失败：$it" }
            ?: "暂无公告"
        AnnouncementCard(
            content = announcementText,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            onOpenChangelog = onOpenChangelog,
        )
        SectionLabel("快捷功能")
        // Remembered per activity so the same lambda instance is passed on each recomposition.
        val openSettings = remember(activity) { { activity.uiOpenFunctionSettings() } }
        HomeInfoCard(
            title = "配置管理",
            summary = "保存与读取配置",
            icon = Icons.Rounded.Dashboard,
            accentColor = Color(0xFF32C9B0),
            modifier = Modifier.fillMaxWidth().height(86.dp),
            summaryColor = null,
            onClick = openSettings,
        )
        SectionLabel("运行状态")
        // Not clickable, because onClick is left at its null default. The icon, accent and summary
        // colors all switch together on rootOk.
        HomeInfoCard(
            title = "核心状态",
            summary = statusText,
            icon = if (uiState.rootOk) Icons.Rounded.CheckCircle else Icons.Rounded.Cancel,
            accentColor = if (uiState.rootOk) Color(0xFF36D1A0) else Color(0xFFFF5A5F),
            modifier = Modifier.fillMaxWidth().height(86.dp),
            summaryColor = if (uiState.rootOk) Color(0xFF36D1A0) else Color(0xFFFF5A5F),
        )
    }
}

/**
 * A full-width clickable card with a single centered-start line of text. The text and card colors
 * are picked separately for dark and light themes.
 */
@Composable
private fun UpdateBar(version: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val dark = isInDarkTheme()
    val itemColor = Color(if (dark) 0xFFFF8A8A else 0xFFE34D59)
    Card(
        modifier = modifier,
        insideMargin = PaddingValues(horizontal = 16.dp),
        colors = CardDefaults.defaultColors(color = if (dark) Color(0xFF3A3A3A) else Color(0xFFD9D9D9)),
        showIndication = true,
        onClick = onClick,
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
            Text("发现新版本：$version，点击升级！", color = itemColor, fontSize = 15.sp, fontWeight = FontWeight.Normal)
        }
    }
}

/**
 * Modal overlay for a T3Document's popup fields. It dims everything behind it, blocks touches to
 * the layers beneath, and ignores the system back gesture. The only exits are the two buttons,
 * which hand control to the caller through onAction and onDismissRequest.
 */
@Composable
fun AnnouncementOverlay(
    announcement: T3Document,
    onAction: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    // An empty handler consumes back presses while this is composed, so back neither closes the
    // overlay nor reaches the screen behind it.
    BackHandler {}
    val context = LocalContext.current
    // Reads backgroundDimAmount from the theme's dialogTheme, so the dim matches a platform
    // dialog. It falls back to 0.6 if the attribute is not present. The value is cached per
    // context.
    val dimAmount = remember(context) {
        val tv = TypedValue()
        context.theme.resolveAttribute(android.R.attr.dialogTheme, tv, true)
        val ta = context.obtainStyledAttributes(tv.resourceId, intArrayOf(android.R.attr.backgroundDimAmount))
        try {
            // recycle in finally returns the TypedArray even if the read throws.
            ta.getFloat(0, 0.6f)
        } finally {
            ta.recycle()
        }
    }
        val colorScheme = MiuixTheme.colorScheme
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Drawn first and sized to the whole parent, so the dim also covers the area under the
            // system bars while the card box on top is inset.
            Spacer(
                Modifier
                    .matchParentSize()
                    .background(Color.Black.copy(alpha = dimAmount))
                    .pointerInput(Unit) {
                        // Swallow all pointer input so nothing behind the dim layer reacts.
                        awaitPointerEventScope {
                            // Loops for as long as the overlay is in composition, consuming every
                            // change. Taps on the dim area therefore do nothing and never reach
                            // content behind it. Only events that hit the card, which sits above,
                            // are handled by the card.
                            while (true) {
                                awaitPointerEvent().changes.forEach { it.consume() }
                            }
                        }
                    },
            )
            // Inset by system bars and cutout together so the card stays fully visible. The dialog
            // semantics and pane title let accessibility services announce it as a dialog.
            Box(
                Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.systemBars.union(WindowInsets.displayCutout))
                    .semantics {
                        dialog()
                        paneTitle = "系统公告"
                    },
                contentAlignment = Alignment.Center,
            ) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    insideMargin = PaddingValues(24.dp),
                ) {
                    // The column scrolls inside the card, so long popupContent stays reachable
                    // while the buttons remain below it.
                    Column(
                        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = "系统公告",
                            modifier = Modifier.fillMaxWidth(),
                            color = colorScheme.onSurface,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Center,
                        )
                        Text(
                            text = announcement.popupContent,
                            modifier = Modifier.padding(top = 20.dp),
                            color = colorScheme.onSurface,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Normal,
                            lineHeight = 22.sp,
                        )
                        Spacer(Modifier.height(20.dp))
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Enabled only when popupActionUrl passes T3Policy.isWebUrl, so
                            // onAction can't be triggered for other URLs.
                            TextButton(
                                text = announcement.popupActionText,
                                onClick = onAction,
                                modifier = Modifier.weight(1f),
                                enabled = T3Policy.isWebUrl(announcement.popupActionUrl),
                                colors = ButtonDefaults.textButtonColorsPrimary(),
                            )
                            TextButton(
                                text = "关闭",
                                onClick = onDismissRequest,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        }
}

/**
 * Header row with a tinted bell badge, a one-line title that ellipsizes, and a changelog button.
 * The given content text goes below, without a line limit.
 */
@Composable
private fun AnnouncementCard(content: String, modifier: Modifier = Modifier, onOpenChangelog: () -> Unit) {
    val colorScheme = MiuixTheme.colorScheme
    val noticeColor = Color(0xFF64A9E8)
    Card(modifier = modifier, insideMargin = PaddingValues(16.dp)) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // The badge background is the notice color at 22% alpha in dark theme and 18% in
                // light, the same rule HomeInfoCard uses.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(noticeColor.copy(alpha = if (isInDarkTheme()) 0.22f else 0.18f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(imageVector = Icons.Rounded.Notifications, contentDescription = null, modifier = Modifier.size(24.dp), tint = noticeColor)
                }
                Text(
                    text = "系统公告",
                    modifier = Modifier.padding(start = 14.dp).weight(1f),
                    color = colorScheme.onSurface,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                TextButton(
                    text = "更新日志",
                    onClick = onOpenChangelog,
                    modifier = Modifier.padding(start = 8.dp),
                    colors = ButtonDefaults.textButtonColorsPrimary(),
                )
            }
            Text(
                text = content,
                modifier = Modifier.padding(top = 14.dp),
                color = colorScheme.onSurfaceVariantSummary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 22.sp,
            )
        }
    }
}

/**
 * The card background turns to the success green when root is available and uses surfaceContainer
 * otherwise. A large faint icon is drawn first so the text and button overlap it.
 */
@Composable
private fun RootStartCard(activity: MainActivity, uiState: VTUiState, modifier: Modifier = Modifier) {
    val colorScheme = MiuixTheme.colorScheme
    val dark = isInDarkTheme()
    val success = Color(if (dark) 0xFF1A3825 else 0xFFDFFAE4)
    Card(
        modifier = modifier,
        insideMargin = PaddingValues(0.dp),
        colors = CardDefaults.defaultColors(color = if (uiState.rootOk) success else colorScheme.surfaceContainer),
    ) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Widths under 600dp count as compact. For example, at a 360dp card width the button
            // drops to min width 0, min height 34dp, 10dp horizontal margins and 12sp text, and it
            // gets the short re-check label. At 600dp or more the library defaults are used.
            val compact = maxWidth < 600.dp
            val buttonMinWidth = if (compact) 0.dp else ButtonDefaults.MinWidth
            val buttonMinHeight = if (compact) 34.dp else ButtonDefaults.MinHeight
            val buttonInsideMargin = if (compact) PaddingValues(horizontal = 10.dp, vertical = 0.dp) else ButtonDefaults.InsideMargin
            val buttonTextStyle = if (compact) {
                MiuixTheme.textStyles.button.copy(fontSize = 12.sp)
            } else {
                MiuixTheme.textStyles.button
            }
            // Offset 34dp down and 24dp right past the bottom-end corner, so part of the 124dp
            // icon falls outside the card.
            Icon(
                imageVector = if (uiState.rootOk) Icons.Rounded.CheckCircleOutline else Icons.Rounded.Security,
                contentDescription = null,
                modifier = Modifier.align(Alignment.BottomEnd).offset(y = 34.dp, x = 24.dp).size(124.dp),
                tint = if (uiState.rootOk) Color(0xFF36D167).copy(alpha = 0.24f) else colorScheme.onSurfaceVariantSummary.copy(alpha = 0.12f),
            )
            Column(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "VT内核",
                    color = colorScheme.onSurface,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Normal,
                )
                Text(
                    text = "Powered by VT Kernel",
                    color = colorScheme.onSurfaceVariantSummary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                )
            }
            Text(
                text = "PTE追踪",
                modifier = Modifier.align(Alignment.BottomStart).padding(16.dp),
                color = colorScheme.primary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
            )
            // The label order means a missing root is reported first, then starting, else the
            // start label. The button is disabled while starting. The click lambda is keyed on
            // uiState, so it reads the current rootOk: with root it starts the core, without root
            // it re-checks root.
            TextButton(
                text = when {
                    !uiState.rootOk && compact -> "重新检测 Root"
                    !uiState.rootOk -> "暂无 Root 权限，点击重新检测"
                    uiState.starting -> "启动中"
                    else -> "启动"
                },
                enabled = !uiState.starting,
                onClick = remember(uiState, activity) { { if (uiState.rootOk) activity.uiStartCore() else activity.uiCheckRoot() } },
                modifier = Modifier.align(Alignment.BottomEnd).padding(if (compact) 10.dp else 16.dp),
                colors = if (uiState.rootOk) {
                    ButtonDefaults.textButtonColorsPrimary()
                } else {
                    ButtonDefaults.textButtonColors(
                        color = colorScheme.secondaryVariant,
                        textColor = colorScheme.onSecondaryVariant,
                    )
                },
                minWidth = buttonMinWidth,
                minHeight = buttonMinHeight,
                insideMargin = buttonInsideMargin,
                textStyle = buttonTextStyle,
            )
        }
    }
}

/**
 * Small muted heading with 16dp above and 8dp below, used to separate the groups in HomeOverview.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
        color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
    )
}

/**
 * A row with a tinted icon badge, a title and a one-line summary that ellipsizes. A null
 * summaryColor falls back to the muted summary color. A null onClick gives a card with no click
 * handling or indication.
 */
@Composable
private fun HomeInfoCard(
    title: String,
    summary: String,
    icon: ImageVector,
    accentColor: Color,
    modifier: Modifier = Modifier,
    summaryColor: Color? = null,
    onClick: (() -> Unit)? = null,
) {
    // The body is built once as a lambda so both Card variants below share identical content.
    val content: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(accentColor.copy(alpha = if (isInDarkTheme()) 0.22f else 0.18f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(25.dp), tint = accentColor)
            }
            Column(
                modifier = Modifier.padding(start = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = title,
                    color = MiuixTheme.colorScheme.onSurface,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal,
                )
                Text(
                    text = summary,
                    color = summaryColor ?: MiuixTheme.colorScheme.onSurfaceVariantSummary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
    // Two separate Card calls are used so that a card without a click handler gets no indication
    // or click target at all.
    if (onClick == null) {
        Card(modifier = modifier, insideMargin = PaddingValues(0.dp), content = content)
    } else {
        Card(modifier = modifier, insideMargin = PaddingValues(0.dp), showIndication = true, onClick = onClick, content = content)
    }
}
