/*
 * Routes the launcher UI between a two-page main pager (home and settings) and full-screen
 * subpages (theme, about, terminal, changelog, AI chat), using one saveable page index that
 * AnimatedContent switches on with horizontal slide-and-fade transitions. The AI conversation
 * lives here, outside the AI page, and is saved through a listSaver. Sends are gated by a
 * one-second pending flag, and a start request is re-checked against the activity's current
 * config, run state and root status before the core is started. The bottom bar is a standard
 * navigation bar, a backdrop-based floating bar or a plain floating row, chosen by settings and
 * API level.
 */
package com.vt.launcher.ui

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChatBubbleOutline
import androidx.compose.material.icons.rounded.Cottage
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vt.launcher.MainActivity
import com.vt.launcher.ui.component.FloatingBottomBar
import com.vt.launcher.ui.component.FloatingBottomBarItem
import com.vt.launcher.ui.component.bottombar.MainPagerState
import com.vt.launcher.ui.component.bottombar.rememberMainPagerState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.NavigationBar
import top.yukonga.miuix.kmp.basic.NavigationBarItem
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.blur.Backdrop
import top.yukonga.miuix.kmp.blur.layerBackdrop
import top.yukonga.miuix.kmp.blur.rememberLayerBackdrop
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Page ids are only compared for routing, never used as pager indices; the AnimatedContent else
 * branch shows the main pager for PAGE_MAIN and for any value not listed.
 */
private const val PAGE_MAIN = 0
private const val PAGE_THEME = 1
private const val PAGE_ABOUT = 2
private const val PAGE_TERMINAL = 3
private const val PAGE_CHANGELOG = 4
private const val PAGE_AI = 5

