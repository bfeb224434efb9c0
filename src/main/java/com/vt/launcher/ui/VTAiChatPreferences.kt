package com.vt.launcher.ui

/**
 * Chat preferences: the nickname the player is addressed by and the reply tone.
 */
data class VTAiChatPreferences(
    val nickname: String = "",
    val tone: String = "natural",
) {
    /**
     * An invalid nickname becomes empty rather than shortened, and an unknown tone falls back to
     * "natural".
     */
    internal fun sanitized(): VTAiChatPreferences {
        return copy(nickname = nickname.takeIf(::validNickname).orEmpty(), tone = tone.takeIf { it in TONES } ?: "natural")
    }

    companion object {
        internal val TONES = setOf("natural", "brief", "warm", "playful")

        /**
         * Length counts UTF-16 units, so an empty value is rejected.
         */
        internal fun validNickname(value: String): Boolean =
            value.length in 1..16 && value.all { it.isLetterOrDigit() || it in "_-·" } &&
                !VTAiTopicFilter.containsTopic(value)
    }
}
