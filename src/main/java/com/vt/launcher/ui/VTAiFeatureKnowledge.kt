package com.vt.launcher.ui

object VTAiFeatureKnowledge {
    private data class Hit(val feature: VTAiFeatureHelp, val start: Int, val end: Int)

    private data class Topic(
        val query: String,
        val items: List<VTAiFeatureHelp>,
        val scope: String,
        val choices: List<VTAiFeatureHelp> = emptyList()
    )

    fun hasExplicitTopic(text: String): Boolean {
        val question = questionText(text)
        return categoryTopics(question).isNotEmpty() || findFeatures(question).isNotEmpty() || VTAiParameterHelp.hasExplicitScope(question) && VTAiParameterHelp.isFragment(question)
    }

    fun hasContext(recentQuestions: List<String>): Boolean = recentTopic(recentQuestions) != null

    fun isOptionQuestion(text: String, recentQuestions: List<String> = emptyList()): Boolean {
        val topic = resolveTopic(questionText(text), recentTopic(recentQuestions))
        return optionFamily(topic?.items ?: emptyList()) != null
    }

    fun isDefinitionRequest(text: String): Boolean {
        val question = questionText(text)
        return index.any { feature ->
            feature.terms.any { term ->
                question.contains(term) && VTAiFeaturePhrasing.isDefinitionShape(question.replace(term, ""))
            }
        }
    }

    private val features: List<VTAiFeatureHelp> by lazy {
        generalFeatureHelp() + drawFeatureHelp() + aimFeatureHelp()
    }

    private val optionFamilies: Map<String, List<VTAiFeatureHelp>> by lazy {
        features
            .filter { it.shortName.isNotEmpty() }
            .groupBy { it.category }
    }

    private fun optionFamily(items: List<VTAiFeatureHelp>): List<VTAiFeatureHelp>? {
        if (items.isEmpty()) return null
        return optionFamilies.values.firstOrNull { group ->
            items.all { item ->
                item in group || item.name == group.first().category.substringAfterLast('/')
            }
        }
    }

    private fun isOptionFragment(question: String): Boolean {
        if (Regex("启动|开启|打开|关闭|关掉|停止|重启|运行|退出|结束").containsMatchIn(question)) return false
        val names = optionFamilies.values.flatten().map { normalize(it.shortName) }.distinct()
        val pattern = Regex(names.sortedByDescending { it.length }.joinToString("|") { Regex.escape(it) })
        return pattern.containsMatchIn(question) && VTAiFeaturePhrasing.isCategoryQuestion(pattern.replace(question, ""))
    }

    private fun resolveOptions(question: String, named: List<VTAiFeatureHelp>, previous: Topic?): Topic? {
        val family = optionFamily(named) ?: if (named.isEmpty()) optionFamily(previous?.items.orEmpty()) else null
        if (family == null) return null
        val selection = VTAiFeaturePhrasing.isOptionSelection(question)
        if (named.isEmpty() && !selection && !isOptionFragment(question)) return null
        val optionByName = family.flatMap { feature -> (listOf(feature.name, feature.shortName) + feature.aliases).map { normalize(it) to feature } }.toMap()
        val mentioned = mutableListOf<VTAiFeatureHelp>()
        val remaining = Regex(optionByName.keys.sortedByDescending { it.length }.joinToString("|") { Regex.escape(it) }).replace(question) { match ->
            mentioned += optionByName.getValue(match.value)
            ""
        }
        val describesGroup = VTAiFeaturePhrasing.isCategoryQuestion(remaining)
        if (selection) {
            val missing = !describesGroup && !isReference(question) && named.singleOrNull()?.shortName?.isEmpty() != true
            if (!missing) {
                val items = mentioned.distinct().takeIf { it.size == family.size } ?: if (previous?.choices?.toSet() == family.toSet()) previous?.choices.orEmpty() else family
                return topicOf(items, items)
            }
        }
        if (describesGroup && mentioned.isNotEmpty()) {
            val items = mentioned.distinct()
            return topicOf(items, retainedChoices(question, items, previous))
        }
        return null
    }