@Composable
fun VTApp(activity: MainActivity, uiState: VTUiState) {
    // rememberSaveable keeps the open subpage across configuration changes and process restore.
    var page by rememberSaveable { mutableIntStateOf(PAGE_MAIN) }
    // Created outside AnimatedContent, so the home/settings position is kept while a subpage is
    // shown; the count of 2 matches VTMainPager's page 0 / else split.
    val pagerState = rememberPagerState(pageCount = { 2 })
    // Lets the main pager's saveable state survive while it is out of composition during a
    // subpage, via the SaveableStateProvider keyed PAGE_MAIN below.
    val saveableStateHolder = rememberSaveableStateHolder()
    // The conversation is flattened with save() and rebuilt with VTAiConversation.restore, so
    // messages and draft survive recreation.
    var aiConversation by rememberSaveable(
        stateSaver = listSaver(
            save = { conversation: VTAiConversation -> conversation.save() },
            restore = { VTAiConversation.restore(it) }
        )
    ) {
        mutableStateOf(VTAiConversation())
    }
    // Plain remember, so the flag resets to false after recreation; while true, send and action
    // buttons on the AI page are ignored.
    var aiReplyPending by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // Chosen once per composition lifetime and reshuffled each time the AI page is opened from the
    // main pager.
    var aiQuickQuestions by remember { mutableStateOf(randomAiQuickQuestions()) }

    // Reruns whenever any of the three flags changes, so an open start request in the conversation
    // reflects the current config and run state.
    LaunchedEffect(uiState.hasCompleteConfig, uiState.starting, uiState.running) {
        aiConversation = aiConversation.refreshStartRequest(
            hasConfig = uiState.hasCompleteConfig,
            starting = uiState.starting,
            running = uiState.running
        )
    }

    // Shows the terminal when the activity asks for it; on hide it returns to main only if the
    // terminal is the current page, so other subpages stay open.
    LaunchedEffect(uiState.terminalPageVisible) {
        if (uiState.terminalPageVisible) {
            page = PAGE_TERMINAL
        } else if (page == PAGE_TERMINAL) {
            page = PAGE_MAIN
        }
    }

    // Disabled on the main page so the system handles back there; on the AI page the press is
    // consumed and the page stays.
    BackHandler(enabled = page != PAGE_MAIN) {
        if (page == PAGE_AI) return@BackHandler
        // Clears the activity's terminal flag first; otherwise uiState.terminalPageVisible would
        // stay true and a later show request would not change the effect key.
        if (page == PAGE_TERMINAL) activity.uiHideTerminal()
        page = PAGE_MAIN
    }

    // Opening a subpage slides it in from the full width on the right while the old page drifts
    // left by a quarter; returning reverses this (for a 1080 px width, the leaving page ends at
    // -270 px). The 180 ms fades finish before the 300 ms slides.
    AnimatedContent(
        targetState = page,
        transitionSpec = {
            if (targetState != PAGE_MAIN) {
                slideInHorizontally(animationSpec = tween(300, easing = EaseInOut)) { it } +
                    fadeIn(animationSpec = tween(180)) togetherWith
                    slideOutHorizontally(animationSpec = tween(300, easing = EaseInOut)) { -it / 4 } +
                    fadeOut(animationSpec = tween(180))
            } else {
                slideInHorizontally(animationSpec = tween(300, easing = EaseInOut)) { -it / 4 } +
                    fadeIn(animationSpec = tween(180)) togetherWith
                    slideOutHorizontally(animationSpec = tween(300, easing = EaseInOut)) { it } +
                    fadeOut(animationSpec = tween(180))
            }
        },
        label = "subpage-route"
    ) { targetPage ->
        when (targetPage) {
            PAGE_THEME -> VTThemeScreen(activity, uiState) { page = PAGE_MAIN }
            PAGE_ABOUT -> VTAboutScreen(activity, uiState) { page = PAGE_MAIN }
            // The terminal's close callback hides the terminal in the activity just as the back
            // handler does.
            PAGE_TERMINAL -> VTKernelTerminalScreen(activity) {
                activity.uiHideTerminal()
                page = PAGE_MAIN
            }
            PAGE_CHANGELOG -> VTChangelogScreen(activity, uiState) { page = PAGE_MAIN }
            PAGE_AI -> {
                // Accepts text only while the AI page is current and no reply is pending; the text
                // becomes the draft and is sent only if that draft is not blank.
                val sendAiMessage: (String) -> Unit = { text ->
                    if (page == PAGE_AI && !aiReplyPending) {
                        val nextDraftConversation = aiConversation.withDraft(text)
                        if (nextDraftConversation.draft.isNotBlank()) {
                            // Reads config, starting and running from the activity at tap time
                            // rather than from uiState, so the reply uses the latest values.
                            aiConversation = nextDraftConversation.send(
                                hasConfig = activity.uiHasCompleteConfig(),
                                starting = activity.uiStarting(),
                                running = activity.uiRunning()
                            )
                            aiReplyPending = true
                            // Clears the pending flag after 1000 ms; the coroutine belongs to
                            // VTApp's composition and is cancelled if VTApp leaves it.
                            coroutineScope.launch {
                                delay(1_000)
                                aiReplyPending = false
                            }
                        }
                    }
                }
                VTAiPage(
                    conversation = aiConversation,
                    replyPending = aiReplyPending,
                    quickQuestions = aiQuickQuestions,
                    onDraftChange = { text ->
                        aiConversation = aiConversation.withDraft(text)
                    },
                    onSend = { sendAiMessage(aiConversation.draft) },
                    onSendQuickQuestion = { question ->
                        if (aiConversation.messages.isEmpty() && aiQuickQuestions.contains(question)) {
                            // Only reached while the conversation has no messages and the question
                            // is in the current list, so quick questions are ignored once the chat
                            // has started.
                            sendAiMessage(question)
                        }
                    },
                    onChooseConfig = {
                        if (page == PAGE_AI && !aiReplyPending) {
                            // Only the newest message's action counts, so a config-choice button
                            // on an older message does nothing.
                            val lastMessage = aiConversation.messages.lastOrNull()
                            if (lastMessage?.action == VTAiAction.CHOOSE_CONFIG) {
                                activity.uiOpenFunctionSettings()
                            }
                        }
                    },
                    onConfirmStart = {
                        confirmAiStart(activity, page, aiReplyPending, aiConversation) { conversation ->
                            aiConversation = conversation
                        }
                    },
                    onCancelStart = {
                        if (page == PAGE_AI && !aiReplyPending) {
                            // Closes the pending start request with a cancellation reply instead
                            // of starting anything.
                            aiConversation = aiConversation.finishStartRequest(
                                reply = "已取消启动。"
                            )
                        }
                    },
                    active = page == PAGE_AI,
                    onBack = { page = PAGE_MAIN }
                )
            }
            else -> saveableStateHolder.SaveableStateProvider(key = PAGE_MAIN) {
                // Before the AI page opens, the previous quick questions are passed to
                // randomAiQuickQuestions to draw a new set.
                VTMainPager(
                    activity = activity,
                    uiState = uiState,
                    pagerState = pagerState,
                    onOpenAi = {
                        aiQuickQuestions = randomAiQuickQuestions(aiQuickQuestions)
                        page = PAGE_AI
                    },
                    onOpenTheme = { page = PAGE_THEME },
                    onOpenAbout = { page = PAGE_ABOUT },
                    onOpenChangelog = { page = PAGE_CHANGELOG }
                )
            }
        }
    }
}

