package com.vt.launcher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.theme.Colors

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
            AiActionButton("取消", primary = false, enabled = active && !replyPending, onClick = onCancelStart)
        }
    }
}
