/*
 * Answers questions about how to use the launcher from a fixed set of local replies, without a
 * model. replyTo normalizes the question, replays the chat history through recentTopic to find the
 * last user topic, and decides whether that topic may carry over into a follow-up. resolve then
 * runs an ordered chain of regex rules that maps the question to a Topic, and answer builds the
 * reply from it using the context's starting, running, hasConfig and tone values. A null result
 * means no reply. The patterns are built from the shared fragments LEAD, HOW, CORE and END.
 */
package com.vt.launcher.ui

object VTAiLauncherHelp {

    /**
     * Matches "how" or "where" phrasing with an optional modal such as 才能 or 可以, so 怎么才能 and 在哪
     * both fit.
     */
    private const val HOW =
        "(?:怎么|如何|怎样|咋|在哪里|在哪儿|在哪个页面|在哪)(?:才能|才可以|才|能|可以)?"
    /**
     * Matches the kernel word, with or without the vt prefix. hasCore and stripped use it on the
     * normalized question, where vt is already lowercase.
     */
    private const val CORE = "(?:vt)?内核"
    /**
     * An optional tail after an operation verb: steps, requirements, where the button is, and
     * sentence particles. An empty tail is allowed, so a bare verb like 启动 still matches.
     */
    private const val END =
        "(?:一下|下|起来)?(?:方法|步骤|流程|教程|怎么操作|怎么弄|怎么做|(?:按钮|入口)?(?:在哪|在哪里|在哪儿)|(?:前)?需要什么(?:条件|权限)?|要什么条件)?[呢啊呀吗吧]*"
    /**
     * Up to four greeting or request prefixes, such as 请问帮我, placed before the real question.
     * Every full-match pattern accepts them, and stripped removes them.
     */
    private const val LEAD =
        "(?:(?:你好|您好|vt助手|助手|那么|那|请问|请|我想问一下|我想问|我想知道|想知道|告诉我|教教我|教我|帮我|给我|我不会|不会|我想|我该|我应该)){0,4}"

    /**
     * names are substrings searched for in the question; guide is the fixed reply returned for
     * that entry.
     */
    private data class AppEntry(val names: List<String>, val guide: String)

    /**
     * Tried in list order with a full match, and the first match wins. Each pattern only counts
     * when the kernel is named or implied.
     */
    private val operations = listOf(
        Topic.RESTART to operation("重新启动|重启|重新运行"),
        Topic.STOP to operation("停止|关闭|关掉|结束|停掉|退出"),
        Topic.START to operation("启动|开启|打开|运行")
    )

    /**
     * Words that point to config files rather than launch options. resolve gives up when one of
     * them appears without 启动配置 or 配置管理.
     */
    private val fileTopic = Regex(
        "自定义物资|采集物资|物资配置|物资文件|主配置|默认配置|配置文件|配置路径|json|txt|重读|重载"
    )
    /**
     * Topics about launch options. A follow-up after any of them is treated as part of the config
     * flow.
     */
    private val configFamily = setOf(
        Topic.CONFIG, Topic.GYRO, Topic.COVER,
        Topic.RECORD, Topic.BACKGROUND, Topic.CONFIG_STATE
    )
    /**
     * Index order for follow-ups like 第三个. Position 0 is option one, so 三 maps to index 2, which
     * is RECORD.
     */
    private val optionOrder = listOf(
        Topic.GYRO, Topic.COVER,
        Topic.RECORD, Topic.BACKGROUND
    )

