/*
 * Immutable record pairing an availability flag with a version name and download URL.
 */
package com.vt.launcher.t3

data class T3Update(
    val available: Boolean,
    val versionName: String,
    val downloadUrl: String,
)
