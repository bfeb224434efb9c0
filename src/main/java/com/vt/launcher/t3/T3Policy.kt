/*
 * Holds the rules for version strings, the update gate, changelog and update checks, and web URL
 * acceptance. Gate decisions fall to UPDATE_REQUIRED on any failure except cancellation.
 */
package com.vt.launcher.t3

import java.net.URI
import java.util.concurrent.CancellationException

object T3Policy {
    /**
     * Matches two to four dot-separated groups of 1 to 9 digits: 1.2.3 matches, but 1 and
     * 1.2.3.4.5 do not.
     */
    private val versionPattern = Regex("[0-9]{1,9}(?:\\.[0-9]{1,9}){1,3}")

    fun validVersion(version: String): Boolean = versionPattern.matches(version)

    fun variableName(version: String): String {
        // For example, 1.2.3 becomes version_1_2_3; an invalid version throws
        // IllegalArgumentException.
        require(validVersion(version)) { "软件版本号格式错误" }
        return "version_" + version.replace('.', '_')
    }

    /**
     * Only the exact string "1" allows; null, " 1" or "true" all require an update.
     */
    fun gate(value: String?): T3Gate = if (value == "1") T3Gate.ALLOWED else T3Gate.UPDATE_REQUIRED

    fun verify(readValue: () -> String): T3Gate = try {
        gate(readValue())
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (error: Exception) {
        T3Gate.UPDATE_REQUIRED
    }

    fun newerChangelog(entry: T3Changelog?, installedCode: Long): T3Changelog? =
        entry?.takeIf { it.versionCode > installedCode }

    /**
     * Available only when the document code is strictly greater and both a name and a download URL
     * are present; equal codes give no update.
     */
    fun update(document: T3Document, installedCode: Long): T3Update = T3Update(
        available = document.versionCode > installedCode &&
            document.versionName.isNotEmpty() &&
            document.downloadUrl.isNotEmpty(),
        versionName = document.versionName,
        downloadUrl = document.downloadUrl,
    )

    /**
     * URI parse errors are caught and give false.
     */
    fun isWebUrl(value: String): Boolean = runCatching {
        val uri = URI(value)
        val host = uri.host
        (uri.scheme == "https" || uri.scheme == "http") &&
            !host.isNullOrEmpty() &&
            uri.rawUserInfo == null
    }.getOrDefault(false)
}
