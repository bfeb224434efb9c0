/*
 * Matches a user's chat message against fixed request patterns and returns a canned local reply,
 * or null when nothing matches. The reply types are date and time, jokes, stories, riddles and
 * teasers, encouragement, compliments, short creative lines, light either-or picks and
 * conversation openers. replyTo tests the categories in a fixed order, and the first match wins.
 * Follow-ups such as "another", hints, reveals and guesses have no state of their own. They are
 * worked out from context.lastReply, whose leading heading string shows which generator or puzzle
 * produced it. So every generated reply must keep its heading at the very start.
 */
package com.vt.launcher.ui

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object VTAiActivities {
    /**
     * Date and time come first, then explicit requests, then follow-ups to a pending puzzle, and
     * last the generic "another" request. Moving a follow-up check above an explicit request would
     * let a fresh request be read as an answer to the old puzzle.
     */
    fun replyTo(text: String, context: VTAiLocalContext): String? {
        // Input made only of punctuation or spaces, such as "？！", compacts to nothing and gets
        // null.
        val compacted = compact(text)
        if (compacted.isEmpty()) return null
        // bare is compacted with this pattern's matches removed. The category matchers test bare,
        // while the puzzle answer check below uses compacted.
        val bare = compacted.replace(Regex(""), "")

        dateTime(bare)?.let { return it }
        if (requestsJoke(bare)) return joke(context)
        if (requestsStory(bare)) return story(context)
        // The teaser request is checked before the riddle request. Apart from the target text, the
        // two calls differ only in the teaser flag passed on.
        if (requestsPuzzle(bare, "")) return newPuzzle(context, teaser = true)
        if (requestsPuzzle(bare, "")) return newPuzzle(context, teaser = false)
        if (bare in setOf("", "", "")) return newPuzzle(context, teaser = false)
        // The regex accepts an optional polite opener and "给我/帮我" before the request, so
        // "请给我鼓励我一下" matches, while the set adds exact phrases the regex does not cover.
        if ("^(?:请|可以|能不能|你能不能|你能)?(?:给我|帮我)?(?:鼓励我(?:一下)?|鼓励一句|给点鼓励|来句鼓励|说句鼓励的话)$".toRegex().matches(bare) ||
            bare in setOf("", "", "", "", "")
        ) return encouragement(context)
        if ("^(?:请|可以|能不能|你能不能|你能)?(?:夸夸|夸夸我|夸我(?:一下|一句)?|给我一句夸夸|来句夸夸)$".toRegex().matches(bare)) {
            return compliment(context)
        }
        // Creative requests are tried before choice, so a request for a line or signature is never
        // split into options.
        creativeKind(bare)?.let { return creative(it, context) }
        // choice also gets the raw text, because compact drops the slashes, pipes and spaces that
        // the option splitter relies on.
        choice(text, bare, context)?.let { return it }

        if (bare in setOf("", "", "", "", "", "", "", "")) {
            return context.choose(
                "今天有没有一件很小、但让你心情不错的事？",
                "如果现在能空出半小时，你最想拿来做什么？",
                "最近有没有一首歌，你听完还想再听一遍？",
                "想聊点轻松的：你更喜欢雨天宅着，还是晴天出去走走？",
                "有没有一个一直想试、但还没开始的小爱好？",
                "来想象一下：如果给 VT 助手安排一份下班后的爱好，你会选什么？"
            )
        }

        // Puzzle.reply always writes heading and then question, so a previous reply that starts
        // with a puzzle's heading and contains its question marks that puzzle as the one on
        // screen.
        val pendingPuzzle = STANDING_PUZZLES.firstOrNull { puzzle ->
            context.lastReply.startsWith(puzzle.heading) && context.lastReply.contains(puzzle.question)
        }
        if (pendingPuzzle != null) {
            // The current puzzle is passed as previous, so the next one shown is a different
            // puzzle of the same kind.
            if (bare in ANOTHER) return newPuzzle(context, pendingPuzzle.teaser, pendingPuzzle)
            // Once a reveal or correct answer has been shown, hints, reveals and guesses are no
            // longer handled. That reply still starts with the heading and question, so the puzzle
            // stays pending and "another" keeps working.
            val revealed = context.lastReply.contains(REVEALED) || context.lastReply.contains(CORRECT)
            if (bare in REVEAL && !revealed) {
                return pendingPuzzle.reply("$REVEALED${pendingPuzzle.explanation}\n想继续可以说“再来一题”。")
            }
            if (bare in HINT && !revealed) {
                return pendingPuzzle.reply("${pendingPuzzle.hint}\n可以继续猜，或说“揭晓”。")
            }
            if (!revealed) {
                // Answers go through compact too, so both sides are normalised the same way. For
                // example, "我猜是一把梳子吧" compacts, then loses "我猜是", "一把" and "吧", leaving "梳子".
                val candidate = answerCandidate(compacted)
                val preset = pendingPuzzle.answers.any { compact(it) == candidate }
                if (preset) {
                    return pendingPuzzle.reply("$CORRECT${pendingPuzzle.explanation}\n想继续可以说“再来一题”。")
                }
                val excluded = listOf("", "", "", "", "", "", "").any(compacted::contains)
                // A wrong answer only gets a "not the preset answer" reply when it opens with a
                // guess phrase, leaves a candidate of 1 to 40 characters and contains none of the
                // excluded markers. A bare wrong word falls through and may end in null.
                if (GUESS_PREFIX.containsMatchIn(compacted) && candidate.isNotEmpty() && candidate.length <= 40 && !excluded) {
                    return pendingPuzzle.reply("这不是这题预设的答案；如果你有别的解法，也可以说说。\n提示：${pendingPuzzle.hint}")
                }
            }
        }

        // The previous reply's heading picks which generator to repeat. A reply without a known
        // heading gives null here.
        if (bare in ANOTHER) {
            when {
                context.lastReply.startsWith(JOKE) -> return joke(context)
                context.lastReply.startsWith(STORY) -> return story(context)
                context.lastReply.startsWith(ENCOURAGEMENT) -> return encouragement(context)
                context.lastReply.startsWith(COMPLIMENT) -> return compliment(context)
                context.lastReply.startsWith(SHORT_LINE) -> return creative(SHORT_LINE, context)
                context.lastReply.startsWith(SIGNATURE) -> return creative(SIGNATURE, context)
                context.lastReply.startsWith(TEASER) -> return creative(TEASER, context)
                context.lastReply.startsWith(VT_COPY) -> return creative(VT_COPY, context)
            }
        }
        return null
    }

    private fun compact(text: String): String =
        text.lowercase().filter { it.isLetterOrDigit() }

    /**
     * A leading mood phrase is stripped first, so "我今天心情不好讲个笑话" becomes "讲个笑话" and then matches
     * the request regex.
     */
    private fun requestsJoke(bare: String): Boolean {
        val mood = bare.replace(Regex("^(?:我)?(?:今天)?(?:心情(?:有点|很)?(?:不好|差|低落)|有点难过|不开心|难过|无聊|好无聊|有点无聊)(?:了)?"), "")
        return mood in setOf("", "", "", "", "", "") ||
            "^(?:请|可以|能不能|你能不能|你能)?(?:给我|帮我)?(?:讲|说|来|再讲|再说|想听|我想听|我想听你讲)(?:一个|个|一则|则|一段|段)?(?:小笑话|冷笑话|笑话|段子)(?:听听)?$".toRegex().matches(mood)
    }

    /**
     * target is placed straight into the pattern, so any regex syntax in it takes effect. For a
     * target T, both "T" and "请给我出一道T" are accepted.
     */
    private fun requestsPuzzle(bare: String, target: String): Boolean =
        bare == target || "^(?:请|可以|能不能|你能不能|你能)?(?:给我|帮我)?(?:出|来|讲|说|猜|玩|玩个|来玩|再来)(?:一个|个|一道|道|一题|题)?$target$".toRegex().matches(bare)

    private fun requestsStory(bare: String): Boolean =
        bare in setOf("", "", "", "", "", "", "") ||
            "^(?:请|可以|能不能|你能不能|你能)?(?:给我|帮我)?(?:讲|说|来|再讲|再说|想听|我想听|我想听你讲)(?:一个|个|一则|则|一段|段)?(?:小故事|短故事|睡前故事|故事)(?:听听)?$".toRegex().matches(bare)

    /**
     * The filter keeps puzzles of the asked kind other than previous. Data-class equality compares
     * every field, and the survivors are spread as varargs into context.choose.
     */
    private fun newPuzzle(
        context: VTAiLocalContext,
        teaser: Boolean,
        previous: Puzzle? = null
    ): String =
        context.choose(
            *STANDING_PUZZLES
                .filter { puzzle -> puzzle.teaser == teaser && puzzle != previous }
                .map { it.reply("可以直接回答，也可以说“我猜是……”；需要帮助就说“提示”或“揭晓”。") }
                .toTypedArray()
        )

    /**
     * Each step strips only one anchored piece. For example, "答案是一只猫吗" loses "答案是", then "一只",
     * then "吗".
     */
    private fun answerCandidate(text: String): String =
        text.replace(GUESS_PREFIX, "")
            .replace(Regex("^(?:一个|一只|一把|一支)"), "")
            .replace(Regex("(?:对不对|对吗|吗|吧|呢|呀|啊|啦)$"), "")

    private fun joke(context: VTAiLocalContext): String =
        context.choose(
            "来个小笑话：\nVT 助手报名跑步。裁判喊“准备启动”，它举手问：先选配置吗？",
            "来个小笑话：\n我给待办清单改名叫“已完成”。它高兴了一秒，又提醒我：名字可以改，事情还是得做。",
            "来个小笑话：\n键盘说自己最会劝架。问它诀窍，它说：争执之间，先留一个空格。",
            "来个小笑话：\n程序员向盆栽请教放松秘诀。盆栽说：少开几个窗口，多开一会儿窗。",
            "来个小笑话：\n我给闹钟设置了“温柔叫醒”。第二天它问：你醒了吗？没醒的话，我晚点再问。",
            "来个小笑话：\n充电器向手机请假。手机说：我支持你休息，就是支持不了太久。",
            "来个小笑话：\nVT 助手想学做饭，先列了十页步骤。锅等不及了：先别写说明书，开火呀。",
            "来个小笑话：\n日历向我推荐今日计划：先翻篇。我问还有呢，它说：明天再翻一篇。"
        )

    private fun story(context: VTAiLocalContext): String =
        context.choose(
            "讲个小故事：\n小镇的钟慢了一分钟，修钟师傅正要调好，忽然看见每天追公交的孩子从容上了车。他笑着修好了钟，又在车站添了一张长椅。从此孩子提前出门，坐着听一分钟鸟鸣，再慢慢上车。",
            "讲个小故事：\n小兔折了一只纸船，想把夕阳送给住在山后的朋友。船漂到桥边，夕阳却落下了。它有些失望，朋友却提着灯来了：“我没收到夕阳，但沿着你放船的小河，找到你啦。”它们把灯放在岸边，看水面多出一颗星。",
            "讲个小故事：\n有颗小星星总怕自己不够亮，每晚都拼命闪烁。一天，它看见窗边的孩子指着它说：“那里有一粒小小的糖。”星星停下来，轻轻亮着。那晚，它没有照亮整片天空，却陪一个孩子安心睡着了。",
            "讲个小故事：\n松鼠准备过冬时，总留着一只空篮子。朋友问它为什么不装满，它说：“留给还没想到的好事。”第一场雪后，邻居送来一条小围巾。松鼠把围巾放进篮子，发现空着的地方，也能收下一份温暖。",
            "讲个小故事：\n小机器人在修理铺捡到几颗形状奇怪的零件，怎么也拼不成机器。它试着用细线把它们串起来，挂到窗边。风一吹，零件唱起清脆的歌。老板没有问它做出了什么，只把窗户又打开了一点。",
            "讲个小故事：\n山脚有一块写着“快到了”的路牌，蜗牛每天经过都觉得还很远。后来它在旁边画了一朵花，每走一段再画一朵。等它终于爬到山顶，回头一看，原来自己已经给整条小路种下了一串春天。"
        )

    /**
     * The nickname is cut to 24 characters before being placed in front of each line, and a blank
     * nickname is handled separately. The fifth candidate switches wording when the tone is
     * "playful".
     */
    private fun encouragement(context: VTAiLocalContext): String {
        val name = context.nickname.take(24).let { if (it.isBlank()) "" else "$it" }
        return context.choose(
            "${name}不用一下子做好全部，先完成眼前的一小步。",
            "${name}慢一点不等于停下，累了也可以先歇一会儿。",
            "${name}今天暂时没做到的，不必变成对自己的否定。",
            "${name}先给自己留一点余地，再给下一步留一点勇气。",
            if (context.tone == "playful") "${name}今天不用满血通关，先把一件小事点亮就好。"
            else "${name}不用等状态完美才开始，小小的行动也算数。"
        )
    }

    private fun compliment(context: VTAiLocalContext): String =
        context.choose(
            "给你一句夸夸：\n愿意给自己争取一句肯定，也是认真照顾自己的方式。",
            "给你一句夸夸：\n你不必变成别人的标准答案，自己的节奏也值得被尊重。",
            "给你一句夸夸：\n你不需要每次都表现完美，才值得得到善意和认可。",
            "给你一句夸夸：\n这份夸夸不用拿成绩来换：今天也请对自己好一点。"
        )

    /**
     * Equality across all five fields is what newPuzzle relies on to leave out the previous
     * puzzle.
     */
    private data class Puzzle(
        val question: String,
        val answers: List<String>,
        val explanation: String,
        val hint: String,
        val teaser: Boolean = false
    ) {
        // The heading depends only on teaser, and the pending-puzzle check uses it as a prefix of
        // lastReply.
        val heading: String
            get() = if (teaser) TEASER else RIDDLE

        fun reply(ending: String): String = "$heading\n$question\n$ending"
    }

    /**
     * The checks run in the order signature, teaser, short line, then VT copy. Each needs an
     * explicit request or an exact keyword phrase, plus topic words. The short-line check instead
     * requires that none of its listed words appear. The returned heading is both the kind key for
     * creative and the prefix that later "another" requests look for.
     */
    private fun creativeKind(bare: String): String? {
        val explicitRequest = "^(?:请|可以|能不能|你能不能|你能)?(?:给我|帮我)?(?:写|来|想|生成|起|拟)(?:一个|个|一句|句|一段|段|一条|条)?".toRegex().containsMatchIn(bare) ||
            "".toRegex().containsMatchIn(bare)
        if ((explicitRequest || bare in setOf("", "", "")) && bare.contains("") &&
            listOf("", "", "").any(bare::contains)
        ) return SIGNATURE
        if ((explicitRequest || bare in setOf("", "")) && bare.contains("") &&
            listOf("", "").any(bare::contains)
        ) return TEASER
        if ((explicitRequest || bare in setOf("", "")) && bare.contains("") &&
            listOf("", "", "", "", "", "").none(bare::contains)
        ) return SHORT_LINE
        if ((explicitRequest || bare == "") && bare.contains("")) return VT_COPY
        return null
    }

    /**
     * Any kind not handled by the first three branches gets the short-line list.
     */
    private fun creative(kind: String, context: VTAiLocalContext): String = when (kind) {
        VT_COPY -> context.choose(
            "VT 文案：\n每一次启动，都从清楚的选择开始。",
            "",
            "",
            ""
        )
        TEASER -> ""
        SIGNATURE -> context.choose(
            "短签名：\n慢慢来，也在向前。",
            "短签名：\n心有热爱，日有微光。",
            "短签名：\n不赶所有路，只走自己的路。",
            "短签名：\n留一份认真，也留一份自在。",
            "短签名：\n今天的小步，也算数。"
        )
        else -> context.choose(
            "短句：\n把今天过好，不必一口气抵达远方。",
            "短句：\n风有方向，你有自己的节奏。",
            "短句：\n给生活留点空白，好让新的惊喜落脚。",
            ""
        )
    }

    /**
     * The two exact-phrase sets choose between two format patterns. A new SimpleDateFormat is made
     * on each call because that class is not thread-safe. It uses the device's default zone, and
     * the zoned form adds an id such as "Asia/Shanghai".
     */
    private fun dateTime(bare: String): String? {
        val withZone = bare in setOf("", "", "", "", "", "", "", "", "")
        val withoutZone = bare in setOf(
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
        )
        if (!withZone && !withoutZone) return null
        val zone = TimeZone.getDefault()
        val now = Date()
        val format = SimpleDateFormat(if (withZone) "" else "", Locale.SIMPLIFIED_CHINESE)
        format.timeZone = zone
        if (withZone) {
            return "${format.format(now)}（设备时区：${zone.id}"
        }
        return "${format.format(now)}（按设备当前时区）。"
    }

    /**
     * Anchored at the start. It is used both to detect that a message is a guess and to strip that
     * wording off the candidate.
     */
    private val GUESS_PREFIX =
        "^(?:我猜(?:答案)?(?:是)?|我觉得(?:是)?|答案(?:应该)?是|答|是不是)".toRegex()

    /**
     * These headings start the generated replies, and replyTo uses startsWith on them to route
     * follow-ups, so changing one changes which earlier replies are recognised.
     */
    private const val ENCOURAGEMENT = ""
    private const val COMPLIMENT = "给你一句夸夸："
    private const val SHORT_LINE = ""

    private const val SIGNATURE = ""
    private const val TEASER = ""
    private const val VT_COPY = ""
    private const val VT_INTRO = ""

    private const val REVEALED = ""
    private const val CORRECT = "答对这题的预设答案啦："
    private const val RIDDLE = ""

    private const val JOKE = "来个小笑话："
    private const val STORY = "讲个小故事："

    /**
     * Compared with bare by exact membership, so extra words around a phrase stop it from
     * matching.
     */
    private val ANOTHER = setOf(
        "", "", "", "", "", "",
        "", "", "", "",
        "", "",
        "", "",
        "", ""
    )
    private val REVEAL = setOf("", "", "", "", "", "", "", "", "", "", "", "")
    private val HINT = setOf("", "", "", "", "", "", "", "", "", "", "", "")

    /**
     * The message counts as a choice when it names alternatives or uses a picking verb. Ignored
     * markers then give null, and high-stakes markers get a refusal before any split is tried.
     */
    private fun choice(original: String, bare: String, context: VTAiLocalContext): String? {
        val weighsAlternatives = listOf("", "", "", "", "", "", "", "").any(bare::contains)
        val picksByVerb = bare.contains("") &&
            "^(?:今天|中午|晚上|早上|现在|待会|我)?(?:吃|喝|穿|看|听|选)".toRegex().containsMatchIn(bare)
        if (!weighsAlternatives && !picksByVerb) return null

        val ignoredMarkers = listOf(
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        )
        if (ignoredMarkers.any(bare::contains)) return null

        val highStakeMarkers = listOf(
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        )
        if (highStakeMarkers.any(bare::contains)) {
            return "这类选择不适合让我随手替你决定。可以先列出你的目标、风险和已知信息；需要专业判断时，请找相应的专业人士。"
        }

        // Strip the request wording around the options before splitting them
        val request = original.trim().trim(*charArrayOf())
            .replace(Regex("^(?:请)?(?:帮我|替我)?(?:选一下|选一个|选择一下|选|挑一下|挑一个|挑|二选一)[：:，,\\s]*"), "")
            .replace(Regex("[，,\\s]*(?:帮我选一下|帮我选一个|选哪个好|选哪个|二选一|哪个好|好|呢|吧|呀|啊)$"), "")
        // The pattern splits on 还是, 或者, 或是, a slash or a pipe. It splits on 和 or 与 only when 1 to
        // 24 characters follow it to the end. So "咖啡和茶" gives ["咖啡", "茶"], and "面条还是米饭" gives
        // ["面条", "米饭"].
        val comparativeSegments =
            Regex("还是|或者|或是|[／/|]|[和与](?=.{1,24}$)")
                .split(request)
                .map { it.trim().trim(*charArrayOf()) }
        // Only exactly two options of 1 to 30 characters are picked from. "A还是B还是C" yields three
        // parts and falls through to the advice replies.
        if (comparativeSegments.size == 2 && comparativeSegments.all { it.length in 1..30 }) {
            val pick = context.choose(comparativeSegments[0], comparativeSegments[1])
            return "只是轻松二选一的话，我选「$pick」。这不是优劣判断；如果看到这个答案反而想选另一个，就听听自己的偏好。"
        }
        if (bare.contains("")) {
            return context.choose(
                "小事可以先选更省心、容易调整的那个，不必每次都找到完美答案。也可以把两个选项发给我。",
                "先想想这次最在意的一点：方便、心情，还是新鲜感？只比这一点，往往更容易决定。",
                "如果两个选项都能接受，可以先试一个；容易回头的小选择，不用一次想清所有可能。"
            )
        }
        return "把两个小选项告诉我，比如“面条还是米饭”，我可以帮你随手挑一个。重要决定还是要结合你的实际需要。"
    }

    /**
     * There are six riddles, left at the default teaser = false, and seven teasers. Each question
     * is unique, so the order here does not change which pending puzzle firstOrNull finds.
     */
    private val STANDING_PUZZLES = listOf(
        Puzzle(
            question = "细线牵着它，风来往上爬；不是鸟儿，却爱在天上玩。打一物。",
            answers = listOf("", ""),
            explanation = "风筝，借风升高，也由线牵着。",
            hint = "它通常需要人牵着线放飞。",
        ),
        Puzzle(
            question = "有许多牙齿，却从不吃饭；每天帮头发排队。打一日用品。",
            answers = listOf("", "", ""),
            explanation = "梳子，梳齿用来整理头发。",
            hint = "它经常和镜子一起出现在梳妆台上。",
        ),
        Puzzle(
            question = "你举手，它举手；有光时常陪你，漆黑时找不到。打一自然现象。",
            answers = listOf("", "", ""),
            explanation = "影子，是身体挡住光形成的暗影。",
            hint = "不是另一个人，也不是镜子里的你。",
        ),
        Puzzle(
            question = "晴天收成一根杆，雨天撑起一片天。打一日用品。",
            answers = listOf("", "", ""),
            explanation = "雨伞，收起来细长，撑开可以挡雨。",
            hint = "它有伞骨，但没有真的骨头。",
        ),
        Puzzle(
            question = "穿着木头外衣，走过白纸留下黑路，越写个子越矮。打一文具。",
            answers = listOf("", ""),
            explanation = "铅笔，书写和削笔都会让它逐渐变短。",
            hint = "写错以后，常常能请橡皮帮忙。",
        ),
        Puzzle(
            question = "脸上排着十二个数，长短两只手总在转，告诉你此刻几点。打一物。",
            answers = listOf("", "", "", "", ""),
            explanation = "指针式钟表，用指针的位置表示时间。",
            hint = "它的两只手分别叫时针和分针。",
        ),
        Puzzle(
            question = "盒子里有三只红球、三只蓝球。不看颜色至少取几只，才能保证有两只同色？",
            answers = listOf("3", "", "", "", "", "", "", ""),
            explanation = "三只。前两只即使颜色不同，第三只也必然与其中一只同色。",
            hint = "先想最不巧的情况：前两只颜色不同。",
            teaser = true,
        ),
        Puzzle(
            question = "参加赛跑时，你刚刚超过第二名。现在你是第几名？",
            answers = listOf("2", "", "", "", "", "", "", ""),
            explanation = "第二名。你接替了第二名的位置，并没有超过第一名。",
            hint = "超过谁，就先占据谁原来的名次。",
            teaser = true,
        ),
        Puzzle(
            question = "两位父亲和两位儿子一起出门，为什么最少只需要三个人？",
            answers = listOf("", "", "", "爷爷爸爸儿子", "爷爷父亲儿子", "爷爷爸爸孙子", "爷爷父亲孙子", "爷爷儿子孙子"),
            explanation = "可以是爷爷、爸爸和儿子。中间的爸爸既是父亲，也是儿子。",
            hint = "一个人可以同时拥有父亲和儿子两种身份。",
            teaser = true,
        ),
        Puzzle(
            question = "桌上原有三支笔，你拿走了两支。现在你手里有几支笔？",
            answers = listOf("2", "", "", "", "", "", "", ""),
            explanation = "两支。问的是你拿在手里的，不是桌上剩下的。",
            hint = "留意问题问的是哪里。",
            teaser = true,
        ),
        Puzzle(
            question = "小林原本面朝北，先向右转九十度，再向右转九十度。现在面朝哪边？",
            answers = listOf("", "", "", "", ""),
            explanation = "",
            hint = "两次右转九十度，合起来正好转了半圈。",
            teaser = true,
        ),
        Puzzle(
            question = "一张正方形纸，用一条直线剪去一个角，剩下的图形最多有几个角？",
            answers = listOf("5", "", "", "", "", ""),
            explanation = "五个。剪掉原来的一个角，同时在相邻两条边上产生两个新角。",
            hint = "剪掉一个旧角，不一定只会少一个角。",
            teaser = true,
        ),
        Puzzle(
            question = "房间里有三盏灯，全都关着。现在打开其中一盏，房间里还有几盏灯？",
            answers = listOf("3", "", "", "", "", ""),
            explanation = "三盏。开关只改变亮灭，不会改变灯的数量。",
            hint = "问的是灯的数量，不是亮着的数量。",
            teaser = true,
        ),
    )
}
