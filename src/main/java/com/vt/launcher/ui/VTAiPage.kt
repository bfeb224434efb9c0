/*
 * Renders a chat-style assistant screen: a header bar, then either an empty-state greeting with
 * quick-question chips or a lazy list of messages, then a single-line input row and a disclaimer
 * footer. VTAiPage keeps no conversation state of its own; it reads messages, draft and
 * replyPending from its parameters and reports each user action through callbacks, so the caller
 * must pass updated values back for anything to change. Auto-scrolling is driven by followLatest:
 * a nested-scroll observer turns it off when the user drags toward older messages, one effect
 * turns it back on once the list rests at the bottom, and another keeps scrolling to the newest
 * item while it is on. Assistant replies pass through AiReplyTransition, which shows animated dots
 * for the last message while a reply is pending and crossfades to the text or action buttons when
 * it arrives. When active is false, focus and keyboard are dropped, the scroll effects stop, and
 * the send, quick-question and action buttons are disabled.
 */
package com.vt.launcher.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vt.launcher.R
import com.vt.launcher.ui.theme.isInDarkTheme
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.Colors
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Optional quick questions for the empty state; randomAiQuickQuestions draws from this pool, and
 * the fixed start prompt it always puts first is not part of it.
 */
private val aiQuickQuestionPool = listOf(
    "自瞄范围是什么？",
    "追踪概率是什么？",
    "人物射线有什么用？",
    "人物骨骼有什么用？",
    "背敌预警是什么？",
    "掩体变色有什么用？",
    "手持显示是什么？",
    "血条样式怎么调？",
    "防录屏是什么？",
    "无后台是什么意思？",
    "自定义物资怎么用？",
    "默认配置是什么？"
)

/**
 * Returns the fixed start prompt followed by up to two pool entries that are not in previous, in
 * random order. Passing the list currently shown as previous makes a refresh show different pool
 * entries: with previous = [start, A, B], ten of the twelve entries remain and two of them are
 * taken. If previous held eleven or more pool entries, fewer than two would come back.
 */
fun randomAiQuickQuestions(previous: List<String> = emptyList()): List<String> {
    // filter keeps pool order and shuffled then returns a new randomly ordered list, so take(2)
    // gives a random pair each call.
    val candidates = aiQuickQuestionPool.filter { it !in previous }.shuffled()
    return listOf("帮我启动内核") + candidates.take(2)
}

