/*
 * Works out which parameter, scope, mode and weapon words a Chinese help question contains, and
 * from them builds either a follow-up question or extra help entries. Each lookup runs through
 * fixed, insertion-ordered word tables, so when several entries match, the one declared first
 * wins. parametersIn lists parameters in the order they appear in the text. continueQuestion fills
 * a short fragment with the scope, weapon, mode and parameters of the previous question. resolve
 * narrows the named features and then appends a generated entry for each parameter those features
 * do not already cover.
 */
package com.vt.launcher.ui

internal object VTAiParameterHelp {
    /**
     * Each key is also one of its own words, so scopesIn can match either the key or a synonym.
     */
    private val scopeWords = linkedMapOf("追踪" to listOf("追踪", "追子弹", "子弹追踪"), "自瞄" to listOf("自瞄", "自动瞄准", "瞄准"))

    private val modes = linkedMapOf("腰射" to listOf("腰射", "未开镜", "不开镜"), "开镜" to listOf("开镜"), "近战" to listOf("近战", "近距离"))

    /**
     * When a question holds words from several entries, firstOrNull returns the one declared
     * earliest.
     */
    private val weapons = linkedMapOf("喷子" to listOf("喷子", "霰弹枪", "散弹枪"), "弓弩" to listOf("弓弩"), "冲锋枪" to listOf("冲锋枪"), "连发狙" to listOf("连发狙", "连狙"), "单发狙" to listOf("单发狙", "栓狙"), "狙击" to listOf("狙击", "狙击枪"))

    /** 在当前问题自己命中的武器/模式之上继承上一问题的范围和参数，组成完整的继续问题。 */
    fun continueQuestion(question: String, previous: String, keepName: Boolean = true): String? {
        // Only fragments are continued; a full question returns null.
        if (!isFragment(question)) return null
        // The question's own scope wins, else the previous one's; none, or both 追踪 and 自瞄, gives
        // null.
        val scope = (scopesIn(question).ifEmpty { scopesIn(previous) }).singleOrNull() ?: return null
        val previousParameters = parametersIn(previous)
        val parameters = parametersIn(question).ifEmpty { previousParameters }
        val weapon = qualifier(question, previous, weapons)
        val mode = qualifier(question, previous, modes)
        // The previous text is kept as leftover wording only when keepName is set and it named at
        // most one parameter. Known words are removed longest first, so "子弹追踪" goes before "追踪"
        // and leaves no stray "子弹".
        val rest = (if (keepName && previousParameters.size <= 1) previous else "")
            .let { value -> (Parameter.entries.flatMap { it.words.asIterable() } + scopeWords.values.flatten() + modes.values.flatten() + weapons.values.flatten()).distinct().sortedByDescending(String::length).fold(value) { text, word -> text.replace(word, "") } }
            .replace("和", "").replace("与", "")
        val continued = "$scope$weapon$mode$rest"
        // With scope 追踪, weapon 喷子, mode 腰射, empty rest and parameters [RANGE, CHANCE], this gives
        // "追踪喷子腰射范围和追踪喷子腰射概率".
        return if (parameters.isEmpty()) continued else parameters.joinToString("和") { "$continued${it.label}" }
    }

    /**
     * Looks in the current question first, then the previous one, and falls back to an empty
     * string.
     */
    private fun qualifier(question: String, previous: String, map: Map<String, List<String>>) =
        map.entries.firstOrNull { entry -> entry.value.any(question::contains) }?.key ?: map.entries.firstOrNull { entry -> entry.value.any(previous::contains) }?.key.orEmpty()

    /** 是否只剩不含功能名称的参数短语。 */
    fun isFragment(question: String): Boolean {
        // Text with no parameter, scope, mode or weapon word is never a fragment.
        if (parametersIn(question).isEmpty() && (scopeWords.values + modes.values + weapons.values).none { words -> words.any(question::contains) }) return false
        // What is left after all known words are removed longest first is passed to
        // isParameterRemainder.
        return VTAiFeaturePhrasing.isParameterRemainder((Parameter.entries.flatMap { it.words.asIterable() } + scopeWords.values.flatten() + modes.values.flatten() + weapons.values.flatten()).distinct().sortedByDescending(String::length).fold(question) { text, word -> text.replace(word, "") })
    }

