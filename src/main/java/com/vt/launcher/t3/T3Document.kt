/*
 * Turns a JSON text into an announcement and update record. Missing or non-string fields become
 * empty strings instead of failing. A changelog is built only when a positive code, a name and log
 * lines are all present. URLs are kept only when T3Policy accepts them as web URLs.
 */
package com.vt.launcher.t3

import org.json.JSONObject

data class T3Document(
    val content: String,
    val popupContent: String,
    val popupActionText: String,
    val popupActionUrl: String,
    val versionCode: Long,
    val versionName: String,
    val downloadUrl: String,
    val latestLog: T3Changelog?,
) {
    companion object {
        fun parse(text: String): T3Document {
            // Strips a leading byte-order mark before parsing; malformed JSON still throws
            // JSONException.
            val json = JSONObject(text.removePrefix("\uFEFF"))
            // A non-string value, such as the number 5, gives an empty string rather than its
            // text.
            fun value(key: String): String = (json.opt(key) as? String).orEmpty().trim()
            val content = value("content")
            // Keep only non-blank string entries, trimmed
            val logs = buildList {
                val array = json.optJSONArray("logs")
                if (array != null) {
                    for (index in 0 until array.length()) {
                        (array.opt(index) as? String)?.trim()?.takeIf { it.isNotEmpty() }?.let { add(it) }
                    }
                }
            }
            // Only integral JSON numbers count: 42 gives 42, while 42.0, -3, 0 or the string "42"
            // all give 0.
            val code = (json.opt("appVersionCode") as? Number)?.toString()?.toLongOrNull()?.takeIf { it > 0 } ?: 0L
            val versionName = value("appVersion")
            // Any missing part leaves latestLog null, so callers never see a half-filled
            // changelog.
            val latest = if (code > 0 && versionName.isNotEmpty() && logs.isNotEmpty()) {
                T3Changelog(code, versionName, logs)
            } else {
                null
            }
            // A URL that is not http(s), has no host or carries user info becomes empty.
            val popupUrl = value("popupActionUrl").takeIf(T3Policy::isWebUrl).orEmpty()
            // A blank popupContent falls back to content, and a blank action label falls back to a
            // fixed default.
            return T3Document(
                content = content,
                popupContent = value("popupContent").ifEmpty { content },
                popupActionText = value("popupActionText").ifEmpty { "打开链接" },
                popupActionUrl = popupUrl,
                versionCode = code,
                versionName = versionName,
                downloadUrl = value("downloadUrl").takeIf(T3Policy::isWebUrl).orEmpty(),
                latestLog = latest,
            )
        }
    }
}
