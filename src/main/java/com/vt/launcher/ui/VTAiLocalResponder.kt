/*
 * Answers a chat line locally by trying a fixed chain of rule-based responders and returning the
 * first non-null reply. replyTo first handles safety, last-message and repeat requests against the
 * raw text and the conversation context. It then passes the text and context produced by
 * VTAiContextFlow.prepare to answer, which checks kernel state, button locking, option questions
 * and several topic responders before generic fallbacks. The order of the checks decides the
 * outcome, because an earlier responder that returns a reply hides every later one.
 */
package com.vt.launcher.ui

object VTAiLocalResponder {

    const val UNKNOWN_KNOWLEDGE_REPLY = "这个知识我还不知道。"

    /**
     * Matched anywhere in the text, so a single question word such as 如何 turns an otherwise
     * unanswered line into UNKNOWN_KNOWLEDGE_REPLY.
     */
    private val knowledgeQuestion = Regex("""(?:为什么|为啥|为何|是什么|是啥|有什么用|什么作用|什么用途|什么意思|原理|怎么(?:用|使用|配置|设置|做|弄|算)|如何|怎样|多少|什么区别|哪里|在哪)""")

    /**
     * Whole-string pattern around subject: up to three polite prefixes, one of five word orders of
     * how-word, subject and lock verb, then up to three particles. For example, "按钮怎么锁定呢" matches
     * the third alternative. Input is pre-filtered to letters and digits, so punctuation never
     * appears here.
     */
    private fun buttonLockPattern(subject: String): Regex = Regex(
        """(?:(?:那|那么|请问|请|我想知道|告诉我|教我|帮我|我想|能不能)){0,3}""" +
            """(?:(?:怎么|怎样|如何|咋)(?:才能|才可以|能|可以)?(?:把|将)?$subject(?:给)?(?:锁定|锁住|固定)(?:住|起来)?""" +
            """|(?:怎么|怎样|如何|咋)(?:才能|才可以|能|可以)?(?:锁定|锁住|固定)(?:住|起来)?$subject""" +
            """|$subject(?:要|该|应该)?(?:怎么|怎样|如何|咋)(?:才能|才可以|能|可以)?(?:锁定|锁住|固定)(?:住|起来)?""" +
            """|(?:锁定|锁住|固定)(?:住|起来)?$subject(?:(?:怎么|怎样|如何|咋)(?:才能|才可以|能|可以)?(?:弄|做|操作))?""" +
            """|$subject(?:锁定|锁住|固定)(?:住|起来)?(?:(?:怎么|怎样|如何|咋)(?:才能|才可以|能|可以)?(?:弄|做|操作)|方法|教程)?)""" +
            """[呢啊呀吗吧嘛]{0,3}"""
    )

    private val buttonLockQuestion = buttonLockPattern(
        """(?:(?:这|那)个)?(?:自瞄|追踪|洗头|暴力)?(?:悬浮)?(?:按钮|按键)(?:位置)?"""
    )
    /**
     * Subject may be empty, so a bare "怎么锁定" matches; buttonLockReply uses this only right after a
     * button-related reply.
     */
    private val buttonLockReference = buttonLockPattern(
        """(?:它|这个|那个)?"""
    )
    private const val BUTTON_LOCK_REPLY = "长按按钮2秒。"
    /**
     * Detects a previous reply that starts with a button name and a full-width colon, which lets a
     * follow-up like "它怎么锁住" count as a lock question.
     */
    private val buttonTopic = Regex("""^(?:自瞄|追踪|洗头|暴力)按钮：""")
    /**
     * Checked only when the last reply was BUTTON_LOCK_REPLY, so "要按多久" gets the same answer
     * again.
     */
    private val lockDurationQuestion =
        Regex("""(?:那|那么)?(?:要|需要)?(?:长按|按住|按)?(?:多久|几秒|多少秒)[呢啊呀吗]{0,3}""")

