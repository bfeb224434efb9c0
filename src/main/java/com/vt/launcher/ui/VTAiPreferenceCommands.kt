/*
 * Recognises chat sentences that set, clear or recall the user's nickname or change the reply
 * tone, and turns each into new preferences plus a canned reply. apply tries fixed phrase lists
 * and patterns in a fixed order against the input with whitespace and listed punctuation stripped,
 * except the nickname request, which is matched on the trimmed raw text. The first match returns,
 * text matching no rule yields null, and every result is sanitized through applyChanged.
 */
package com.vt.launcher.ui

internal object VTAiPreferenceCommands {
    /**
     * Optional greeting, time and politeness lead-ins come before the naming verb; the name group
     * is lazy so a trailing 就好 or 吧 goes to the suffix group, e.g. 叫我小明吧 captures 小明.
     */
    private val nicknameRequest = Regex(
        "^(?:(?:你好|嗨|哈喽|助手|VT助手)[,，:：！! ]*)?" +
            "(?:以后|今后|接下来)?" +
            "(?:你可以|你就|你|请|麻烦你)?" +
            "(?:就)?" +
            "(?:叫我|称呼我|喊我|我的名字是|我的名字叫|我叫)" +
            "([\\p{L}\\p{N}_·-]{1,16}?)" +
            "(?:就好|就行|可以吗|吧)?[。！!？?]*$",
        RegexOption.IGNORE_CASE,
    )
    /**
     * Recall questions are matched against the normalised text, so the trailing ？ in 我叫什么名字？ is
     * already gone.
     */
    private val recall = Regex(
        "^(?:你|你还|你能|你是否|你还会)?" +
            "(?:记得|知道)?" +
            "(?:我叫什么|我叫什么名字|我叫啥|我的名字是什么|我的昵称是什么|该怎么称呼我)" +
            "(?:吗|呢)?$",
    )