    /** 根据问题中的参数词补充参数说明条目；已由候选功能覆盖的参数不再重复生成。 */
    fun resolve(question: String, named: List<VTAiFeatureHelp>): List<VTAiFeatureHelp> {
        val parameters = parametersIn(question)
        // Without parameter words the named list is returned unchanged.
        if (parameters.isEmpty()) return named
        val scopes = scopesIn(question)
        if (scopes.isEmpty() && named.isEmpty()) return named
        // Scopes are read from the part of each category before '/' and kept only when they are
        // scope keys.
        val titleScopes = named.map { it.category.substringBefore('/') }.filter(scopeWords::containsKey).distinct()
        if (scopes.isEmpty() && named.isNotEmpty() && titleScopes.isEmpty()) return named
        // Questions about these topics keep only the named features and get no generated parameter
        // entries.
        if (scopes.isEmpty() && listOf("绘制", "物资", "雷达", "地图", "字体", "颜色").any(question::contains)) return named
        val activeScopes = scopes.ifEmpty { titleScopes }
        // A scope is used in names and summaries only when exactly one is active.
        val scope = activeScopes.singleOrNull()
        val mode = modes.entries.firstOrNull { entry -> entry.value.any(question::contains) }?.key.orEmpty()
        val weapon = weapons.entries.firstOrNull { entry -> entry.value.any(question::contains) }?.key.orEmpty()
        // Features scoped outside the active scopes are dropped. The 追踪功能 and 自瞄功能 entries are
        // kept only when the question asks to switch them on or off.
        val candidates = named.filter { feature -> feature.category.substringBefore('/').let { it !in scopeWords || activeScopes.isEmpty() || it in activeScopes } }.filter { feature -> feature.name !in listOf("追踪功能", "自瞄功能") || listOf("总开关", "开启", "关闭", "打开", "关掉").any(question::contains) }
        // A parameter counts as covered when it appears in a candidate's name, or in one of its
        // aliases that occurs in the question after spaces and "的" are removed.
        val coveredKeywords = candidates.flatMap { feature ->
            listOf(feature.name.replace(" ", "")).plus(feature.aliases.map { it.replace(" ", "").replace("的", "") }.filter(question::contains)).flatMap { parametersIn(it) }
        }.map { it.label }.toSet()
        val uncovered = parameters.filter { it.label !in coveredKeywords }
        if (uncovered.isEmpty()) return candidates
        val synthetic = uncovered.map { parameter ->
            val name = if (parameters.size > 1) parameter.label else "${scope.orEmpty()}$weapon$mode${parameter.label}"
            val summary = when (parameter) {
                Parameter.RANGE -> "准心周围能选择目标的屏幕区域，数值越大区域越大，不是米数距离。"
                Parameter.CHANCE -> if (scope == "自瞄") "自瞄没有统一概率设置；部位权重调节随机选中各部位的机会。" else "符合条件时触发追踪的机会，数值越大越容易触发，不是实际命中率。"
                Parameter.DISTANCE -> "允许选择目标的最远距离，单位是米；超过这个距离就不选。"
                Parameter.SPEED -> if (scope == "追踪") "追踪没有单独的速度滑块；自瞄速度调的是准心跟随目标的快慢。" else "自瞄调整准心、跟随目标的快慢，数值越大跟随越快。"
                Parameter.LIMIT -> if (scope == "追踪") "追踪没有单独的限速设置；开镜限速和腰射限速用于自瞄的目标移动速度过滤。" else "允许跟随的目标移动速度上限，单位是米/秒；需开启对应的“开镜不跟”或“腰射不跟”。"
                Parameter.PART -> "选择瞄向哪个身体位置，也可按准心位置或随机选择。"
                Parameter.WEIGHT -> "调节自瞄随机选中各部位的机会；数值越大越容易选中，不是命中率。"
                Parameter.PREDICTION -> "估算子弹到达时目标会在哪里，并提前瞄向那个位置。"
                Parameter.DROP -> "抬高追踪瞄准点来补偿子弹下坠，力度越大抬高越多。"
                Parameter.RECOIL -> "调节开镜自瞄时抵消后坐力的力度。"
            }
            // Only RANGE, DISTANCE, CHANCE and WEIGHT get setting text.
            VTAiFeatureHelp(name, scope.orEmpty(), summary, setting = when (parameter) {
                Parameter.RANGE, Parameter.DISTANCE -> if (scope != null) "到${scope}页调整对应的腰射、开镜或武器参数。" else "追踪和自瞄的参数分开设置。"
                Parameter.CHANCE -> if (scope == "自瞄") "随机部位可在部位权重中调整。" else "到追踪页调整腰射、开镜或对应武器的概率。"
                Parameter.WEIGHT -> "在自瞄的部位权重页调整，选择随机部位时使用。"
                else -> ""
            })
        }
        return candidates + synthetic
    }

