/*
 * Recognizes questions about what the assistant can do by normalizing the text and testing it
 * against fixed labels and regex patterns, then answers any match with one fixed introduction.
 */
package com.vt.launcher.ui

/**
 * VT 助手的功能清单：识别“你能做什么 / 功能有哪些 / 帮助菜单”这类提问，
 * 并用固定的一句话介绍回复。
 */
object VTAiCapabilities {

    const val INTRODUCTION: String =
        "我可以介绍 VT 项目功能，说明各项功能的用途、参数怎么调，以及配置怎么用。\n" +
            "比如：人物射线有什么用、追踪范围是什么意思、自定义物资怎么配置中文、默认配置路径在哪。"

    private val requests: List<Regex> = listOf(
        Regex("(?:你|您|vt助手|助手|这个助手)?(?:到底|究竟|主要)?(?:都)?(?:会|能|能够|可以|支持)(?:帮我|为我)?(?:做|干|介绍|讲解)?(?:些)?(?:什么|哪些|啥)(?:功能|事情|事|内容)?"),
        Regex("(?:你|您|vt助手|助手|这个助手)?(?:到底|主要)?(?:都)?(?:能|可以)(?:帮我|为我)?(?:干嘛|干啥|干什么)"),
        Regex("(?:你|您|vt助手|助手|这个助手)(?:到底|主要)?(?:有什么用|有啥用|是干什么的)"),
        Regex("(?:你|您|vt助手|助手|这个助手|(?:vt)?(?:项目|内核|应用|软件|app))?(?:都)?(?:有|支持)(?:哪些|什么|啥)(?:功能|能力|本事)"),
        Regex("(?:你|您|vt助手|助手|这个助手)(?:的)?(?:功能|能力|用途|作用)(?:有哪些|是什么|是啥|有什么|是什么样的)"),
        // “介绍一下 VT 项目功能 / 说说助手的能力”这类带动词的说法。
        Regex("(?:介绍|介绍一下|介绍下|讲讲|说说)(?:你|vt助手|助手|这个助手|(?:vt)?项目)(?:的)?(?:功能|能力|作用)"),
    )

    private val labels: Set<String> = setOf("帮助", "菜单", "功能列表", "全部功能", "所有功能", "功能介绍", "功能说明", "你能做啥")

    /** 用户是在问“你能做什么 / 功能有哪些 / 帮助菜单”这类能力清单。 */
    fun isRequest(text: String): Boolean {
        // Any quote mark rejects the text outright, so quoted phrases never count as a request.
        if (text.any { it in "\"“”‘’「」『』`" }) return false
        // Lowercasing and dropping spaces and punctuation lets "VT 助手？" match the "vt助手" patterns.
        val compact = text.lowercase().filter { it.isLetterOrDigit() }
        // The anchor removes only one leading prefix, e.g. "请问你能做什么" becomes "你能做什么".
        val stripped = Regex("^(?:请问|请|那么|那|帮我|给我)").replace(compact, "")
        val trimmed = stripped.trimEnd { it in "呢啊呀吗嘛" }
        // Both the untrimmed and trimmed forms are tried, and matches() must cover the whole
        // string, so any extra words make the check fail.
        return listOf(stripped, trimmed).any { part ->
            part in labels || requests.any { it.matches(part) }
        }
    }

    /** 能力/帮助请求的一句话回复；不是能力请求返回 null。 */
    fun replyTo(text: String): String? = if (isRequest(text)) INTRODUCTION else null
}
