package com.vt.launcher.ui

// 自瞄页的功能条目：项目里还没有收录，自瞄、追踪的参数问题由 VTAiParameterHelp 回答。
fun aimFeatureHelp(): List<VTAiFeatureHelp> = emptyList()