/**
 * Takes page, pending flag and conversation as values captured at tap time and reports the new
 * conversation through updateConversation. Checks run in a fixed order: page and pending gate,
 * confirm action on the last message, then config and run state, then root. Only when every check
 * passes is the core started.
 */
private fun confirmAiStart(
    activity: MainActivity,
    currentPage: Int,
    replyPending: Boolean,
    conversation: VTAiConversation,
    updateConversation: (VTAiConversation) -> Unit
) {
    // Same gate as the other AI actions: a tap during the one-second pending window or off the AI
    // page is dropped.
    if (currentPage != PAGE_AI || replyPending) return
    val lastMessage = conversation.messages.lastOrNull()
    // Starting is allowed only from a confirm prompt that is still the newest message.
    if (lastMessage?.action != VTAiAction.CONFIRM_START) return

    val hasCompleteConfig = activity.uiHasCompleteConfig()
    val starting = activity.uiStarting()
    val running = activity.uiRunning()
    // If the config became incomplete or a start is already running, the request is refreshed to
    // match that state rather than executed.
    if (!hasCompleteConfig || starting || running) {
        updateConversation(
            conversation.refreshStartRequest(
                hasConfig = hasCompleteConfig,
                starting = starting,
                running = running
            )
        )
        return
    }
    // Root is checked only after the config and run state pass; a missing root ends the request
    // with a message pointing the user to the home page.
    if (!activity.uiRootOk()) {
        updateConversation(
            conversation.finishStartRequest(
                reply = "尚未获得 Root 权限，请先到主页检查 Root 后再试。"
            )
        )
        return
    }

    // The conversation is updated before uiStartCore is called, so the submitted reply is recorded
    // before any state change the start triggers.
    updateConversation(conversation.finishStartRequest("已提交启动请求，请在终端查看运行结果。"))
    activity.uiStartCore()
}

@Composable
private fun VTMainPager(
    activity: MainActivity,
    uiState: VTUiState,
    pagerState: PagerState,
    onOpenAi: () -> Unit,
    onOpenTheme: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenChangelog: () -> Unit
) {
    val colorScheme = MiuixTheme.colorScheme
    // Wraps pagerState; its selectedPage drives the bottom bar's highlight and its animateToPage
    // handles tab taps.
    val mainPagerState = rememberMainPagerState(pagerState)
    val floatingBottomBarEnabled = uiState.floatingBottomBar
    // Glass needs API 33 (TIRAMISU) and the user's liquidGlass setting.
    val glassEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && uiState.liquidGlass
    val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // The layer paints the surface color before the content so the captured backdrop has an opaque
    // base; below API 33 there is no layer and the bar falls back to LegacyFloatingBottomBar.
    val layerBackdrop = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        rememberLayerBackdrop {
            drawRect(colorScheme.surface)
            drawContent()
        }
    } else {
        null
    }

    // Calls syncPage each time the pager settles on a new current page, so swipes as well as tab
    // taps update mainPagerState.
    LaunchedEffect(pagerState.currentPage) {
        mainPagerState.syncPage()
    }

    Scaffold(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.fillMaxSize().background(colorScheme.surface)) {
            // The pager is drawn into the backdrop layer only when the floating bar, glass and a
            // layer are all present; otherwise it renders normally.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize().then(
                    if (floatingBottomBarEnabled && glassEnabled && layerBackdrop != null) {
                        Modifier.layerBackdrop(layerBackdrop)
                    } else {
                        Modifier
                    }
                ),
                beyondViewportPageCount = 1
            ) { page ->
                // Leaves room below the content for the bottom bar and the navigation bar
                val contentPadding = (if (floatingBottomBarEnabled) 76.dp else 72.dp) + bottomPadding
                // With pageCount 2, page 0 is home and every other index is settings;
                // contentPadding is, for example, 76 dp + 24 dp of navigation bar = 100 dp with
                // the floating bar.
                if (page == 0) {
                    HomePage(
                        activity = activity,
                        uiState = uiState,
                        bottomPadding = contentPadding,
                        onOpenChangelog = onOpenChangelog
                    )
                } else {
                    SettingsPage(
                        activity = activity,
                        uiState = uiState,
                        bottomPadding = contentPadding,
                        onOpenTheme = onOpenTheme,
                        onOpenAbout = onOpenAbout
                    )
                }
            }

            // Placed after the pager in the same Box so it draws on top, anchored to the bottom
            // edge.
            VTBottomBar(
                uiState = uiState,
                mainPagerState = mainPagerState,
                backdrop = layerBackdrop,
                onOpenAi = onOpenAi,
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}