@Composable
internal fun VTAiPage(
    conversation: VTAiConversation,
    replyPending: Boolean,
    quickQuestions: List<String>,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    onSendQuickQuestion: (String) -> Unit,
    onChooseConfig: () -> Unit,
    onConfirmStart: () -> Unit,
    onCancelStart: () -> Unit,
    active: Boolean,
    onBack: () -> Unit
) {
    // Page background, muted text and divider colours are chosen per theme here and passed down to
    // the child composables.
    val darkTheme = isInDarkTheme()
    val appColors = MiuixTheme.colorScheme
    val pageColor = if (darkTheme) Color(0xFF101114) else Color.White
    val subdued = if (darkTheme) Color(0xFF969CA8) else Color(0xFF9DA3AE)
    val divider = if (darkTheme) Color(0xFF303238) else Color(0xFFECEDEF)
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // The IME bottom inset is in pixels, so any value above zero means the keyboard is at least
    // partly on screen; the empty state uses this to shrink its top gap and hide the chips.
    val keyboardVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    val listState = rememberLazyListState()
    // When true, the follow effect below keeps the list scrolled to the newest message; user
    // scrolling clears it and resting at the bottom sets it again.
    var followLatest by remember { mutableStateOf(true) }
    // Remembered once so the same connection stays attached. It returns Offset.Zero in both
    // branches, so it consumes nothing and the list scrolls normally; it only observes. A positive
    // y from user input is a drag toward earlier messages, which stops auto-follow; programmatic
    // scrolls such as scrollToItem are not UserInput and leave the flag alone.
    val readerScroll = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource) =
                if (source == NestedScrollSource.UserInput && available.y > 0f) {
                    followLatest = false
                    Offset.Zero
                } else {
                    Offset.Zero
                }
        }
    }
    // A whitespace-only draft cannot be sent, and nothing can be sent while a reply is pending or
    // the page is inactive; the send button and the IME Send action both use this value.
    val canSend = active && !replyPending && conversation.draft.isNotBlank()
    // Runs on first composition and on each change of active; when the page goes inactive it drops
    // focus and hides the keyboard so the IME does not stay over another page.
    LaunchedEffect(active) {
        if (!active) {
            focusManager.clearFocus()
            keyboardController?.hide()
        }
    }
    // Restarts whenever active changes and does nothing while inactive. Checking
    // isScrollInProgress as well as canScrollForward waits for a drag or fling to settle at the
    // bottom before follow mode resumes.
    LaunchedEffect(listState, active) {
        if (!active) return@LaunchedEffect
        snapshotFlow { listState.canScrollForward to listState.isScrollInProgress }
            .collect { (canScrollForward, scrolling) ->
                // 回到底部后恢复自动跟随
                if (!canScrollForward && !scrolling) followLatest = true
            }
    }
    // Restarts whenever the message list, the pending flag, active or followLatest changes, and
    // stops at once when inactive, not following or empty. Collecting layoutInfo rather than
    // reacting once also catches height changes inside items, such as dots giving way to a longer
    // reply.
    LaunchedEffect(conversation.messages, replyPending, active, followLatest) {
        if (!active || !followLatest || conversation.messages.isEmpty()) return@LaunchedEffect
        // 布局变化时跟随到最新一条
        snapshotFlow { listState.layoutInfo }.collect { info ->
            if (info.totalItemsCount > 0 && listState.canScrollForward) {
                listState.scrollToItem(
                    index = info.totalItemsCount - 1,
                    scrollOffset = info.viewportSize.height
                )
            }
        }
    }
    // Insets are applied in layers: status bar and horizontal bars, horizontal cutout, then the
    // keyboard, then the navigation bar. Inset padding consumes what it applies, so while the
    // keyboard is open the navigation bar inset does not add extra space under the input row.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageColor)
            .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
            .windowInsetsPadding(WindowInsets.displayCutout.only(WindowInsetsSides.Horizontal))
            .imePadding()
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // Fixed 56dp header; the back button, title and menu are placed by Box alignment, so the
        // title stays centred whatever the button widths.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
        ) {
            // Focus is cleared and the keyboard hidden before onBack so the IME does not linger
            // over the previous page.
            AiIconButton(
                icon = R.drawable.ic_ai_back,
                label = "返回上一页",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 8.dp),
                onClick = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                    onBack()
                }
            )
            // The title and chevron form one tappable area, but it only shows the unavailable
            // toast.
            Row(
                modifier = Modifier
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(
                        role = null,
                        onClickLabel = "助手选项",
                        onClick = { showUnavailable(context) }
                    )
                    .padding(horizontal = 8.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = "VT助手",
                    fontSize = 20.sp,
                    color = appColors.onSurface
                )
                Icon(
                    painter = painterResource(R.drawable.ic_ai_chevron_down),
                    contentDescription = null,
                    tint = subdued,
                    modifier = Modifier.size(14.dp)
                )
            }
            // The menu button is only a placeholder that shows the unavailable toast.
            AiIconButton(
                icon = R.drawable.ic_ai_menu,
                label = "对话菜单（暂未开放）",
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 4.dp),
                onClick = { showUnavailable(context) }
            )
        }

        // An empty conversation shows the greeting and chips; as soon as any message exists, the
        // lazy list replaces them.
        if (conversation.messages.isEmpty()) {
            BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
                // A smaller target while the keyboard is up keeps the greeting visible in the
                // reduced height.
                val bottomTarget = if (keyboardVisible) 100.dp else 255.dp
                // The top gap is the space left above the target, clamped to 16..130dp. Example:
                // maxHeight 360dp without keyboard gives 360 - 255 = 105dp; 600dp gives 345,
                // clamped to 130dp; 100dp with the keyboard gives 0, raised to 16dp.
                val topPadding = (maxHeight - bottomTarget).coerceIn(16.dp, 130.dp)
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(start = 24.dp, top = topPadding, end = 24.dp, bottom = 24.dp)
                ) {
                    Text(
                        text = "我是VT内核助手",
                        color = subdued,
                        fontSize = 24.sp,
                        lineHeight = 34.sp
                    )
                    Text(
                        text = "随时为你启动，答疑、聊天。",
                        modifier = Modifier.padding(top = 10.dp),
                        color = subdued,
                        fontSize = 15.sp,
                        lineHeight = 23.sp
                    )
                    // Chips are hidden while typing so the greeting still fits above the keyboard.
                    if (!keyboardVisible) {
                        Spacer(Modifier.height(32.dp))
                        // Each chip is disabled while inactive or while a reply is pending; a tap
                        // drops focus and the keyboard and sends the question text through
                        // onSendQuickQuestion.
                        quickQuestions.forEachIndexed { index, question ->
                            val questionAction = "发送：$question"
                            Box(
                                modifier = Modifier
                                    .heightIn(min = 36.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .border(1.dp, divider, RoundedCornerShape(10.dp))
                                    .clickable(
                                        enabled = active && !replyPending,
                                        role = Role.Button,
                                        onClickLabel = questionAction,
                                        onClick = {
                                            focusManager.clearFocus()
                                            keyboardController?.hide()
                                            onSendQuickQuestion(question)
                                        }
                                    )
                                    .padding(horizontal = 12.dp, vertical = 8.dp),
                                contentAlignment = Alignment.CenterStart
                            ) {
                                Text(
                                    text = question,
                                    color = appColors.onSurface,
                                    fontSize = 14.sp,
                                    lineHeight = 20.sp
                                )
                            }
                            // A gap is added only between chips, never after the last one.
                            if (index < quickQuestions.lastIndex) Spacer(Modifier.height(12.dp))
                        }
                    }
                }
            }
        } else {
            // readerScroll is attached here so user drags on the list can switch auto-follow off.
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .nestedScroll(readerScroll),
                contentPadding = PaddingValues(horizontal = 22.dp, vertical = 22.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                // User messages are right-aligned bubbles; every other role goes through the reply
                // transition. pending is true only for the last index and only in the assistant
                // branch, so dots appear only when the caller has put an assistant message at the
                // end of the list.
                itemsIndexed(conversation.messages) { index, message ->
                    if (message.role == VTAiRole.USER) {
                        Row(
                            Modifier.fillMaxWidth().animateItem(),
                            horizontalArrangement = Arrangement.End
                        ) { AiMessageBubble(message.text, if (darkTheme) Color(0xFF1E2E20) else Color(0xFFE1F4E8)) }
                    } else {
                        Box(Modifier.fillMaxWidth().animateItem()) {
                            AiReplyTransition(
                                pending = replyPending && index == conversation.messages.lastIndex,
                                active = active,
                                dotColor = subdued
                            ) {
                                // Messages with an action show a bubble with buttons; plain
                                // replies show selectable text with no bubble.
                                if (message.action != VTAiAction.NONE) {
                                    AiReplyActionsContent(
                                        message,
                                        appColors,
                                        active,
                                        replyPending,
                                        focusManager,
                                        keyboardController,
                                        onChooseConfig,
                                        onConfirmStart,
                                        onCancelStart
                                    )
                                } else {
                                    SelectionContainer {
                                        Text(
                                            message.text,
                                            color = subdued,
                                            fontSize = 16.sp,
                                            lineHeight = 25.sp
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // In dark theme the input sits on the container colour because its shadow is turned off
        // there.
        val inputBackground = if (darkTheme) appColors.surfaceContainer else pageColor
        // shadow comes before clip so the shadow is drawn outside the rounded shape; padding comes
        // after border so the field sits inside the outline.
        Row(
            Modifier
                .padding(horizontal = 12.dp)
                .shadow(
                    elevation = if (darkTheme) 0.dp else 6.dp,
                    shape = RoundedCornerShape(20.dp),
                    ambientColor = Color.Black.copy(alpha = 0.04f),
                    spotColor = Color.Black.copy(alpha = 0.04f)
                )
                .clip(RoundedCornerShape(20.dp))
                .background(inputBackground)
                .border(1.dp, divider, RoundedCornerShape(20.dp))
                .padding(horizontal = 5.dp, vertical = 3.dp)
                .fillMaxWidth()
                .heightIn(min = 44.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) gives the field all the width left after the trailing button.
            AiMessageField(
                conversation = conversation,
                onDraftChange = onDraftChange,
                onSend = onSend,
                sendEnabled = canSend,
                placeholderColor = subdued,
                modifier = Modifier
                    .weight(1f)
                    .padding(11.dp)
            )
            // 有输入时右侧的 + 变成发送按钮
            if (conversation.draft.isNotBlank()) {
                // A non-blank draft shows the send button; it stays visible but dims to 35% alpha
                // and stops taking clicks whenever canSend is false, for example while a reply is
                // pending.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 5.dp)
                        .size(34.dp)
                        .clip(CircleShape)
                        .background(appColors.primary.copy(alpha = if (canSend) 1f else 0.35f))
                        .clickable(
                            enabled = canSend,
                            onClickLabel = "发送消息",
                            role = Role.Button,
                            onClick = onSend
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_ai_send),
                        contentDescription = "发送消息",
                        modifier = Modifier.size(22.dp),
                        tint = Color.White
                    )
                }
            } else {
                // A blank draft shows the add button, which only toasts. A draft made only of
                // spaces also lands here, although its placeholder stays hidden because the text
                // is not empty.
                AiIconButton(
                    icon = R.drawable.ic_ai_add,
                    label = "更多功能（暂未开放）",
                    compact = true,
                    onClick = { showUnavailable(context) }
                )
            }
        }

        // Footer disclaimer, centred and dimmed to 72% of the muted colour.
        Text(
            text = "内容由VT团队创造 · 回答可能不准确",
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 4.dp),
            color = subdued.copy(alpha = 0.72f),
            fontSize = 10.sp,
            lineHeight = 12.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Shared short toast for controls that have no function yet.
 */
private fun showUnavailable(context: Context) {
    Toast.makeText(context, "暂未开放", Toast.LENGTH_SHORT).show()
}

/**
 * Selectable bubble capped at 320dp wide; clip comes before background so the fill gets the
 * rounded corners.
 */
@Composable
private fun AiMessageBubble(
    text: String,
    background: Color
) {
    SelectionContainer {
        Text(
            text = text,
            modifier = Modifier
                .widthIn(max = 320.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(background)
                .padding(horizontal = 16.dp, vertical = 13.dp),
            color = MiuixTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            lineHeight = 25.sp
        )
    }
}

/**
 * Initial alphas and showDots come from pending at first composition, so messages that arrive
 * already complete show their content at full alpha with no dots. When pending turns false after
 * dots were shown, the dots fade out over 140ms while the content fades in over 160ms;
 * coroutineScope waits for both before showDots is cleared, so both are on screen during the
 * crossfade. If pending turns true again mid-fade, the effect is cancelled and both values snap
 * back. animateContentSize eases the height change over 200ms.
 */
@Composable
private fun AiReplyTransition(
    pending: Boolean,
    active: Boolean,
    dotColor: Color,
    content: @Composable () -> Unit
) {
    val contentAlpha = remember { Animatable(if (pending) 0f else 1f) }
    val dotsAlpha = remember { Animatable(if (pending) 1f else 0f) }
    var showDots by remember { mutableStateOf(pending) }
    LaunchedEffect(pending) {
        if (pending) {
            contentAlpha.snapTo(0f)
            dotsAlpha.snapTo(1f)
            showDots = true
        } else if (showDots) {
            coroutineScope {
                launch { dotsAlpha.animateTo(0f, tween(140, easing = FastOutSlowInEasing)) }
                launch { contentAlpha.animateTo(1f, tween(160, easing = FastOutSlowInEasing)) }
            }
            showDots = false
        }
    }
    Box(
        modifier = Modifier.animateContentSize(
            animationSpec = tween(200, easing = FastOutSlowInEasing)
        )
    ) {
        // While pending the dots are forced to full alpha; during the fade-out they follow
        // dotsAlpha.
        if (pending || showDots) {
            AiReplyDots(
                active = active,
                pending = pending,
                color = dotColor,
                modifier = Modifier.graphicsLayer { alpha = if (pending) 1f else dotsAlpha.value }
            )
        }
        // Content is composed only after the reply has arrived and starts from contentAlpha, which
        // is 0 if dots were shown.
        if (!pending) {
            Column(Modifier.graphicsLayer { alpha = contentAlpha.value }) {
                content()
            }
        }
    }
}

/**
 * The infinite transition is created only while active, so off-screen pages run no animation; with
 * no phase each dot rests at the mid value. The phase runs 0 to 1 linearly over 900ms and
 * restarts. clearAndSetSemantics hides the dots from accessibility, and the description with a
 * polite live region is set only while pending, so fading-out dots are not announced.
 */
@Composable
private fun AiReplyDots(active: Boolean, pending: Boolean, color: Color, modifier: Modifier) {
    val transition = if (active) rememberInfiniteTransition(label = "replyDots") else null
    val phase = transition?.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Restart),
        label = "replyDotsPhase"
    )
    // Peak lift of 2.5dp converted to pixels, since translationY takes pixels.
    val liftPx = with(LocalDensity.current) { 2.5.dp.toPx() }
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(MiuixTheme.colorScheme.surfaceContainer)
            .padding(horizontal = 16.dp, vertical = 13.dp)
            .height(25.dp)
            .clearAndSetSemantics {
                if (pending) {
                    contentDescription = "正在回复"
                    liveRegion = LiveRegionMode.Polite
                }
            },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        repeat(3) { index ->
            Box(
                Modifier
                    .size(6.dp)
                    .graphicsLayer {
                        // 每颗点相位错开 0.16，无动画时保持 0.5 静置。
                        val wave = phase?.let {
                            ((sin((it.value - index * 0.16f) * 2.0 * PI) + 1.0) / 2.0).toFloat()
                        } ?: 0.5f
                        // Negative translation moves the dot up. Example at phase 0.25: dot 0 has
                        // sin(0.5π) = 1, so wave is 1 and it rises the full 2.5dp; dot 1 uses
                        // 0.09, sin(0.18π) ≈ 0.54, so wave ≈ 0.77 and it rises about 1.9dp.
                        translationY = -liftPx * wave
                        // 波峰时 alpha 0.9、缩放 1.0，波谷时 alpha 0.4、缩放 0.85。
                        alpha = 0.4f + wave * 0.5f
                        val scale = 0.85f + wave * 0.15f
                        scaleX = scale
                        scaleY = scale
                    }
                    .clip(CircleShape)
                    .background(color)
            )
        }
    }
}

/**
 * Pill button with a 44dp minimum height; primary uses the primary fill with onPrimary text,
 * otherwise the container fill with onSurface text.
 */
@Composable
private fun AiActionButton(
    label: String,
    primary: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val colors = MiuixTheme.colorScheme
    Box(
        modifier = Modifier
            .heightIn(min = 44.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (primary) colors.primary else colors.surfaceContainer)
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClickLabel = label,
                onClick = onClick
            )
            .padding(horizontal = 18.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            color = if (primary) colors.onPrimary else colors.onSurface,
            fontSize = 14.sp
        )
    }
}

/**
 * Draws the reply text in a container-coloured bubble followed by a confirm and a cancel button.
 */
@Composable
private fun AiReplyActionsContent(
    message: VTAiMessage,
    colors: Colors,
    active: Boolean,
    replyPending: Boolean,
    focusManager: FocusManager,
    keyboard: SoftwareKeyboardController?,
    onChooseConfig: () -> Unit,
    onConfirmStart: () -> Unit,
    onCancelStart: () -> Unit
) {
    AiMessageBubble(message.text, colors.surfaceContainer)
    // Messages whose action is NONE show only the bubble, with no buttons.
    if (message.action != VTAiAction.NONE) {
        Row(
            modifier = Modifier.padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Decides both the primary button's label and which callback it calls.
            val configAction = message.action == VTAiAction.CHOOSE_CONFIG
            // Kept across recompositions until one of the listed keys changes.
            val startAction: () -> Unit = remember(focusManager, keyboard, configAction, onChooseConfig, onConfirmStart) {
                {
                    // Focus and keyboard are dropped before either action runs. Cancel calls
                    // onCancelStart directly and skips this step.
                    focusManager.clearFocus()
                    keyboard?.hide()
                    if (configAction) onChooseConfig() else onConfirmStart()
                }
            }
            // Any action other than CHOOSE_CONFIG confirms start. Both buttons are disabled while
            // a reply is pending or the message is inactive.
            AiActionButton(if (configAction) "去选择配置" else "确定启动", primary = true, enabled = active && !replyPending, onClick = startAction)
            // Cancel passes onCancelStart straight through.
            AiActionButton("取消", primary = false, enabled = active && !replyPending, onClick = onCancelStart)
        }
    }
}

/**
 * The field's value is conversation.draft, so each keystroke has to come back through
 * onDraftChange and a new conversation, or the text will not change. The IME Send key calls onSend
 * only when sendEnabled, matching the send button. The placeholder is drawn only for an empty
 * draft, and inner() is drawn after it so the cursor and text sit on top.
 */
@Composable
private fun AiMessageField(
    conversation: VTAiConversation,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    sendEnabled: Boolean,
    placeholderColor: Color,
    modifier: Modifier
) {
    val colors = MiuixTheme.colorScheme
    BasicTextField(
        value = conversation.draft,
        onValueChange = onDraftChange,
        modifier = modifier.semantics {
            contentDescription = "消息输入框"
        },
        textStyle = MiuixTheme.textStyles.body1.copy(
            color = colors.onSurface,
            fontSize = 15.sp,
            lineHeight = 22.sp
        ),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
        keyboardActions = KeyboardActions(onSend = { if (sendEnabled) onSend() }),
        singleLine = true,
        cursorBrush = SolidColor(colors.primary),
        decorationBox = { inner ->
            Box(contentAlignment = Alignment.TopStart) {
                if (conversation.draft.isEmpty()) {
                    Text(
                        text = "发消息...",
                        color = placeholderColor,
                        fontSize = 15.sp
                    )
                }
                inner()
            }
        }
    )
}

/**
 * Round icon button whose label serves both as click label and content description; compact mode
 * gives a 44dp target with a 22dp icon instead of 48dp with 24dp.
 */
@Composable
private fun AiIconButton(
    icon: Int,
    label: String,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .size(if (compact) 44.dp else 48.dp)
            .clip(CircleShape)
            .clickable(
                role = Role.Button,
                onClickLabel = label,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = label,
            modifier = Modifier.size(if (compact) 22.dp else 24.dp),
            tint = MiuixTheme.colorScheme.onSurface
        )
    }
}