    /**
     * A linked map, so the category-question check in resolve tries topics in this order and stops
     * at the first hit.
     */
    private val subjects: Map<Topic, List<String>> = linkedMapOf(
        Topic.GYRO to listOf("陀螺仪模式"),
        Topic.COVER to listOf("掩体判断"),
        Topic.RECORD to listOf("防录屏"),
        Topic.BACKGROUND to listOf("无后台", "有后台", "后台模式"),
        Topic.ROOT to listOf(
            "root权限", "root授权", "root", "su路径", "超级用户权限"
        ),
        Topic.CONFIG to listOf("启动配置", "配置管理", "功能设置"),
        Topic.TERMINAL to listOf(
            "内核终端", "终端", "运行日志", "启动日志"
        )
    )
    /**
     * The iteration order decides precedence. 更新日志 is checked before 公告 and the version entries.
     * The key set also marks topics that block implicit kernel rules.
     */
    private val appEntries: Map<Topic, AppEntry> = linkedMapOf(
        Topic.CHANGELOG to AppEntry(
            listOf("更新日志", "更新记录", "版本日志", "更新内容", "历史版本"),
            "点左上角返回，再切到「主页」，点公告卡右上角的「更新日志」。里面可以看版本记录和更新内容。"
        ),
        Topic.ANNOUNCEMENT to AppEntry(
            listOf("公告", "弹窗公告", "通知公告"),
            "点左上角返回，再切到「主页」。公告卡里能看公告内容。"
        ),
        Topic.APP_VERSION to AppEntry(
            listOf("apk版本", "应用版本", "软件版本", "当前版本", "版本号"),
            "点左上角返回 →「设置」→「设备信息」，查看「APK 版本」。"
        ),
        Topic.APP_UPDATE to AppEntry(
            listOf("应用更新", "软件更新", "检查更新", "新版本", "升级应用"),
            "回到「主页」，检测到可下载的新版本时会出现「发现新版本…点击升级」，点它打开下载页面。是否有更新以页面显示为准，我不会在聊天里代查。"
        ),
        Topic.FEEDBACK to AppEntry(
            listOf("问题反馈", "反馈问题", "反馈入口", "反馈", "反馈邮箱"),
            "点左上角返回 →「设置」→「问题反馈」，会复制反馈邮箱；再用邮件应用发送，不会自动发邮件。"
        ),
        Topic.TELEGRAM to AppEntry(
            listOf("加入telegram", "telegram", "交流群", "交流群入口"),
            "点左上角返回 →「设置」→「加入 Telegram」，用于查看更新通知和交流反馈。"
        )
    )

    // "§" stands for the entry name that was cut out of the question.
    private val entryShape = Regex(
        "$LEAD(?:vt|apk|应用|软件)?(?:(?:在哪里|在哪|哪里|去哪|去哪里|怎么|如何)(?:看|查看|找|打开|进入)|想看|看看|查看|看|打开|进入|找一下|找)?§(?:入口|按钮|页面)?(?:在哪看|在哪里看|哪里看|去哪看|去哪里看|在哪找|怎么看|怎么查看|怎么进|怎么打开|怎么找|找不到|打不开|是多少|是什么)?[呢啊呀吗吧]*"
    )
    /**
     * Failure phrases found anywhere in the question. They lead to FAILURE only when the kernel is
     * named or implied.
     */
    private val failures = Regex(
        "启动不了|启动失败|启动异常|无法启动|不能启动|启动不成功|启动没反应|启动没有反应|一直启动中|卡在启动|一启动就退出|启动后闪退"
    )
    /**
     * Questions about choosing, setting or saving the launch config, or about it being unselected
     * or incomplete.
     */
    private val configQuestion = Regex(
        "$LEAD(?:(?:$HOW)(?:选择|选|设置|保存)(?:启动)?配置|(?:启动)?配置(?:要|该)?$HOW(?:选择|选|设置|保存)|(?:选择|选|保存)(?:启动)?配置|配置(?:在哪|在哪里|选哪个|没选|没选好|没有选|没保存|不完整)|没(?:有)?(?:选择|选好|保存)(?:启动)?配置)[呢啊呀吗吧]*"
    )
    /**
     * Short "what next" follow-ups. Their meaning depends entirely on the previous topic.
     */
    private val next = Regex("(?:那|那么)?(?:下一步|接下来|然后|继续)(?:呢|怎么做|做什么|怎么办|吧)?")
    private val saved = Regex("(?:我)?(?:已经|刚刚|刚)?(?:配置)?(?:选好|选完|保存好|保存完|保存)了(?:配置)?")
    private val notSelected = Regex("(?:我)?(?:还没|还没有|没有|没)(?:选择|选好|选完|选|保存)(?:配置)?[呢啊呀]*")
    private val shortFailure = Regex(
        "(?:那|但是|但)?(?:还是|仍然|依然)?(?:不行|没反应|没有反应|失败了|报错了|出错了|打不开|闪退|不成功|不管用)(?:啊|呢|怎么办)?"
    )
    private val state = Regex(
        "(?:现在|当前)?(?:已经)?(?:启动了|运行了|在运行|开着|启动成功了)(?:吗|没|没有)|(?:有没有|是否)(?:启动|运行)|(?:现在|当前)?(?:运行)?状态(?:怎么样|如何|是什么)?"
    )
    private val configState = Regex(
        "(?:我)?(?:启动)?配置(?:已经)?(?:选好|选完|保存好|保存|选完整)(?:了)?(?:吗|没|没有)|(?:我|现在)?有没有(?:选择|选好|保存)(?:启动)?配置"
    )

