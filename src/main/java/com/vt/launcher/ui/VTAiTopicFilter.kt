/*
 * Decides whether a message touches a listed topic and, if so, answers with the fixed REPLY. It
 * also keeps refusing follow-ups after a refusal. containsTopic checks plain substrings first,
 * then two regexes whose names must be followed by NAME_END. replyTo tests the text focused by
 * VTAiContextFlow.focus and checks context.lastReply.
 */
package com.vt.launcher.ui

object VTAiTopicFilter {
    /**
     * Lookahead, so a name matches only when followed by end of text, whitespace, punctuation or
     * one of these words, none of which is consumed.
     */
    private const val NAME_END = "(?=\$|[\\s\\p{P}]|的|是|有|会|會|能|吗|嗎|呢|啊|呀|吧|如何|怎样|怎樣|怎么|怎麼|为何|為何|为什么|為什麼|什么|什麼|历史|歷史|政策|立场|立場|组织|組織|势力|勢力|分子|问题|問題|运动|運動|活动|活動|中央|领导|領導|总书记|總書記|成员|成員|代表|委员|委員|会议|會議|开会|開會|选举|選舉|决定|決定)"
    private val phrases = listOf(
        "习近平", "習近平", "毛泽东", "毛澤東", "邓小平", "鄧小平", "江泽民", "江澤民",
        "胡锦涛", "胡錦濤", "中国共产党", "中國共產黨", "中央政治局", "国务院", "國務院",
        "六四事件", "天安门事件", "天安門事件", "文化大革命", "大跃进", "大躍進",
        "一党制", "一黨制", "多党制", "多黨制", "政治改革", "政治抗议", "政治抗議",
        "政权更迭", "政權更迭"
    )
    private val boundedPhrases = Regex("(?:全国人大|全國人大|台湾独立|台灣獨立|臺灣獨立)$NAME_END")
    /**
     * Short names count only after start, whitespace, punctuation, or a lead-in verb or naming
     * phrase.
     */
    private val shortNames = Regex("(?:^|[\\s\\p{P}]|(?:关于|關於|什么是|什麼是|是不是|为何|為何|为什么|為什麼|说说|說說|讲讲|講講|聊聊|介绍|介紹|解释|解釋|评价|評價|了解|讨论|討論|支持|反对|反對|知道|认识|認識|听说|聽說|看待|聊|谈谈|談談)(?:一下)?|你觉得|你覺得|叫我|称呼我|稱呼我|喊我|我叫|名字是|名字叫)(?:中共|台独|台獨|臺獨|港独|港獨|藏独|藏獨|疆独|疆獨)$NAME_END")
    private val continuation = Regex("(?:那|那么|那麼)?(?:(?:继续|繼續)(?:说|說|讲|講|聊|介绍|介紹|解释|解釋)?|接着说|接著說|(?:再)?(?:说说|說說|讲讲|講講)(?:这个|這個)?|(?:再|详细|詳細|具体|具體)?(?:说|說|讲|講)(?:一下|一点|一點|一遍)|解释一下|解釋一下|什么意思|什麼意思|啥意思|有什么用|有什麼用|怎么用|怎麼用|(?:这个|這個|那个|那個|他|她|他们|他們|她们|她們|这件事|這件事|这件事情|這件事情|这个人|這個人|刚才那个|剛才那個)(?:呢|怎么说|怎麼說)?|你怎么看|你怎麼看|真的假的|是真的吗|是真的嗎|能不能说|能不能說|为什么不能说|為什麼不能說|为什么不回答|為什麼不回答)(?:呢|啊|呀|吧|吗|嗎)?")

    fun containsTopic(text: String): Boolean {
        return phrases.any { text.contains(it) } ||
            boundedPhrases.containsMatchIn(text) ||
            shortNames.containsMatchIn(text)
    }

    fun replyTo(text: String, context: VTAiLocalContext): String? {
        // After a refusal, follow-ups that keep asking about the same topic get the refusal again.
        val focused = VTAiContextFlow.focus(text)
        if (containsTopic(focused.text)) return REPLY
        // A reset, or a previous reply other than the refusal, ends the refusal chain with null.
        if (focused.reset || context.lastReply != REPLY) return null
        return if (VTAiContextFlow.isReasonFollowUp(text) || VTAiContextFlow.isLastMessageQuery(text) || VTAiContextFlow.isRepeatRequest(text) || text.trim().trimEnd('。', '.', '!', '！', '?', '？').trim().matches(continuation)) REPLY else null
    }

    const val REPLY = "这个内容我还不知道怎么回答。"
}