    fun replyTo(text: String, recentQuestions: List<String> = emptyList(), brief: Boolean = false): String? {
        val question = questionText(text)
        if (question.isEmpty()) return null
        val reference = isReference(question)
        if (!reference) VTAiCapabilities.replyTo(text)?.let { return it }
        val previous = recentTopic(recentQuestions)
        if (reference && previous == null) return if (recentQuestions.isNotEmpty()) null else VTAiCapabilities.replyTo(text)
        val topic = resolveTopic(question, previous)
        val items = topic?.items.orEmpty()
        if (items.any { it.category == "" }) {
            if (implementationQuestion.containsMatchIn(question)) return "这个知识我还不知道。"
        }
        if (reference && items.size > 1 && (!VTAiFeaturePhrasing.isOptionSelection(question) || optionFamily(items) == null)) {
            return "你指的是哪一项？请带上页面或完整功能名，我再接着说明。"
        }
        if (items.isNotEmpty()) {
            val where = locationQuestion.containsMatchIn(question)
            val short = brief || simplify.matches(question)
            val parameter = !simplify.matches(question) && settingQuestion.containsMatchIn(question)
            val replies = items.map { item ->
                val matching = items.filter { it.name == item.name }
                val group = if (matching.map { it.category.substringBefore('/') }.distinct().size > 1) item.category.substringBefore('/') else item.category.split(*charArrayOf()).take(2).joinToString("")
                var label = if (matching.size > 1) group + "" + item.name else item.name
                val description = if (short) item.description.lines().joinToString("\n") { it.substringBefore('。').trimEnd(*charArrayOf()) + "" } else item.description
                label += if (description.contains('\n')) "" else ""
                var reply = label + description
                val showSetting = parameter && !(categories.contains(item) && Regex("").containsMatchIn(question)) && item.setting.isNotBlank()
                if (showSetting) reply += '\n' + item.setting
                if (where && item.category.isNotBlank()) reply += "" + item.category.replace("/", "")
                reply
            }
            return boundedReply(replies.joinToString("\n\n"))
        }
        if (question.contains("")) return "这个知识我还不知道。"
        val group = groupReply(question)
        if (group != null) return group
        if (!reference && !VTAiParameterHelp.isFragment(question)) return null
        return when {
            previous != null && previous.scope.isNotBlank() -> "" + previous.scope.replace("/", "") + "里的哪项功能或参数？说一下完整名称，我再接着讲。"
            else -> "你指的是哪项功能或参数？带上页面或完整名称，我再接着讲。"
        }
    }

    private fun isReference(question: String): Boolean = VTAiFeaturePhrasing.isReference(question) || simplify.matches(question)

    private fun recentTopic(recentQuestions: List<String>): Topic? {
        var topic: Topic? = null
        val active = mutableListOf<String>()
        for (raw in recentQuestions) {
            val question = questionText(raw)
            if (question.isEmpty()) break
            val fragment = VTAiParameterHelp.isFragment(question)
            if (isReference(question) || isOptionFragment(question) || fragment || findFeatures(question).isNotEmpty() || categoryTopics(question).isNotEmpty()) active += question else break
        }
        active.asReversed().forEach { topic = resolveTopic(it, topic) }
        return topic
    }

