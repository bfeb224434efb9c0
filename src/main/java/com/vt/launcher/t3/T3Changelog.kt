/*
 * Holds one release's version code, version name and change-log lines.
 */
package com.vt.launcher.t3

data class T3Changelog(
    val versionCode: Long,
    val versionName: String,
    val logs: List<String>,
)
