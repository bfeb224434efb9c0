/*
 * Bundles a question with its chat history and settings, derives past user questions and the last
 * assistant reply, and picks replies that avoid recent repeats.
 */
package com.vt.launcher.ui

data class VTAiLocalContext(
    val question: String,
    val messages: List<VTAiMessage>,
    val nickname: String = "",
    val tone: String = "natural",
    val hasConfig: Boolean = false,
    val starting: Boolean = false,
    val running: Boolean = false
) {
    /**
     * Newest first, because the list is reversed before filtering.
     */
    val recentQuestions: List<String>
        get() = messages.asReversed()
            .filter { it.role == VTAiRole.USER }
            .map { it.text }

    /**
     * Empty when no assistant message exists.
     */
    val lastReply: String
        get() = messages.lastOrNull { it.role == VTAiRole.ASSISTANT }?.text.orEmpty()

    // Picks among the least recently used replies, rotating deterministically by question and history size.
    fun choose(vararg replies: String): String {
        val candidates = replies.filter { it.isNotBlank() }.distinct()
        if (candidates.isEmpty()) return ""
        val assistantTexts = messages
            .filter { it.role == VTAiRole.ASSISTANT }
            .map { it.text }
        // Returns -1 when no assistant text contains the reply, so replies that were never used
        // rank as oldest.
        fun markerIndex(reply: String): Int =
            assistantTexts.indexOfLast { prior -> prior.contains(reply) }

        val oldest = candidates.minOf(::markerIndex)
        val rotation = candidates.filter { markerIndex(it) == oldest }
        // Example: with two tied candidates, key 10 gives index 0. floorMod keeps negative hash
        // keys in range.
        val key = question.hashCode().toLong() + messages.size.toLong() * 31L
        return rotation[Math.floorMod(key, rotation.size.toLong()).toInt()]
    }
}