    private fun resolveTopic(question: String, previous: Topic?): Topic? {
        var activePrevious = previous
        val choice = VTAiFeaturePhrasing.referenceIndex(question)
        if (choice != null && (isReference(question) || VTAiParameterHelp.isFragment(question))) {
            val choices = activePrevious?.choices.orEmpty()
            if (choices.size != 2) return null
            activePrevious = topicOf(listOf(choices[choice]), choices)
        }
        val usablePrevious = activePrevious
        var query = question
        var items = findFeatures(query)
        val currentCategories = categoryTopics(question)
        if (currentCategories.isNotEmpty() && (currentCategories.size > 1 || items.isEmpty())) return topicOf(currentCategories, retainedChoices(question, currentCategories, usablePrevious))
        if (choice == null) resolveOptions(question, items, usablePrevious)?.let { return it }
        var replacedFeature = false
        if (isReference(question)) return usablePrevious
        val isFragment = VTAiParameterHelp.isFragment(question)
        when {
            usablePrevious != null && isFragment && (!VTAiParameterHelp.hasExplicitScope(question) || items.isEmpty() && !VTAiParameterHelp.hasParameters(question)) -> {
                val continued = VTAiParameterHelp.continueQuestion(question, usablePrevious.query) ?: if (items.isNotEmpty()) null else return null
                if (continued != null) {
                    query = continued
                    items = parameterCandidate(query).run {
                        query = first
                        second
                    }
                    if (items.isEmpty()) {
                        query = VTAiParameterHelp.continueQuestion(question, usablePrevious.query, false) ?: return null
                        items = parameterCandidate(query).run {
                            query = first
                            second
                        }
                    }
                    if (VTAiParameterHelp.hasParameters(question) || items.isNotEmpty()) replacedFeature = true else return null
                }
            }

            items.isNotEmpty() && usablePrevious != null -> {
                val names = items.groupBy { it.name }
                if (names.isNotEmpty() && names.values.any { it.size > 1 } && categories.none { it.name != "" && question.contains(it.name) }) {
                    query = usablePrevious.scope.replace("/", "") + question
                    items = findFeatures(query)
                }
            }
        }
        if (items.isEmpty() && !isFragment) return null
        val resolved = VTAiParameterHelp.resolve(query, items)
        if (resolved.isEmpty()) return null
        return topicOf(resolved, retainedChoices(question, resolved, usablePrevious, replacedFeature))
    }

    private fun retainedChoices(question: String, items: List<VTAiFeatureHelp>, previous: Topic?, inherited: Boolean = false): List<VTAiFeatureHelp> {
        if (items.size == 2 && VTAiFeaturePhrasing.isComparison(question)) return items
        val choices = previous?.choices.orEmpty()
        return if (choices.size == 2 && (inherited || items.size == 1 && items.single() in choices)) choices else emptyList()
    }

    private fun parameterCandidate(query: String): Pair<String, List<VTAiFeatureHelp>> {
        val candidates = findFeatures(query).filter { VTAiParameterHelp.matchesWeapon(query, it) }
        if (candidates.isNotEmpty()) return query to candidates
        val queryWithoutMode = VTAiParameterHelp.withoutMode(query)
        val modeFree = findFeatures(queryWithoutMode).filter { VTAiParameterHelp.matchesWeapon(query, it) }
        return if (modeFree.isNotEmpty()) queryWithoutMode to modeFree else query to emptyList()
    }

    private fun topicOf(items: List<VTAiFeatureHelp>, choices: List<VTAiFeatureHelp> = emptyList()): Topic {
        val categories = items.map { it.category }.distinct()
        val scopes = items.map { it.category.substringBefore('/') }.distinct()
        val scope = scopes.singleOrNull().orEmpty()
        var query = items.map { normalize(it.name) }.distinct().joinToString("")
        if (scope.isNotEmpty() && !query.contains(scope)) query = scope + query
        val family = items.singleOrNull()?.takeIf { it.shortName.isEmpty() }?.let { optionFamily(listOf(it)) }.orEmpty()
        return Topic(query, items, categories.singleOrNull() ?: scope, choices.ifEmpty { family })
    }