    fun replyTo(text: String, context: VTAiLocalContext): String {
        VTAiPersonality.replyToSafety(text)?.let { return it }

        // 问上一句说了什么、要求重复时，直接用对话记录回答。
        if (VTAiContextFlow.isLastMessageQuery(text)) {
            // The first entry of recentQuestions is the one reported as the previous message.
            val lastQuestion = context.recentQuestions.firstOrNull()
            return if (lastQuestion != null) "你上一句说的是：\n$lastQuestion"
            else "这段对话里还没有更早的消息。"
        }
        if (VTAiContextFlow.isRepeatRequest(text)) {
            // A blank lastReply makes it ask which part to repeat instead.
            return context.lastReply.ifBlank { "你想让我重复哪一部分？" }
        }

        // 上一句已经答不了时，追问原因仍给出同样的答复。
        if (VTAiContextFlow.isReasonFollowUp(text) &&
            context.lastReply in setOf(UNKNOWN_KNOWLEDGE_REPLY, "这个问题暂时答不了。")
        ) {
            return UNKNOWN_KNOWLEDGE_REPLY
        }

        // prepare can change both text and context; a blank prepared text gets the drop-the-topic
        // reply and never reaches answer.
        val prepared = VTAiContextFlow.prepare(text, context)
        if (prepared.text.isBlank()) return "好，这个话题先放下。你想聊什么？"
        return answer(prepared.text, prepared.context)
    }

    /**
     * Each responder returns null to pass on. If all of them pass, the fallbacks run in this
     * order: acknowledgment, weather refusal, unknown reply for question words, a help prompt for
     * config words, and a general prompt.
     */
    private fun answer(text: String, context: VTAiLocalContext): String {
        VTAiCapabilities.replyTo(text)?.let { return it }

        // "启动了吗 / 配置选好了没" 问的是当前内核状态，先于 LauncherHelp / 知识问答处理。
        stateReply(text, context)?.let { return it }

        // "按钮怎么锁定" 是行动指令，先于通用知识问答处理。
        buttonLockReply(text, context)?.let { return it }

        // This early call is gated by isOptionQuestion; the same responder is tried again without
        // the gate after the other topic responders.
        if (VTAiFeatureKnowledge.isOptionQuestion(text, context.recentQuestions)) {
            VTAiFeatureKnowledge.replyTo(
                text = text,
                recentQuestions = context.recentQuestions,
                brief = context.tone == "brief"
            )?.let { return it }
        }

        VTAiLauncherHelp.replyTo(text, context)?.let { return it }
        VTAiProjectGuide.replyTo(text, context)?.let { return it }
        VTAiCalculator.replyTo(text, context)?.let { return it }
        VTAiPersonality.replyToLifeEvent(text, context)?.let { return it }
        VTAiActivities.replyTo(text, context)?.let { return it }
        VTAiEverydayChat.replyTo(text, context)?.let { return it }
        VTAiPersonality.replyTo(text, context)?.let { return it }
        VTAiFeatureKnowledge.replyTo(
            text = text,
            recentQuestions = context.recentQuestions,
            brief = context.tone == "brief"
        )?.let { return it }

        if (VTAiContextFlow.isAcknowledgment(text)) {
            return "好，有想接着问的直接说就行。"
        }
        // Both a weather word and a query word are needed: "明天会下雨吗" passes, "我喜欢下雪" does not.
        if (text.contains(Regex("""天气|气温|下雨|下雪""")) &&
            text.contains(Regex("""查|今天|明天|怎么样|如何|会不会"""))
        ) {
            return "这版还没接天气查询，我不能给你编实时天气。"
        }
        if (VTAiContextFlow.isReasonFollowUp(text) || knowledgeQuestion.containsMatchIn(text)) {
            return UNKNOWN_KNOWLEDGE_REPLY
        }
        if (text.contains(Regex("配置|内核|物资|路径|开关|闪退|报错|不生效"))) {
            return context.choose(
                "你卡在哪一步？把操作步骤或报错文字告诉我，我再帮你对照。",
                "我还没确认你指的那一项。说一下在哪个页面、做了什么，我再接着讲。",
                "你是想了解用法，还是遇到了没生效的问题？把具体情况告诉我。"
            )
        }
        return context.choose(
            "这句我还没接准，你指的是哪件事？",
            "给我一点具体情况，我再接着聊，不想随便猜你的意思。",
            "我还没弄清你的意思，换个说法或补一句前因，我再想想。",
            "你想让我解释一下、出个主意，还是单纯聊聊？"
        )
    }