    fun hasParameters(question: String): Boolean = parametersIn(question).isNotEmpty()
    fun hasExplicitScope(question: String): Boolean = scopesIn(question).isNotEmpty()

    /** 问题指定武器时，判断功能的名称、分类或别名是否包含该武器。 */
    fun matchesWeapon(question: String, feature: VTAiFeatureHelp): Boolean {
        // A question without a weapon word matches every feature.
        val terms = weapons.values.firstOrNull { words -> words.any(question::contains) } ?: return true
        val values = listOf(feature.name, feature.category) + feature.aliases
        return values.any { value -> terms.any(value::contains) }
    }

    /** 去掉问题中的模式词，较长的词先去掉。 */
    fun withoutMode(question: String): String {
        return modes.values.flatten().distinct().sortedByDescending(String::length).fold(question) { text, word -> text.replace(word, "") }
    }

    private fun scopesIn(question: String): List<String> {
        // The scope keys are checked first. Synonyms such as "自动瞄准" are tried only when no key is
        // present.
        val named = scopeWords.keys.filter(question::contains)
        return named.ifEmpty { scopeWords.filter { (_, words) -> words.any(question::contains) }.keys.toList() }
    }

    /**
     * In "部位权重", WEIGHT spans 0..4 while PART "部位" (0..2) and WEIGHT "权重" (2..4) lie inside it, so
     * only WEIGHT is returned.
     */
    private fun parametersIn(question: String): List<Parameter> {
        // 记录每个参数词的所有出现位置（包括相互重叠的位置）
        val hits = Parameter.entries.flatMap { parameter ->
            parameter.words.flatMap { word ->
                buildList {
                    var index = question.indexOf(word)
                    while (index >= 0) {
                        add(ParameterHit(parameter, index, index + word.length))
                        // Resuming from index + 1 rather than the word's end records overlapping
                        // hits.
                        index = question.indexOf(word, index + 1)
                    }
                }
            }
        }
        // 被更长的参数词完全包含的命中不计
        return hits.filter { hit -> hits.none { other -> other.start <= hit.start && other.end >= hit.end && other.end - other.start > hit.end - hit.start } }.sortedBy(ParameterHit::start).map(ParameterHit::parameter).distinct()
    }

    private enum class Parameter(val label: String, vararg val words: String) {
        /**
         * The first argument is the label compared by resolve; the rest are the words searched
         * for, and the label is repeated among them.
         */
        RANGE("范围", "范围", "圈大小", "圈多大", "选取区域", "选择区域", "准心圈"), CHANCE("概率", "概率", "几率", "机率", "百分比", "命中率"), DISTANCE("距离", "距离", "米数", "多远", "射程"), SPEED("速度", "速度", "跟随快慢"), LIMIT("限速", "限速", "不跟速度", "移动速度上限", "目标速度限制"), PART("部位", "部位", "瞄准位置", "瞄哪里", "打哪里", "打哪个位置"), WEIGHT("权重", "权重", "部位权重", "随机权重", "部位概率", "部位几率", "部位机率"), PREDICTION("预判", "预判", "预测", "提前量"), DROP("下坠补偿", "下坠补偿", "下坠", "重力补偿", "弹道补偿"), RECOIL("压枪力度", "压枪力度", "压枪强度", "后坐力补偿力度")
    }
    /**
     * start is inclusive and end exclusive, as indexOf plus word length gives.
     */
    private data class ParameterHit(val parameter: Parameter, val start: Int, val end: Int)
}