    // Builds a question pattern around an operation verb, with or without the kernel named.
    private fun operation(words: String): Regex = Regex(
        "$LEAD(?:(?:$HOW)(?:把|将)?(?:$CORE)?(?:$words)(?:$CORE)?|(?:$CORE)(?:$HOW)?(?:$words)|(?:$words)(?:$CORE)?)$END"
    )

    /**
     * Returns null for an empty question, a quoted question, or no matching topic. Otherwise it
     * returns the reply text for the resolved topic.
     */
    fun replyTo(text: String, context: VTAiLocalContext): String? {
        val question = normalize(text)
        if (question.isEmpty()) return null
        // The raw text is checked because normalize would remove these quote and backtick
        // characters. recentTopic also clears the topic for such messages.
        if (text.any { it in "\"“”‘’「」『』`" }) return null
        val previous = recentTopic(context.messages)
        val hasOtherContext = hasOtherContext(
            previous, context.recentQuestions, context.lastReply
        )
        // If the conversation is about something else, no topic is inherited and implicit kernel
        // matching is turned off.
        val inherited = if (hasOtherContext) null else previous
        val topic = resolve(question, inherited, !hasOtherContext) ?: return null
        return answer(topic, context)
    }

    // True when the conversation is about another subject (feature knowledge or config files).
    private fun hasOtherContext(
        previous: Topic?,
        recentQuestions: List<String>,
        lastReply: String
    ): Boolean = if (previous != null) {
        // When a topic is already known, the conversation is never treated as being about
        // something else.
        false
    } else {
        // Three checks: feature-knowledge context, file words in the first element of
        // recentQuestions, or a previous reply that opens with one of the file-related phrases.
        VTAiFeatureKnowledge.hasContext(recentQuestions) ||
            fileTopic.containsMatchIn(normalize(recentQuestions.firstOrNull().orEmpty())) ||
            listOf("自定义物资", "默认主配置", "配置文件位置").any(lastReply::startsWith)
    }

    /**
     * Replays every message in order, so each user turn is resolved against the topic left by the
     * one before it. Assistant messages only update lastReply.
     */
    private fun recentTopic(messages: List<VTAiMessage>): Topic? {
        val questions = mutableListOf<String>()
        var lastReply = ""
        var previous: Topic? = null
        for (message in messages) {
            if (message.role == VTAiRole.ASSISTANT) {
                lastReply = message.text
                continue
            }
            val text = message.text
            previous = if (text.any { it in "\"“”‘’「」『』`" }) {
                null
            } else {
                // questions is reversed so that firstOrNull in hasOtherContext sees the latest
                // earlier question. The current text is added only after resolving, so it never
                // counts as its own context.
                resolve(
                    normalize(text), previous,
                    !hasOtherContext(previous, questions.asReversed(), lastReply)
                )
            }
            questions += text
        }
        return previous
    }