    /** "按钮怎么锁定" 这类行动指令，匹配整句短查询，不吞掉长按钮教程/故障讨论。 */
    private fun buttonLockReply(text: String, context: VTAiLocalContext): String? {
        // Any quotation mark skips lock handling, which leaves quoted text to later rules.
        if (text.any { it in "\"“”‘’「」『』`" }) return null
        // Drops everything except letters and digits, and also 的, so "按钮的位置怎么锁定？" becomes
        // "按钮位置怎么锁定" before whole-string matching.
        val compact = text.filter { it.isLetterOrDigit() && it != '的' }

        if (buttonLockQuestion.matches(compact)) return BUTTON_LOCK_REPLY

        if ((context.lastReply == BUTTON_LOCK_REPLY || buttonTopic.containsMatchIn(context.lastReply)) &&
            buttonLockReference.matches(compact)
        ) {
            return BUTTON_LOCK_REPLY
        }

        if (context.lastReply == BUTTON_LOCK_REPLY && lockDurationQuestion.matches(compact)) {
            return BUTTON_LOCK_REPLY
        }

        return null
    }

    /** "启动了吗 / 配置选好了没" —— 真实的内核状态与所需配置，不是操作教程。 */
    private fun stateReply(text: String, context: VTAiLocalContext): String? {
        // Removes all whitespace and trailing ?, !, 。 marks, so "VT 内核 启动了吗？" becomes "VT内核启动了吗",
        // which statePattern matches.
        val compact = text.trim().filterNot { it.isWhitespace() }.trimEnd('?', '？', '!', '！', '。')

        // Built on each call; IGNORE_CASE lets "vt" match, and whole-string matching lets longer
        // sentences fall through.
        val statePattern = Regex(
            """(?:(?:请问|帮我看看|帮我看一下|看一下|告诉我|我想知道)[，,：:]?)?""" +
                """(?:现在|当前|目前)?""" +
                """(?:VT)?内核(?:现在|当前|目前)?(?:的)?""" +
                """(?:运行状态|状态(?:是什么|怎么样|如何)?""" +
                """|有没有(?:启动|运行|在运行)""" +
                """|是否(?:已经|正在)?(?:启动|运行)(?:成功)?""" +
                """|启动了(?:吗|没|没有)""" +
                """|在运行吗""" +
                """|运行了(?:吗|没|没有)""" +
                """|开着吗""" +
                """|正在运行吗""" +
                """|启动成功了吗)""",
            RegexOption.IGNORE_CASE
        )
        if (statePattern.matches(compact)) return VTAiLauncherHelp.kernelStatus(context)

        // 最近的对话在谈自定义物资或配置文件时，不带"启动"的提问交给后面的规则。
        val lastQuestion = context.recentQuestions.firstOrNull().orEmpty()
        val lastContext = listOf(lastQuestion, context.lastReply)
        val talksAboutCustomFiles = lastContext.any { item ->
            item.contains(Regex("""自定义物资|主配置|配置文件|\.json|\.txt""", RegexOption.IGNORE_CASE))
        }
        // A question without 启动 is left to later responders if the previous question or reply
        // mentions custom files.
        if (!compact.contains("启动") && talksAboutCustomFiles) return null

        // "配置选好了吗" matches the first alternative and "有没有选择配置" the second; neither allows trailing
        // words.
        val configPattern = Regex(
            """(?:(?:请问|帮我看看|帮我看一下|看一下|告诉我|我想知道)[，,：:]?)?""" +
                """(?:(?:启动(?:内核)?(?:前|所需|需要|用)?(?:的)?)?""" +
                """配置(?:已经)?(?:选好|选过|选完|保存好|保存过|保存|选完整)(?:了)?(?:吗|没|没有)""" +
                """|(?:我|当前|现在)?(?:有没有|是否(?:已经)?)""" +
                """(?:选择|选好|选完|保存)(?:启动(?:内核)?(?:前|所需|需要|用)?(?:的)?)?配置)"""
        )
        if (configPattern.matches(compact)) {
            // The answer depends only on context.hasConfig.
            return if (context.hasConfig) "启动所需的配置已经选好了。" else "启动所需的配置还没选完整。"
        }
        return null
    }
}
