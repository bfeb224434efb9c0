package com.vt.launcher.ui

/**
 * 关于 VT 项目本身的提问：“VT 是什么 / 这个软件是干什么的 / 新手从哪开始”。
 * 回答只用项目已经写明的内容（助手介绍、启动教程）；其他提问返回 null。
 */
internal object VTAiProjectGuide {
    private const val LEAD = "(?:(?:你好|请问|请|那么|那|我想问|我想知道|想知道|告诉我|介绍一下|介绍下|说说|讲讲)){0,3}"
    private const val SUBJECT = "(?:vt|这个|本)(?:项目|应用|软件|app|启动器)|vt|vt启动器"
    private val whatQuestion = Regex(
        "$LEAD(?:$SUBJECT)(?:到底|究竟)?(?:是什么|是啥|是干什么|是干嘛|是做什么|干什么用|有什么用|怎么样)?[呢啊呀吗吧]*"
    )
    private val startQuestion = Regex(
        "$LEAD(?:我是新手|新手|第一次用|刚开始用|刚下载)?(?:$SUBJECT)?" +
            "(?:(?:应该|该|要)?从哪(?:里|儿)?开始|怎么入门|如何入门|怎么上手|如何上手|先做什么|第一步(?:做什么|是什么|干什么)?)[呢啊呀吗吧]*"
    )

    fun replyTo(text: String, context: VTAiLocalContext): String? {
        if (text.any { it in "\"“”‘’「」『』`" }) return null
        val question = text.lowercase().filter { it.isLetterOrDigit() && it != '的' }
        if (question.isEmpty()) return null
        if (startQuestion.matches(question)) {
            return "先从启动内核开始：\n" + (VTAiLauncherHelp.replyTo("怎么启动内核", context) ?: return null)
        }
        if (whatQuestion.matches(question)) {
            return "VT 是 VT 内核的启动器：在主页选好启动配置、完成 Root 检测后启动内核，在「内核终端」查看输出。\n" +
                VTAiCapabilities.INTRODUCTION
        }
        return null
    }
}
