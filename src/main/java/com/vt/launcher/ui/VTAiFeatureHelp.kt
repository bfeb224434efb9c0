/*
 * Holds one help entry; its aliases, setting, symptoms and short name default to empty.
 */
package com.vt.launcher.ui

data class VTAiFeatureHelp(
    val name: String,
    val category: String,
    val description: String,
    val aliases: List<String> = emptyList(),
    val setting: String = "",
    val symptoms: List<String> = emptyList(),
    val shortName: String = ""
)
