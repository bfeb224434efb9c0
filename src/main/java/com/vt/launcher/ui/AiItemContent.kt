/*
 * Draws one chat row of a lazy list from its index into items. User messages align to the end in a
 * primary-tinted bubble, and assistant messages align to the start under a small label. An
 * assistant message at the conversation's last index goes through an animated reply transition
 * that carries the pending and active flags and the three start callbacks. Every other assistant
 * message uses a plain surface bubble. The constructor holds every input, so invoke needs only the
 * item scope and the index.
 */
package com.vt.launcher.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.Colors

internal class AiItemContent(
    private val items: List<VTAiMessage>,
    private val secondary: Color,
    private val colors: Colors,
    private val dark: Boolean,
    private val conversation: VTAiConversation,
    private val replyPending: Boolean,
    private val active: Boolean,
    private val focusManager: FocusManager,
    private val keyboard: SoftwareKeyboardController,
    private val onChooseConfig: () -> Unit,
    private val onConfirmStart: () -> Unit,
    private val onCancelStart: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws if i is outside items.
        val message = items[i]
        val isUser = message.role == VTAiRole.USER
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = if (isUser) Alignment.End else Alignment.Start
        ) {
            if (!isUser) {
                Text(text = "VT助手", fontSize = 12.sp, color = secondary, modifier = Modifier.padding(bottom = 7.dp))
            }
            if (isUser) {
                // The tint is stronger on dark themes, at 20% alpha against 8% on light ones.
                AiMessageBubble(text = message.text, color = colors.primary.copy(alpha = if (dark) .20f else .08f))
            } else if (i != conversation.messages.lastIndex) {
                AiMessageBubble(text = message.text, color = colors.surfaceContainer)
            } else {
                AiReplyTransition(
                    revealKey = replyPending,
                    active = active,
                    color = secondary,
                    content = AiReplyContent(
                        message = message,
                        colors = colors,
                        active = active,
                        replyPending = replyPending,
                        focusManager = focusManager,
                        keyboard = keyboard,
                        onChooseConfig = onChooseConfig,
                        onConfirmStart = onConfirmStart,
                        onCancelStart = onCancelStart
                    )
                )
            }
        }
    }
}
