package com.vt.launcher.ui

import androidx.activity.compose.setContent
import com.vt.launcher.MainActivity
import com.vt.launcher.click
import com.vt.launcher.settle
import com.vt.launcher.ui.theme.VTTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VTAiPageTest {
    @Test
    fun confirmButtonOfStartReplyReachesOnConfirmStart() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val conversation = VTAiConversation().withDraft("帮我启动内核").send(hasConfig = true)
        var confirmed = 0
        activity.setContent {
            VTTheme(colorMode = 0) {
                VTAiPage(
                    conversation = conversation,
                    replyPending = false,
                    quickQuestions = emptyList(),
                    onDraftChange = {},
                    onSend = {},
                    onSendQuickQuestion = {},
                    onChooseConfig = {},
                    onConfirmStart = { confirmed++ },
                    onCancelStart = {},
                    active = true,
                    onBack = {}
                )
            }
        }
        settle()
        activity.click("确定启动")
        assertEquals(1, confirmed)
    }
}