    private fun findFeatures(question: String): List<VTAiFeatureHelp> {
        val hits = index
            .flatMap { item ->
                item.terms.flatMap { term ->
                    buildList {
                        var start = question.indexOf(term)
                        while (start >= 0) {
                            val wrappedByLatinName = term.first() in 'a'..'z' && start > 0 && question[start - 1] in 'a'..'z' ||
                                term.last() in 'a'..'z' && start + term.length < question.length && question[start + term.length] in 'a'..'z'
                            val embeddedNumber = term.first().isDigit() && start != 0 && question[start - 1].isDigit()
                            if (!wrappedByLatinName && !embeddedNumber) add(Hit(item.feature, start, start + term.length))
                            start = question.indexOf(term, start + 1)
                        }
                    }
                }
            }
        val exactSymptoms = features.filter { item ->
            item.symptoms.any { symptom ->
                val text = normalize(symptom)
                question.contains(text) && VTAiFeaturePhrasing.isSymptomQuestion(question.replace(text, ""))
            }
        }
        if (exactSymptoms.isNotEmpty()) return exactSymptoms
        val kept = hits.filterNot { hit ->
            hit.feature.name in listOf("", "", "", "", "") &&
                question.substring(hit.start, hit.end) == normalize(hit.feature.name) &&
                "" !in question && "" !in question &&
                hits.any { other -> other.feature.category != hit.feature.category }
        }
        return kept
            .filter { candidate -> kept.none { other -> other.start <= candidate.start && other.end >= candidate.end && other.end - other.start > candidate.end - candidate.start } }
            .sortedBy { it.start }
            .map { it.feature }
            .distinct()
            .groupBy { normalize(it.name) }
            .flatMap { (_, matches) ->
                if (matches.size < 2) return@flatMap matches
                val shared = matches.map { item -> item.category.split(*charArrayOf()).map(::normalize).toSet() }.reduce { left, right -> left intersect right }
                val scores = matches.associateWith { item ->
                    item.category.split(*charArrayOf()).map(::normalize)
                        .filter { it.length > 1 && it !in shared && it in question }
                        .maxOfOrNull { it.length } ?: 0
                }
                val score = scores.values.maxOrNull() ?: 0
                if (score == 0) matches else matches.filter { scores.getValue(it) == score }
            }
    }

    private fun categoryTopics(question: String): List<VTAiFeatureHelp> {
        val categories = mutableListOf<VTAiFeatureHelp>()
        val remaining = categoryPattern.replace(question) { match ->
            categories += categoryTerms.getValue(match.groupValues[1].ifEmpty { "" })
            ""
        }
        return if (VTAiFeaturePhrasing.isCategoryQuestion(remaining)) categories.distinct() else emptyList()
    }

    private fun groupReply(question: String): String? {
        val group = features.flatMap { it.category.split(*charArrayOf()).drop(1) }
            .distinct()
            .filter { it.length >= 2 && normalize(it) in question && (question == normalize(it) || Regex("有哪些|有什么|介绍|包括|说明|全部|所有|怎么用|做什么|干嘛|是什么").containsMatchIn(question)) }
            .maxByOrNull { normalize(it).length } ?: return null
        val names = features.filter { group in it.category.split(*charArrayOf()) }.map { it.name }.distinct()
        val suffix = if (names.size > 16) "" else ""
        return group + "" + names.take(16).joinToString("") + suffix
    }

    private fun boundedReply(text: String): String {
        if (text.length <= maximumReplyLength) return text
        val parts = text.split("\n\n")
        return buildString {
            for (part in parts) {
                if (length + part.length + 35 > maximumReplyLength) {
                    if (isEmpty()) append(part.take(maximumReplyLength - 35))
                    break
                }
                if (isNotEmpty()) append("\n\n")
                append(part)
            }
        }
    }

    private val index: List<IndexedFeature> by lazy {
        features.map { feature ->
            val exact = (listOf(feature.name) + feature.aliases).map(::normalize).filter { it.isNotEmpty() }.distinct()
            val scopes = feature.category.split(*charArrayOf()).map(::normalize).filter { it.isNotEmpty() }
            IndexedFeature(feature, (exact + scopes.flatMap { scope -> exact.flatMap { listOf(scope + it, it + scope) } }).distinct())
        }
    }

