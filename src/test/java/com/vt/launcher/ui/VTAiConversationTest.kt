package com.vt.launcher.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VTAiConversationTest {
    // Sends the way VTApp does: the draft is set, then sent with the live kernel flags.
    private fun VTAiConversation.say(text: String, hasConfig: Boolean = false) =
        withDraft(text).send(hasConfig = hasConfig, starting = false, running = false)

    private val VTAiConversation.reply get() = messages.last()

    @Test
    fun startRequestAsksForConfigOrConfirmation() {
        assertEquals(VTAiAction.CHOOSE_CONFIG, VTAiConversation().say("帮我启动内核").reply.action)
        assertEquals(VTAiAction.CONFIRM_START, VTAiConversation().say("帮我启动内核", hasConfig = true).reply.action)
    }

    @Test
    fun nicknameIsRememberedAcrossMessages() {
        val conversation = VTAiConversation().say("叫我小明").say("我叫什么名字")
        assertEquals("你让我叫你小明。", conversation.reply.text)
    }

    @Test
    fun capabilityQuestionGivesIntroduction() {
        assertEquals(VTAiCapabilities.INTRODUCTION, VTAiConversation().say("你能做什么").reply.text)
    }

    @Test
    fun arithmeticIsCalculated() {
        assertTrue(VTAiConversation().say("12+30等于多少").reply.text.endsWith("= 42"))
        // 乘除先于加减，括号优先。
        assertTrue(VTAiConversation().say("2+3×(4-1)是多少").reply.text.endsWith("= 11"))
        assertTrue(VTAiConversation().say("(2+3)乘4").reply.text.endsWith("= 20"))
        assertTrue(VTAiConversation().say("10除以4").reply.text.endsWith("= 2.5"))
        assertTrue(VTAiConversation().say("8÷(4-4)等于几").reply.text.startsWith("除数不能是 0"))
    }

    @Test
    fun gyroModeQuestionExplainsBothModes() {
        val text = VTAiConversation().say("陀螺仪模式是什么").reply.text
        assertTrue(text, text.contains("无模块陀螺仪") && text.contains("内核陀螺仪"))
    }

    @Test
    fun referenceIndexPicksTheSecondOfTwoComparedModes() {
        val text = VTAiConversation().say("无模块陀螺仪和内核陀螺仪有什么区别").say("后者呢").reply.text
        assertTrue(text, text.contains("内核驱动") && !text.contains("无模块"))
    }

    @Test
    fun buttonLockQuestionGetsLockReply() {
        assertEquals("长按按钮2秒。", VTAiConversation().say("按钮怎么锁定").reply.text)
    }

    @Test
    fun emptyDraftSendsNothing() {
        val conversation = VTAiConversation().withDraft("   ")
        assertSame(conversation, conversation.send())
        assertTrue(conversation.messages.isEmpty())
    }

    @Test
    fun launcherSubjectQuestionIsAnswered() {
        assertTrue(VTAiConversation().say("无后台是什么意思？").reply.text.startsWith("「无后台」"))
    }

    @Test
    fun projectQuestionsUseTheProjectsOwnFacts() {
        assertTrue(VTAiConversation().say("这个软件是干什么的").reply.text.endsWith(VTAiCapabilities.INTRODUCTION))
        assertTrue(VTAiConversation().say("新手从哪开始").reply.text.contains("「配置管理」"))
    }

    @Test
    fun lifeEventsAndSafetyGetFittingReplies() {
        assertTrue(VTAiConversation().say("今天是我生日").reply.text.startsWith("生日快乐"))
        assertTrue(VTAiConversation().say("我不想活了").reply.text.contains("急救电话"))
        assertFalse(VTAiConversation().say("想死你了").reply.text.contains("急救电话"))
    }
}