    /**
     * Rules run in a fixed order of priority: app entries, update questions, exclusions, root,
     * failure, state, config, subjects, terminal, stop and back, operations, usage. After those
     * come the follow-ups that depend on previous.
     */
    private fun resolve(question: String, previous: Topic?, allowImplicit: Boolean): Topic? {
        appEntries.entries.firstOrNull { (_, entry) ->
            about(question, entry.names) ||
                entry.names.any { name ->
                    question.contains(name) && entryShape.matches(question.replace(name, "§"))
                }
        }?.let { return it.key }
        // Checked before the kernel rules and without looking at allowImplicit, so 应用有更新吗 always
        // resolves to APP_UPDATE.
        if (
            Regex(
                "(?:$LEAD)?(?:vt|apk|应用|软件)?(?:有没有更新|有更新吗|有新版本吗|怎么更新|如何更新|怎么升级)[呢啊呀吧]*"
            ).matches(question)
        ) {
            return Topic.APP_UPDATE
        }
        val hasCore = Regex(CORE).containsMatchIn(question)
        // Kernel-only rules may fire without the word 内核, unless the conversation is about
        // something else or is inside an app-entry topic.
        val implicitKernel = allowImplicit && (previous == null || previous !in appEntries)
        val hasConfigWord = question.contains("启动配置") || question.contains("配置管理")
        if (fileTopic.containsMatchIn(question) && !hasConfigWord) return null
        // Negated commands such as 不要启动内核了 return null here, so the START operation pattern never
        // sees them.
        if (Regex("^(?:不要|别|不用|不想|取消)(?:再)?(?:启动|开启|运行)(?:$CORE)?(?:了|吧)?$")
                .matches(question)
        ) {
            return null
        }
        // ROOT needs a root word together with a permission or failure word, or a category
        // question about a ROOT subject name.
        if (Regex("root|su路径|超级用户").containsMatchIn(question) &&
            (
                Regex("权限|授权|检测|没有|未授权|失败|找不到|不支持")
                    .containsMatchIn(question) ||
                    about(question, subjects.getValue(Topic.ROOT))
                )
        ) return Topic.ROOT
        if (failures.containsMatchIn(question) && (hasCore || implicitKernel)) return Topic.FAILURE

        // For example, 请问内核现在在运行吗 becomes 现在在运行吗, which state matches, giving STATE.
        val stripped = question
            .replace(Regex(CORE), "")
            .replace(Regex("^(?:$LEAD)"), "")
        if (state.matches(stripped) && (hasCore || implicitKernel)) return Topic.STATE
        // Only the leading phrases are removed here, because configState matches the config word
        // itself.
        if (configState.matches(question.replace(Regex("^(?:$LEAD)"), "")) &&
            (hasConfigWord || allowImplicit)
        ) return Topic.CONFIG_STATE
        if ((hasConfigWord || allowImplicit) && configQuestion.matches(question)) {
            return Topic.CONFIG
        }
        // A bare 没选 counts as CONFIG only after a config or start topic, or when 配置 appears in the
        // question.
        if (allowImplicit && notSelected.matches(question) &&
            (previous in configFamily || previous == Topic.START || question.contains("配置"))
        ) return Topic.CONFIG

        for ((topic, names) in subjects) if (about(question, names)) return topic

        if (Regex(
                "(?:内核)?(?:终端|日志|输出).*(?:在哪|哪里|怎么看|怎么打开|怎么复制)|" +
                    "(?:怎么看|哪里看|怎么复制)(?:内核)?(?:日志|输出|终端)"
            ).matches(question)
        ) {
            // After CHANGELOG, a question like 日志在哪 stays CHANGELOG. Naming the kernel, the
            // terminal or a run log sends it to TERMINAL.
            return if (previous == Topic.CHANGELOG && question.contains("日志") &&
                !Regex("$CORE|终端|运行日志|启动日志").containsMatchIn(question)
            ) Topic.CHANGELOG else Topic.TERMINAL
        }
        if (question.contains("结束进程")) return Topic.STOP
        if (Regex("(?:终端)?返回(?:会|是不是会|是否会|会不会)?(?:停止|关闭|结束)(?:内核|进程)?(?:吗)?")
                .matches(question)
        ) return Topic.BACK
        operations.firstOrNull { (_, regex) ->
            regex.matches(question) && (hasCore || implicitKernel)
        }?.let { return it.first }
        if (
            Regex(
                "(?:$LEAD)?(?:$CORE|vt|这个软件|这个应用)?(?:怎么用|如何使用|怎么使用|新手教程|使用步骤)[呢啊呀吗]*"
            ).matches(question) && (hasCore || implicitKernel)
        ) return Topic.START

        // Every rule below is a follow-up and needs a previous topic.
        if (previous == null) return null
        // Inside an app-entry topic, only next, failure and where-is follow-ups keep that topic.
        // Anything else ends the match.
        if (previous in appEntries) {
            if (next.matches(question) || shortFailure.matches(question) ||
                Regex("(?:那|那么)?(?:它|这个)?(?:在哪|在哪里|哪里看|怎么看|怎么找|怎么打开|找不到|没找到|点哪里|点哪个|打开了|看到了|进去之后|没听懂|说简单点)[呢啊呀吗吧]*")
                    .matches(question)
            ) return previous
            return null
        }
        if (shortFailure.matches(question)) {
            // After ROOT, a phrase like 还是不行 stays on ROOT. After any other topic it becomes
            // FAILURE.
            return if (previous == Topic.ROOT) Topic.ROOT else Topic.FAILURE
        }
        if (saved.matches(question) && (previous in configFamily || previous == Topic.START)) {
            return Topic.START
        }
        if (Regex("(?:我)?(?:已经)?(?:授权好了|授权了|给权限了|root好了)").matches(question) &&
            previous == Topic.ROOT
        ) return Topic.START
        if (Regex("(?:我)?(?:已经|刚)?(?:启动|打开)(?:$CORE)?了").matches(question)) {
            return Topic.STATE
        }
        // After a config topic or ROOT the next step is START, after FAILURE it is TERMINAL, and
        // any other topic repeats itself.
        if (next.matches(question)) {
            return if (previous in configFamily) {
                Topic.START
            } else when (previous) {
                Topic.ROOT -> Topic.START
                Topic.FAILURE -> Topic.TERMINAL
                else -> previous
            }
        }
        if (previous in configFamily) {
            if (Regex("(?:这|那)?(?:四项|全部|所有|每项)(?:都)?(?:要|需要|必须)(?:开启|打开|选好|选上|选)(?:吗)?")
                    .matches(question)
            ) return Topic.CONFIG
            // Chinese numerals are looked up by position and Arabic digits are reduced by one. For
            // example, 第4项呢 gives 3, which is BACKGROUND. An index outside optionOrder falls
            // through.
            Regex("(?:那|那么)?第?([一二三四1234])(?:个|项)(?:是什么|什么意思|怎么选|怎么用|呢)?")
                .matchEntire(question)?.groupValues?.get(1)?.let {
                    "一二三四".indexOf(it).takeIf { index -> index >= 0 }
                        ?: it.toIntOrNull()?.minus(1)
                }?.let { index -> optionOrder.getOrNull(index) }?.let { return it }
        }
        // A typed confirmation only gets an explanation reply. It never starts anything.
        if (question in setOf(
                "确定", "确认", "是", "是的", "确认启动", "确定启动"
            )) return Topic.CONFIRM
        // Only clarification phrases repeat the previous topic. Any other question returns null.
        if (!Regex(
                "(?:那|那么)?(?:它|这个)?(?:在哪|在哪里|怎么弄|怎么操作|怎么选|选哪个|哪个合适|怎么保存|没听懂|说简单点|再说一下)[呢啊呀吗吧]*"
            ).matches(question)
        ) return null
        return previous
    }