@Composable
private fun VTBottomBar(
    uiState: VTUiState,
    mainPagerState: MainPagerState,
    backdrop: Backdrop?,
    onOpenAi: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The same glass rule as in VTMainPager, recomputed here because only the flags are passed
    // down.
    val floatingBottomBarEnabled = uiState.floatingBottomBar
    val glassEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && uiState.liquidGlass
    // Tab 1 (AI) opens a separate page, so the pager's second page maps to tab 2
    val bottomBarSelectedTab = if (mainPagerState.selectedPage == 0) 0 else 2
    // Remembered once; index 1 is the AI entry, which opens a page instead of selecting a pager
    // page.
    val items = remember {
        listOf(
            BottomItem("主页", Icons.Rounded.Cottage),
            BottomItem("AI", Icons.Rounded.ChatBubbleOutline),
            BottomItem("设置", Icons.Rounded.Settings)
        )
    }
    // Tab 0 animates to pager page 0 and tab 2 to page 1; tab 1 opens the AI page and leaves the
    // pager where it was.
    val onSelectTab: (Int) -> Unit = { tab ->
        if (tab == 1) {
            onOpenAi()
        } else {
            mainPagerState.animateToPage(if (tab == 0) 0 else 1)
        }
    }

    // Floating bar off gives the full-width navigation bar; on with a backdrop gives
    // FloatingBottomBar; otherwise, as below API 33 where VTMainPager passes null, the legacy row
    // is used.
    if (!floatingBottomBarEnabled) {
        NavigationBar(
            modifier = modifier.fillMaxWidth(),
            color = MiuixTheme.colorScheme.surface
        ) {
            items.forEachIndexed { index, item ->
                NavigationBarItem(
                    selected = bottomBarSelectedTab == index,
                    onClick = { onSelectTab(index) },
                    icon = item.icon,
                    label = item.label,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backdrop != null) {
        // The floating bar receives the backdrop even when glass is off; isBlurEnabled then
        // carries the glass setting, and it sits 12 dp above the navigation bar inset.
        FloatingBottomBar(
            modifier = modifier
                // Swallows taps on the bar so they do not reach the content beneath
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {}
                )
                .padding(
                    bottom = 12.dp +
                        WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                ),
            selectedIndex = { if (mainPagerState.selectedPage == 0) 0 else 2 },
            onSelected = onSelectTab,
            backdrop = backdrop,
            tabsCount = items.size,
            isBlurEnabled = glassEnabled
        ) {
            // Each item forwards its own index, so taps reach onSelectTab as well as the bar's
            // onSelected.
            items.forEachIndexed { index, item ->
                FloatingBottomBarItem(
                    onClick = { onSelectTab(index) },
                    modifier = Modifier.defaultMinSize(
                        minWidth = 76.dp
                    )
                ) {
                    Icon(imageVector = item.icon, contentDescription = item.label)
                    // Single-line labels with visible overflow are not clipped inside the 76 dp
                    // minimum item width.
                    Text(
                        text = item.label,
                        fontSize = 11.sp,
                        lineHeight = 14.sp,
                        overflow = TextOverflow.Visible,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
        }
    } else {
        LegacyFloatingBottomBar(
            selectedTab = bottomBarSelectedTab,
            onSelectTab = onSelectTab,
            items = items,
            modifier = modifier
        )
    }
}

/**
 * Draws a 64 dp high pill with 4 dp of inner padding, sitting 12 dp above the navigation bar
 * inset; each item is a full-height column at least 76 dp wide.
 */
@Composable
private fun LegacyFloatingBottomBar(
    selectedTab: Int,
    onSelectTab: (Int) -> Unit,
    items: List<BottomItem>,
    modifier: Modifier
) {
    val colorScheme = MiuixTheme.colorScheme
    Row(
        modifier = modifier
            .padding(
                bottom = 12.dp +
                    WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            )
            .height(64.dp)
            .background(colorScheme.surfaceContainer, CircleShape)
            .padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        items.forEachIndexed { index, item ->
            Column(
                modifier = Modifier
                    .defaultMinSize(minWidth = 76.dp)
                    .fillMaxHeight()
                    .background(
                        if (selectedTab == index) {
                            // The selected item gets a circle of the primary color at 15% alpha;
                            // the others stay transparent.
                            colorScheme.primary.copy(alpha = 0.15f)
                        } else {
                            Color.Transparent
                        },
                        CircleShape
                    )
                    .clickable { onSelectTab(index) },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon is tinted primary when selected and onSurface otherwise, while the
                // label keeps the default color.
                Icon(
                    imageVector = item.icon,
                    contentDescription = item.label,
                    tint = if (selectedTab == index) colorScheme.primary else colorScheme.onSurface
                )
                Text(
                    text = item.label,
                    fontSize = 11.sp
                )
            }
        }
    }
}