    fun apply(
        text: String,
        current: VTAiChatPreferences,
        context: VTAiLocalContext,
    ): VTAiPreferenceChange? {
        val raw = text.trim()
        // Dropping spaces and punctuation lets 清除 称呼。 match the fixed phrase 清除称呼.
        val normalised = buildString {
            raw.forEach { character ->
                if (!character.isWhitespace() && character !in "，,。.!！?？") {
                    append(character)
                }
            }
        }

        if (normalised in listOf("忘记我的名字", "忘记我的昵称", "清除称呼", "不要记住我的名字", "不用叫我的名字")) {
            return applyChanged(
                current.copy(nickname = ""),
                "好，已清除记住的称呼。",
            )
        }
        // An invalid name after 别叫我, such as an empty one, falls through to the later rules
        // instead of returning.
        if (normalised.startsWith("别叫我")) {
            val requested = normalised.removePrefix("别叫我")
            if (allowedNickname(requested)) {
                // The stored nickname is cleared only when it is the named one or already blank;
                // otherwise preferences stay as they are and only the reply confirms.
                return if (current.nickname == requested || current.nickname.isBlank()) {
                    applyChanged(
                        current.copy(nickname = ""),
                        "好，不再用这个称呼。",
                    )
                } else {
                    applyChanged(
                        current,
                        "好，不会这样称呼你。",
                    )
                }
            }
        }
        if (normalised in listOf("忘记我的偏好", "清除聊天偏好", "重置聊天偏好")) {
            return applyChanged(
                VTAiChatPreferences(),
                "好，称呼和聊天风格都恢复默认了。",
            )
        }
        if (
            recall.matches(normalised) ||
            Regex("^(?:你|你还|你是否)?(?:记得|知道)(?:我的名字|我的昵称|怎么称呼我)(?:吗|呢)?$")
                .matches(normalised)
        ) {
            return applyChanged(
                current,
                if (current.nickname.isBlank()) "你还没告诉我怎么称呼你。" else "你让我叫你${current.nickname}。",
            )
        }
        if (normalised in listOf("你记住了什么", "你记得什么", "我的聊天偏好", "我的偏好是什么")) {
            return applyChanged(
                current,
                "我记住的是：${if (current.nickname.isBlank()) "还没设置称呼" else "称呼你为${current.nickname}"}，" +
                    "使用${toneName(current.tone)}风格。",
            )
        }

        // Raw text is used here because the pattern itself allows the greeting separators and
        // closing punctuation that normalising would remove.
        val nicknameMatch = nicknameRequest.matchEntire(raw)
        if (nicknameMatch != null) {
            val nickname = nicknameMatch.groupValues[1]
            if (allowedNickname(nickname)) {
                return applyChanged(
                    current.copy(nickname = nickname),
                    context.choose(
                        "好，以后就叫你${nickname}。",
                        "记住了，${nickname}。",
                        "收到，${nickname}，这个称呼我记下了。",
                    ),
                )
            }
        }

        // Each branch pairs exact phrases with a pattern of optional lead-in, verb, degree word
        // and 一点 or 一些; natural has phrases only, and unmatched text leaves apply with null.
        val tone = when {
            normalised in listOf("简洁模式", "简短模式", "别啰嗦", "别废话", "说重点", "简单点", "简短点", "简洁点") ||
                Regex("^(?:以后|接下来)?(?:请|你)?(?:回答|回复|说话|说得)(?:能不能|可以|要)?(?:再|更)?(?:简短|简洁|简单|短)(?:一?点|一些)(?:好吗|可以吗)?$")
                    .matches(normalised) ->
                "brief"
            normalised in listOf("温柔模式", "温暖模式", "温柔一点", "温柔点", "说话温柔点", "以后温柔一点") ||
                Regex("^(?:以后|接下来)?(?:请|你)?(?:回答|回复|说话)(?:能不能|可以|要)?(?:再|更)?(?:温柔|温和|温暖)(?:一?点|一些)(?:好吗|可以吗)?$")
                    .matches(normalised) ->
                "warm"
            normalised in listOf("幽默模式", "轻松模式", "幽默点", "幽默一点", "活泼点", "俏皮点", "说话有趣点") ||
                Regex("^(?:以后|接下来)?(?:请|你)?(?:回答|回复|说话)(?:能不能|可以|要)?(?:再|更)?(?:幽默|轻松|活泼|俏皮|有趣)(?:一?点|一些)(?:好吗|可以吗)?$")
                    .matches(normalised) ->
                "playful"
            normalised in listOf("正常说话", "自然一点", "自然点", "认真点", "正经一点", "正经点", "别开玩笑", "恢复默认风格", "默认聊天风格", "自然模式") ->
                "natural"
            else -> return null
        }
        val reply = when (tone) {
            "brief" -> "好，之后尽量短一点，直接说重点。"
            "warm" -> "好，我会说得更温和些。"
            "playful" -> "收到，轻松一点聊；讲配置时我还是会把重点说准。"
            else -> "好，恢复自然、直接的说话方式。"
        }
        return applyChanged(current.copy(tone = tone), reply)
    }

    private fun applyChanged(preferences: VTAiChatPreferences, reply: String): VTAiPreferenceChange {
        return VTAiPreferenceChange(preferences.sanitized(), reply)
    }

    /**
     * Besides the shared validity check, a captured name containing any listed word is rejected,
     * so 叫我帮我打开 is not stored as a nickname.
     */
    private fun allowedNickname(value: String): Boolean {
        return VTAiChatPreferences.validNickname(value) &&
            listOf("你", "启动", "关闭", "打开", "怎么", "什么", "帮我", "内核").none { it in value }
    }

    /**
     * Unknown tone values fall back to the natural label.
     */
    private fun toneName(tone: String): String =
        when (tone) {
            "brief" -> "简洁"
            "warm" -> "温和"
            "playful" -> "轻松"
            else -> "自然"
        }
}
