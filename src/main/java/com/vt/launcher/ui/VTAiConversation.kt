/*
 * Holds one chat as an immutable value: a draft, a bounded list of user/assistant pairs and
 * sanitized preferences. Every operation returns a new instance. send checks the trimmed draft
 * against the topic filter, preference commands, start-request detection and the local responder,
 * filters the chosen reply once more, and appends the new pair. A start reply can carry an action
 * that refreshStartRequest or finishStartRequest later rewrites in place. save flattens the state
 * to strings, and restore reads three tagged layouts back; save and the newer restore paths pass
 * history through boundedMessages.
 */
package com.vt.launcher.ui

internal data class VTAiConversation(
    val draft: String = "",
    val messages: List<VTAiMessage> = emptyList(),
    val preferences: VTAiChatPreferences = VTAiChatPreferences(),
) {
    /**
     * Truncation happens here so the stored draft is capped at MAX_INPUT_LENGTH characters without
     * splitting a surrogate pair.
     */
    fun withDraft(text: String) = copy(draft = text.limitTo(MAX_INPUT_LENGTH))

    fun send(
        hasConfig: Boolean = false,
        starting: Boolean = false,
        running: Boolean = false,
    ): VTAiConversation {
        val text = draft.limitTo(MAX_INPUT_LENGTH).trim()
        if (text.isEmpty()) return this
        // Clearing actions on older replies means only the reply built below can leave a pending
        // action.
        val previous = messages.boundedMessages().map { it.copy(action = VTAiAction.NONE) }
        val currentPreferences = preferences.sanitized()
        val context = VTAiLocalContext(
            question = text,
            messages = previous,
            nickname = currentPreferences.nickname,
            tone = currentPreferences.tone,
            hasConfig = hasConfig,
            starting = starting,
            running = running,
        )
        // A topic-filter hit is replaced by the personality's safety reply when that is non-null;
        // otherwise the filter's own redirect is used.
        val directRefusal = VTAiTopicFilter.replyTo(text, context)
            ?.let { redirect -> VTAiPersonality.replyToSafety(text) ?: redirect }
        // Preference commands are only tried when nothing was refused, so refused text can never
        // change the nickname or tone.
        val preferenceChange = if (directRefusal == null) {
            VTAiPreferenceCommands.apply(text, currentPreferences, context)
        } else {
            null
        }
        val reply = when {
            directRefusal != null -> VTAiMessage(VTAiRole.ASSISTANT, directRefusal)
            // This check reads the raw draft; isStartRequest trims it itself and returns false
            // when the draft is longer than MAX_INPUT_LENGTH.
            draft.isStartRequest() -> startReply(hasConfig, starting, running)
            else -> VTAiMessage(
                VTAiRole.ASSISTANT,
                (preferenceChange?.reply ?: VTAiLocalResponder.replyTo(text, context)).limitTo(MAX_INPUT_LENGTH),
            )
        }.let { message ->
            if (VTAiTopicFilter.containsTopic(message.text)) {
                // The reply is filtered a second time, so a generated or preference reply that
                // mentions a filtered topic is swapped for this fixed text.
                VTAiMessage(VTAiRole.ASSISTANT, "这个内容我还不知道怎么回答。")
            } else {
                message
            }
        }
        // The draft falls back to its empty default, which clears the input after sending.
        // previous holds at most 20 messages, so adding 2 gives 22, and takeLast drops the oldest
        // whole pair.
        return VTAiConversation(
            messages = (previous + VTAiMessage(VTAiRole.USER, text) + reply).takeLast(MAX_MESSAGES),
            preferences = preferenceChange?.preferences ?: currentPreferences,
        )
    }

    fun refreshStartRequest(
        hasConfig: Boolean,
        starting: Boolean,
        running: Boolean,
    ): VTAiConversation {
        val last = messages.lastOrNull() ?: return this
        // Only a last message that still carries an action is rebuilt from the current kernel
        // state, for example CHOOSE_CONFIG becoming CONFIRM_START once a config exists.
        if (last.action == VTAiAction.NONE) return this
        return copy(messages = messages.dropLast(1) + startReply(hasConfig, starting, running))
    }

    fun finishStartRequest(reply: String): VTAiConversation {
        val last = messages.lastOrNull() ?: return this
        // The pending message keeps its place but gets the final text, and its action is cleared
        // so it cannot be acted on again.
        if (last.action == VTAiAction.NONE) return this
        return copy(
            messages = messages.dropLast(1) +
                last.copy(
                    text = reply.limitTo(MAX_INPUT_LENGTH),
                    action = VTAiAction.NONE,
                ),
        )
    }

    fun save(): List<String> {
        val currentPreferences = preferences.sanitized()
        // The layout is a four-entry header followed by one triple per pair: user text, assistant
        // text and action name. One pair gives 7 strings.
        return listOf(
            SAVE_FORMAT,
            draft.limitTo(MAX_INPUT_LENGTH),
            currentPreferences.nickname,
            currentPreferences.tone,
        ) +
            messages.boundedMessages().chunked(2).flatMap { (user, assistant) ->
            listOf(user.text, assistant.text, assistant.action.name)
        }
    }

    companion object {
        private const val LEGACY_SAVE_FORMAT = "vt-ai-v1"
        private const val PREVIOUS_SAVE_FORMAT = "vt-ai-v2"
        private const val SAVE_FORMAT = "vt-ai-v3"
        const val MAX_MESSAGES = 20
        private const val MAX_TURNS = 10
        const val MAX_INPUT_LENGTH = 1000
        /**
         * Restore uses this as the assistant text for legacy entries, which stored no replies.
         */
        const val UNAVAILABLE_REPLY = "服务器无响应"

        fun restore(saved: List<String>): VTAiConversation {
            // A list with fewer than two entries, or an unknown tag, restores as an empty
            // conversation.
            if (saved.size < 2) return VTAiConversation()
            return when (saved.first()) {
                LEGACY_SAVE_FORMAT -> {
                    // Legacy entries after the draft are questions only. The last 10 non-blank
                    // ones each become a user message paired with UNAVAILABLE_REPLY.
                    val values = saved.drop(2)
                        .takeLast(MAX_TURNS)
                        .map { it.limitTo(MAX_INPUT_LENGTH).trim() }
                        .filter { it.isNotEmpty() }
                    VTAiConversation(
                        draft = saved[1].limitTo(MAX_INPUT_LENGTH),
                        messages = values.flatMap {
                            listOf(
                                VTAiMessage(VTAiRole.USER, it),
                                VTAiMessage(VTAiRole.ASSISTANT, UNAVAILABLE_REPLY),
                            )
                        },
                    )
                }

                // This layout has no preference fields, so its header is 2 entries and default
                // preferences are used.
                PREVIOUS_SAVE_FORMAT -> restoreCurrent(saved, 2, VTAiChatPreferences())
                SAVE_FORMAT -> {
                    // A v3 list shorter than its 4-entry header keeps only the draft.
                    if (saved.size < 4) {
                        VTAiConversation(
                            draft = saved[1].limitTo(MAX_INPUT_LENGTH),
                        )
                    } else {
                        restoreCurrent(
                            saved = saved,
                            headerSize = 4,
                            preferences = VTAiChatPreferences(saved[2], saved[3]).sanitized(),
                        )
                    }
                }

                else -> VTAiConversation()
            }
        }

        private fun restoreCurrent(
            saved: List<String>,
            headerSize: Int,
            preferences: VTAiChatPreferences,
        ): VTAiConversation {
            val draft = saved[1].limitTo(MAX_INPUT_LENGTH)
            // If the body does not split evenly into triples, the history is dropped but the draft
            // and preferences are kept.
            if ((saved.size - headerSize) % 3 != 0) {
                return VTAiConversation(draft = draft, preferences = preferences)
            }
            // Only the newest 10 triples are read. With a 4-entry header and 37 entries, start =
            // 37 − 30 = 7, so the triple at 4..6 is skipped.
            val start = (saved.size - MAX_TURNS * 3).coerceAtLeast(headerSize)
            val messages = buildList {
                saved.subList(start, saved.size).chunked(3).forEach { (user, assistant, actionName) ->
                    add(VTAiMessage(VTAiRole.USER, user))
                    add(
                        VTAiMessage(
                            VTAiRole.ASSISTANT,
                            assistant,
                            VTAiAction.entries.firstOrNull { it.name == actionName } ?: VTAiAction.NONE,
                        ),
                    )
                }
            }
            return VTAiConversation(draft = draft, messages = messages.boundedMessages(), preferences = preferences)
        }

        // Keeps only complete user/assistant pairs; only the newest pair may keep a pending start action.
        private fun List<VTAiMessage>.boundedMessages(): List<VTAiMessage> {
            // Pairing assumes the messages alternate. If takeLast starts on an assistant message,
            // the shifted pairs fail the role check and are dropped.
            val pairs = takeLast(MAX_MESSAGES).chunked(2)
            return pairs.flatMapIndexed { index, pair ->
                val user = pair.first()
                val assistant = pair.getOrNull(1)
                if (
                    user.role != VTAiRole.USER ||
                    assistant == null ||
                    assistant.role != VTAiRole.ASSISTANT ||
                    user.text.limitTo(MAX_INPUT_LENGTH).trim().isEmpty()
                ) {
                    return@flatMapIndexed emptyList()
                }
                // A restored or stale action survives only on the newest pair, and only when that
                // pair's user text is still a start request.
                val action = if (index == pairs.lastIndex && user.text.isStartRequest()) {
                    assistant.action
                } else {
                    VTAiAction.NONE
                }
                listOf(
                    VTAiMessage(VTAiRole.USER, user.text.limitTo(MAX_INPUT_LENGTH).trim()),
                    VTAiMessage(VTAiRole.ASSISTANT, assistant.text.limitTo(MAX_INPUT_LENGTH), action),
                )
            }
        }

        private fun startReply(
            hasConfig: Boolean,
            starting: Boolean,
            running: Boolean,
        ) = when {
            starting -> VTAiMessage(VTAiRole.ASSISTANT, "内核正在启动，请稍候。")
            running -> VTAiMessage(VTAiRole.ASSISTANT, "内核已在运行中。")
            !hasConfig -> VTAiMessage(
                VTAiRole.ASSISTANT,
                "你还没有选择配置，请先选择配置再启动内核。",
                VTAiAction.CHOOSE_CONFIG,
            )

            else -> VTAiMessage(VTAiRole.ASSISTANT, "确定要启动内核吗？", VTAiAction.CONFIRM_START)
        }

        private fun String.isStartRequest(): Boolean {
            // Overlong input is rejected before the regex runs.
            if (length > MAX_INPUT_LENGTH) return false
            val normalized = trim()
                .filterNot { it == ' ' || it == '\t' || it == '\u3000' }
            return START_REQUEST.matches(normalized)
        }

        private fun String.limitTo(maximumLength: Int): String {
            if (length <= maximumLength) return this
            // When the cut would split a surrogate pair, it moves back one. With a limit of 1000
            // and an emoji at indices 999–1000, the result has 999 characters.
            val end = if (maximumLength > 0 &&
                Character.isHighSurrogate(this[maximumLength - 1]) &&
                Character.isLowSurrogate(this[maximumLength])
            ) {
                maximumLength - 1
            } else {
                maximumLength
            }
            return substring(0, end)
        }

        /**
         * matches requires the whole normalized text to fit: an optional greeting and request
         * phrasing, then a start verb with 内核 in either order or a bare 启动, then optional
         * particles, thanks and trailing punctuation. Case is ignored so vt also matches.
         */
        private val START_REQUEST = (
            "(?:(?:你好|您好|(?:VT)?助手)[,，:：]?)?" +
                "(?:现在)?" +
                "(?:我(?:现在)?(?:想要|想|要|希望)(?:你|让你)?)?" +
                "(?:(?:请|麻烦)(?:你)?|能不能|能否|能|可以)?(?:帮我|给我|替我)?(?:现在)?" +
                "(?:(?:把|将)(?:VT)?内核(?:启动|开启|打开|运行|开)(?:一下|下)?" +
                "|(?:启动|开启|打开|运行|开)(?:一下|下)?(?:VT)?内核(?:一下|下)?" +
                "|启动(?:一下|下)?)" +
                "(?:吧|呀|啊|了|吗|[,，]?(?:可以吗|好吗|行吗))?" +
                "(?:[,，]?(?:谢谢|感谢))?[!！。.?？]*"
            ).toRegex(RegexOption.IGNORE_CASE)
    }
}