    private data class IndexedFeature(val feature: VTAiFeatureHelp, val terms: List<String>)

    private val categories: List<VTAiFeatureHelp> by lazy {
        listOf(
            VTAiFeatureHelp("", "", "集中调整内核的运行和界面设置。", listOf("", ""), ""),
            VTAiFeatureHelp("", "", features.filter { it.category == "" }.joinToString("\n") { it.name + "" + it.description }, listOf("")),
            VTAiFeatureHelp("", "", "把人物、雷达和预警等信息标在画面上，方便查看位置和状态；只改变显示，不会自动瞄准。", setting = "到绘制页选择需要显示的内容，再调整标记样式、大小、距离和颜色。"),
            VTAiFeatureHelp("", "", "按范围、距离和概率筛选目标，用选定的目标位置进行子弹追踪；与自动移动准心的自瞄不同。", listOf("", ""), ""),
            VTAiFeatureHelp("", "", "自动把准心往符合条件的目标部位移动并跟随，帮你瞄准；不会替你开枪。", listOf(""), "在自瞄页打开自瞄功能，再设置触发条件、部位、范围、距离和跟随速度；需要已选择且可用的陀螺仪输出模式。"),
            VTAiFeatureHelp("", "", "在画面上标出物品、箱子和载具，方便找东西；只显示位置，不会自动拾取或获得物品。", setting = "到物资页选择要显示的类型；自定义物资还可以配置中文名称、颜色和字号。"),
            VTAiFeatureHelp("", "", "提供巡查预警、安全区预测，以及腰射、开镜时的无目标压枪。", setting = "到功能页查看对应开关；无目标压枪与自瞄的目标跟随分开设置。")
        )
    }

    private val categoryTerms: Map<String, VTAiFeatureHelp> by lazy {
        categories.flatMap { feature -> (listOf(feature.name) + feature.aliases).map { it to feature } }.toMap()
    }

    private val categoryPattern: Regex by lazy {
        val aliases = categoryTerms.keys.filter { it != "" }
            .sortedByDescending { it.length }
            .joinToString("|") { Regex.escape(it) }
        Regex("($aliases)(?:功能)?(?:页面|页)?|功能(?:页面|页)")
    }

    private fun normalize(value: String): String = value.lowercase()
        .filter { (it.isLetterOrDigit() || it == '+') && it != '的' }

    private fun questionText(value: String): String {
        val normalized = normalize(value)
        if (value.any { it in "" }) return normalized
        return Regex("^(?:(?:我(?:说|问|指)?)?不是(?:说)?.+?(?:而是|是)|我(?:说|问|指)(?:是)?)(.+)$").matchEntire(normalized)?.groupValues?.get(1) ?: normalized
    }

    private val locationQuestion = Regex("在哪|哪里|哪儿|何处|哪个页面|怎么找|(?:怎么|如何|怎样)(?:开|关|启动|启用|停用)|(?:怎么|如何|怎样)(?:把|将).{1,30}(?:打开|关闭|开启|关掉|启动|启用|停用)")
    private val settingQuestion = Regex("怎么|如何|怎样|设置|调节|调大|调小|大小|数值|参数|高低|多少|区别|不同|影响|会怎样|会怎么样|有什么变化|有哪些|有什么功能|全部功能|所有功能|详细")
    private val implementationQuestion = Regex("原理|算法|底层|内部|实现|怎么做到|如何做到|怎样做到|怎么解密|如何解密|怎样解密")
    private val simplify = Regex("(?:请|再)?(?:说简单点|讲简单点|说得简单点|讲得简单点|简单说一下|简单解释一下|通俗点|通俗一点|说人话|没听懂|听不懂)(?:吧|呢|啊)?")
    private const val maximumReplyLength = 1000
}