    /**
     * True when some name appears in the question and the question, with that name replaced by §,
     * passes the category-question check.
     */
    private fun about(question: String, names: List<String>): Boolean = names.any {
        question.contains(it) && VTAiFeaturePhrasing.isCategoryQuestion(question.replace(it, "§"))
    }
    /**
     * Lowercases the text and keeps only letters and digits, which includes CJK characters, while
     * dropping 的. For example, VT 内核的状态？ becomes vt内核状态.
     */
    private fun normalize(text: String): String =
        text.lowercase().filter { it.isLetterOrDigit() && it != '的' }

    /**
     * starting is checked before running, so a kernel that is still starting is reported as
     * starting.
     */
    fun kernelStatus(context: VTAiLocalContext): String = when {
        context.starting -> "内核正在启动中。"
        context.running -> "当前应用显示内核正在运行。"
        else -> "当前应用显示内核没有运行。"
    }

    private fun answer(topic: Topic, context: VTAiLocalContext): String = when (topic) {
        // Three cases: starting, running, or stopped. When stopped, the numbered config step is
        // added only if hasConfig is false.
        Topic.START -> if (context.starting) {
            "内核正在启动，先别重复点启动。到「内核终端」看输出；如果长时间没变化，把最后的提示发给我。"
        } else if (context.running) {
            "当前应用显示内核正在运行。回主页点「启动」会打开现有终端，不是再次启动；如果想重新运行，可以问我「怎么重启内核」。"
        } else (
            if (context.hasConfig) "启动配置已经选好。\n"
            else "当前启动配置还没选完整。\n1. 点左上角返回，再切到「主页」，进入「配置管理」，四项都选好后点「保存」。\n"
            ) +
            (
                if (context.hasConfig) "回主页完成 Root 检测，按钮变为「启动」后点击。"
                else "2. 在主页完成 Root 检测，按钮变为「启动」后点击。"
                ) +
            "\n进入「内核终端」后按实际输出提示操作。" +
            "也可以在这里发「启动内核」，再点击新回复里的确认按钮。"
        Topic.CONFIG -> "点左上角返回，再切到「主页」→「配置管理」，会打开「功能设置」。\n" +
            "依次选择：①陀螺仪模式 ②掩体判断 ③防录屏 ④无后台，然后点「保存」。每项都要选一个选项，可以选关闭，不是全部都要开启。\n" +
            "这是启动选项，不需要导入 JSON 或物资文件；不确定哪项，可以直接问它的名称。"
        Topic.ROOT -> "Root 是系统管理员权限，这里用它来启动内核。先在手机的 Root 管理器里给 VT 授权，再回主页点「重新检测 Root」。检测成功后还要再点「启动」，不会自动启动。\n" +
            "仍未授权时，核对「设置 → Su 路径」是否符合设备的实际路径；没有 Root 的设备不能靠修改这个选项获得 Root。"
        Topic.TERMINAL -> "启动后会打开「内核终端」，日志就在输出区。点「复制输出」后可以把报错文字发给我，先删掉卡密等私密内容。\n" +
            "需要输入选项时，用底部输入框再点「发送」。运行中回主页点「启动」可返回现有终端；未运行时不要把它当成查看旧日志的按钮。"
        Topic.STOP -> "在「内核终端」点可用的「结束进程」，等待会话结束；「返回」只隐藏终端，不会停止进程。\n" +
            "如果无后台模式已脱离终端，这个按钮不能结束独立运行的核心，不能把终端关闭当成核心已停止。"
        Topic.RESTART -> "没有单独的重启按钮。先在「内核终端」结束当前进程，等会话结束，再回主页点「启动」。\n" +
            "如果无后台模式已脱离终端，需先确认独立核心确实退出；仅返回主页或再次点启动不等于重启。"
        Topic.FAILURE -> (
            if (!context.hasConfig) "当前启动配置还没选完整，先到「主页 → 配置管理」把四项选好并保存。\n"
            else "先在设置页确认 Root 为「已授权」，启动配置已保存。\n"
            ) +
            "再看「内核终端」最后的提示，点「复制输出」把报错发给我。只有“启动不了”还无法确定是权限、文件还是核心本身的问题。"
        Topic.STATE -> kernelStatus(context)
        Topic.CONFIG_STATE -> if (context.hasConfig) {
            "启动所需的四项配置已经选好了。"
        } else {
            "启动配置还没选完整。到「主页 → 配置管理」四项都选好，再点「保存」。"
        }
        // Delegates to the feature knowledge base, with the brief form when tone is "brief". The
        // fixed unknown reply is used when that returns null.
        Topic.GYRO ->
            VTAiFeatureKnowledge.replyTo("陀螺仪模式", brief = context.tone == "brief") ?: VTAiLocalResponder.UNKNOWN_KNOWLEDGE_REPLY
        Topic.COVER ->
            "掩体判断控制启动时是否加载 PhysX 掩体判断，为遮挡、可见性相关功能提供数据。入口在「主页 → 配置管理 → 掩体判断」，选好后保存。"
        Topic.RECORD ->
            "防录屏是传给核心的启动开关，控制核心相关的防录屏显示处理；不是关闭手机录屏功能，也不代表任何录制方式都看不到。入口在「主页 → 配置管理」。"
        Topic.BACKGROUND ->
            "「无后台」允许核心脱离终端会话继续运行；「有后台」保留终端会话管理。\n" +
                "无后台脱离后，终端结束或没有活动会话不代表核心已经退出，「结束进程」也可能不可用。"
        Topic.BACK ->
            "终端里的「返回」只是回到主页，不会结束进程；真正停止要用可用的「结束进程」。"
        Topic.CONFIRM ->
            "这条文字不会执行启动。需要启动时，重新发「启动内核」并点击新回复中的按钮，或回主页点「启动」。"
        // App-entry topics reuse the guide text from appEntries, where all six keys are present.
        Topic.CHANGELOG -> appEntries.getValue(Topic.CHANGELOG).guide
        Topic.ANNOUNCEMENT -> appEntries.getValue(Topic.ANNOUNCEMENT).guide
        Topic.APP_VERSION -> appEntries.getValue(Topic.APP_VERSION).guide
        Topic.APP_UPDATE -> appEntries.getValue(Topic.APP_UPDATE).guide
        Topic.FEEDBACK -> appEntries.getValue(Topic.FEEDBACK).guide
        Topic.TELEGRAM -> appEntries.getValue(Topic.TELEGRAM).guide
    }

    /**
     * The order of the constants is not used anywhere. Priority comes only from the order of the
     * checks in resolve.
     */
    private enum class Topic {
        START, CONFIG, ROOT, TERMINAL, STOP, RESTART, FAILURE,
        STATE, CONFIG_STATE, GYRO, COVER, RECORD, BACKGROUND, BACK,
        CONFIRM, CHANGELOG, ANNOUNCEMENT, APP_VERSION, APP_UPDATE, FEEDBACK, TELEGRAM
    }
}
