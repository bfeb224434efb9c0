/*
 * Strips leading topic-reset or dismissal clauses from a user message and rebuilds the chat
 * history sent with it. prepare runs focus on the new text. Unless that text reset the topic, it
 * walks the stored messages as user/assistant pairs and drops meta turns such as recall, repeat,
 * preference and acknowledgment turns. The returned Request carries the focused text and a context
 * copy holding it as the question, with the filtered history. The query helpers match whole
 * regexes after removing punctuation and reject any quoted text.
 */
package com.vt.launcher.ui

object VTAiContextFlow {
    data class Request(val text: String, val context: VTAiLocalContext)
    data class Focus(val text: String, val reset: Boolean)
    /**
     * Clause boundaries are full-width and ASCII commas, periods and semicolons, plus newlines.
     */
    private val separators = Regex("[，,。；;\\n]")
    private const val recentUtterance = "(?:刚才|刚刚|上一句(?:话)?|上句(?:话)?)"
    private val recallLastUser = Regex(
        "(?:你(?:还)?记得)?(?:(?:我$recentUtterance|$recentUtterance(?:我)?)(?:说|问)(?:了|的|过)?(?:是)?(?:什么|啥)(?:了)?|我(?:的)?(?:上一句|上句)(?:话)?(?:是|说的是|问的是)(?:什么|啥))(?:吗|呢|来着)?"
    )
    private val repeatReply = Regex("(?:请|能不能)?(?:再说一遍|重复一下|重复一遍|再讲一遍|重复刚才的回答|把刚才的回答再说一遍)(?:吧|好吗)?")
    private val reasonFollowUp = Regex(
        "(?:那|可是|但是)?(?:(?:你)?(?:为什么|为啥)(?:你)?(?:不知道|不懂|不了解|不会|答不了|回答不了|不能回答|不会回答|不能答)?|怎么会这样|怎么回事|原因是什么|什么原因)(?:呢|啊|呀|吗)?"
    )
    private val dismiss = Regex(
        "^(?:(?:先|暂时|现在)?(?:别|不要|不用|不想|不必|停止)(?:再|继续)?(?:讲|说|聊|介绍|解释|讨论|教|提).{1,40}|.{1,40}(?:以后再说|下次再说|稍后再说|改天再说|先不聊|先不说|放一边)(?:了|吧)?)$"
    )
    private val resetTopics = setOf(
        "换个话题", "换一个话题", "换话题", "聊点别的", "不聊这个了", "不想聊这个了", "先不聊这个",
        "先不聊这个了", "这个先不聊了", "从头开始聊", "重新开始聊天", "忘掉前面的话题"
    )
    private val acknowledgments = setOf(
        "谢谢", "谢谢你", "谢了", "多谢", "谢谢啦", "谢啦", "多谢了", "感谢", "感谢你",
        "嗯", "嗯嗯", "哦", "哦哦", "好", "好的", "好吧", "明白了", "知道了", "懂了", "了解了"
    )

    fun prepare(text: String, context: VTAiLocalContext): Request {
        val focus = focus(text)
        val history = mutableListOf<VTAiMessage>()
        // If the current message resets the topic, every earlier turn is discarded and history
        // stays empty.
        if (!focus.reset) {
            val preferences = VTAiChatPreferences(context.nickname, context.tone)
            // Messages are read as user/assistant pairs; only meaningful exchanges are kept as history.
            context.messages.chunked(2).forEach { turn ->
                val user = turn.firstOrNull() ?: return@forEach
                val assistant = turn.getOrNull(1) ?: return@forEach
                if (user.role != VTAiRole.USER || assistant.role != VTAiRole.ASSISTANT) return@forEach
                // This fallback answer wipes all history gathered so far, and the pair itself is
                // not kept.
                if (assistant.text == "这个内容我还不知道怎么回答。") {
                    history.clear()
                    return@forEach
                }
                val userFocus = focus(user.text)
                // A reset in an older turn clears what came before, but that turn's remaining text
                // can still be kept.
                if (userFocus.reset) history.clear()
                if (userFocus.text.isBlank() || VTAiCapabilities.isRequest(userFocus.text) ||
                    isLastMessageQuery(userFocus.text) || isRepeatRequest(userFocus.text) ||
                    VTAiPreferenceCommands.apply(userFocus.text, preferences, context) != null ||
                    isAcknowledgment(userFocus.text) && !assistant.text.startsWith("自定义物资")
                ) {
                    return@forEach
                }
                // The stored user text is replaced by its focused form.
                history += listOf(user.copy(text = userFocus.text), assistant)
            }
        }
        return Request(focus.text, context.copy(question = focus.text, messages = history))
    }

    /**
     * Filtering drops punctuation and spaces, so "好的！" matches "好的".
     */
    fun isAcknowledgment(text: String) = acknowledgments.contains(text.filter(Char::isLetterOrDigit))

    fun isLastMessageQuery(text: String) = matchesUnquoted(text, recallLastUser)

    fun isRepeatRequest(text: String) = matchesUnquoted(text, repeatReply)

    fun isReasonFollowUp(text: String) = matchesUnquoted(text, reasonFollowUp)

    private fun matchesUnquoted(text: String, pattern: Regex): Boolean {
        // This quote set also includes the ASCII apostrophe, which focus does not check.
        if (text.any { it in "\"“”‘’「」『』`'" }) return false
        return pattern.matches(text.filter { it.isLetterOrDigit() })
    }

    fun focus(text: String): Focus {
        // Quoted text is returned as is, without trimming.
        if (text.any { it in "\"“”‘’「」『』`" }) return Focus(text, false)
        var focused = text.trim()
        var reset = false
        while (focused.isNotBlank()) {
            // limit = 2 peels off only the first clause.
            val parts = focused.split(separators, limit = 2)
            val clause = parts.first().trim().trimEnd('!', '！', '?', '？')
            val shouldDrop = clause in resetTopics || clause.matches(dismiss)
            if (!shouldDrop) break
            reset = true
            // "换个话题，讲讲天气" becomes "讲讲天气" with reset set to true. If there is no second clause, the
            // text becomes empty and the loop ends.
            focused = parts.getOrNull(1)?.trim().orEmpty()
        }
        return Focus(focused, reset)
    }
}
