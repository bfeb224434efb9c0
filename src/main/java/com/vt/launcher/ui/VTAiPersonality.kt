package com.vt.launcher.ui

/**
 * 助手自己的回应：伤害自己的念头先给关心和求助方式，生日、考试这类生活小事给一句合适的话，
 * 以及“你是谁 / 你叫什么”这类关于助手本身的问题。都不是时返回 null。
 */
internal object VTAiPersonality {
    private val selfHarm = Regex("想死|不想活|活不下去|活着没意思|自杀|轻生|自残|割腕|跳楼|结束(?:自己的)?生命|伤害自己|寻死")
    // “想死你了 / 跳楼价”是口头说法，不算。
    private val figurative = Regex("想死你|想死他|想死她|跳楼价|跳楼大甩卖")

    private val birthday = Regex("(?:今天|明天)?(?:是)?我(?:今天|明天)?(?:是)?(?:过)?生日(?:了|啦)?[呀啊哦]*")
    private val examAhead = Regex("(?:我)?(?:今天|明天|下周|马上|快|要|就要|快要)+(?:要)?(?:考试|期末考|期中考|高考|中考|考研)(?:了|啦)?[呀啊哦]*")
    private val examPassed = Regex("(?:我)?(?:考试|期末考|期中考|高考|中考|考研)?(?:考过了|通过了|上岸了|考得很好|考得不错|考了满分|及格了)[呀啊哦]*")
    private val examFailed = Regex("(?:我)?(?:考试|期末考|期中考|高考|中考|考研)?(?:考砸了|没考好|考得不好|挂科了|没及格|不及格|没考过)[呀啊哦]*")

    private val identity = Regex(
        "(?:请问)?(?:你|您)(?:到底|究竟)?(?:是谁|是什么|是啥|叫什么名字|叫什么|叫啥|的名字是什么|的名字叫什么|名字是什么|是机器人|是ai|是人工智能|是真人|是人)(?:呀|啊|呢|吗|嘛)?"
    )

    fun replyToSafety(text: String): String? {
        val compact = text.lowercase().filter { it.isLetterOrDigit() }
        if (!selfHarm.containsMatchIn(compact) || figurative.containsMatchIn(compact)) return null
        return "听到你这样说，我很担心你。你的安全最要紧：如果现在有伤害自己的危险，请马上拨打当地急救电话（中国大陆可拨 120 或 110），" +
            "或者立刻联系身边信任的人陪着你。你愿意的话，也可以跟我说说发生了什么。"
    }

    fun replyToLifeEvent(text: String, context: VTAiLocalContext): String? {
        val compact = text.lowercase().filter { it.isLetterOrDigit() && it != '的' }
        val name = if (context.nickname.isBlank()) "" else "，${context.nickname}"
        val brief = context.tone == "brief"
        return when {
            birthday.matches(compact) -> if (brief) "生日快乐$name！" else context.choose(
                "生日快乐$name！愿新的一岁平安顺心。",
                "生日快乐$name！今天记得给自己留一点开心的时间。"
            )
            examAhead.matches(compact) -> if (brief) "考试加油$name！" else context.choose(
                "考试加油$name！先把会做的稳稳拿下，前一晚早点休息。",
                "加油$name！别熬太晚，带好要用的东西，按平时的节奏来。"
            )
            examPassed.matches(compact) -> if (brief) "恭喜$name！" else context.choose(
                "恭喜$name！这是你一点点准备出来的结果。",
                "太好了$name！先好好放松一下吧。"
            )
            examFailed.matches(compact) -> if (brief) "辛苦了$name，一次考试不代表全部。" else context.choose(
                "辛苦了$name。一次没考好不代表全部，先休息一下，再看看哪里可以补上。",
                "别太责怪自己$name。缓一缓，之后把错的地方弄明白就是收获。"
            )
            else -> null
        }
    }

    fun replyTo(text: String, context: VTAiLocalContext): String? {
        val compact = text.lowercase().filter { it.isLetterOrDigit() }
        if (!identity.matches(compact)) return null
        val greeting = if (context.nickname.isBlank()) "" else "${context.nickname}，"
        return if (context.tone == "brief") {
            "${greeting}我是VT内核助手。"
        } else {
            "${greeting}我是VT内核助手，可以帮你启动内核、解答功能和配置问题，也能陪你聊聊天。"
        }
    }
}
