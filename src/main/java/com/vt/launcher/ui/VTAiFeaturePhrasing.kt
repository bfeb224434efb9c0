package com.vt.launcher.ui

/**
 * 功能问答的句式判断：多数判断收到的是去掉功能名、参数词之后剩下的文字，
 * 剩下的只是“是什么 / 有什么用 / 怎么用”这类问句外壳时才算命中。
 */
object VTAiFeaturePhrasing {
    private const val LEAD =
        "(?:请问|请|那么|那|我想知道|想知道|告诉我|问一下|说说|讲讲|解释一下|解释下|介绍一下|介绍下|介绍|什么是|啥是)*"
    private const val END = "[呢啊呀吗吧嘛]*"
    private const val DEFINITION =
        "(?:这个|那个|这项|那项)?(?:功能|选项)?(?:是什么意思|是什么|是啥|什么意思|啥意思|指什么|有什么用|有啥用|有什么作用|什么作用|作用是什么|用途是什么|是干什么|干什么|是干嘛|干嘛|是做什么|做什么|怎么用|怎么使用|如何使用)"
    private const val GROUP =
        "(?:这个|那个)?(?:功能|选项|设置)?(?:有哪些|有什么|有几种|包括什么|包括哪些|怎么设置|怎么调|怎么选|选哪个|在哪里|在哪儿|在哪|有什么区别|什么区别|区别|哪个好)"
    private const val PARAMETER =
        "(?:怎么调|怎么设置|如何设置|怎么设|调多少|设多少|设置多少|是多少|多少|多大|调大调小|调高调低|越大越好|有什么影响|影响什么|单位是什么|什么单位)(?:合适|比较好|好)?"

    private val definitionShape = Regex("$LEAD$DEFINITION$END|(?:什么是|啥是|解释一下|解释下|介绍一下|介绍下)$END")
    private val categoryShape = Regex("$LEAD(?:$DEFINITION|$GROUP)?$END")
    private val parameterShape = Regex("$LEAD(?:$DEFINITION|$GROUP|$PARAMETER)?$END")
    private val symptomShape = Regex(
        "(?:请问|我|游戏里|为什么|一直|总是|老是|出现)*(?:了)?" +
            "(?:怎么办|怎么解决|如何解决|怎么处理|咋办|开什么|开哪个|该开什么|该开哪个|用什么|用哪个|是什么原因|什么原因|怎么回事)?$END"
    )
    private val reference = Regex(
        "(?:那|那么)?(?:它|这个功能|那个功能|这个选项|这个|那个|这项|那项|上面那个|刚才那个|第一个|第二个|第一项|第二项|前者|后者|前一个|后一个)" +
            "(?:$DEFINITION|$GROUP|$PARAMETER)?$END"
    )
    private val optionSelection = Regex("选哪个|选哪一个|选哪种|选什么|用哪个|用哪一个|哪个好|哪个更好|哪个合适|哪个比较好|哪种好|怎么选|该选|推荐哪个")
    private val comparison = Regex("区别|不同|差别|差异|哪个好|哪个更|对比|比较|相比")
    private val first = Regex("第一|第1|前者|前一个")
    private val second = Regex("第二|第2|后者|后一个")

    // 只比较文字和数字，“§” 之类的占位符、“的”与连接词都不算（所以句式里不写“的”）。
    private fun rest(text: String): String =
        text.lowercase().filter { it.isLetterOrDigit() && it != '的' }.replace(Regex("和|与|跟|还是|以及"), "")

    /** 去掉功能名后只剩“是什么 / 有什么用 / 怎么用”一类的定义问句。 */
    fun isDefinitionShape(text: String): Boolean = definitionShape.matches(rest(text))

    /** 去掉分类或功能名后为空，或只剩问用途、问有哪些、问在哪、问怎么选的外壳。 */
    fun isCategoryQuestion(text: String): Boolean = categoryShape.matches(rest(text))

    /** 去掉症状描述后为空，或只剩“怎么办 / 开什么”一类的求助。 */
    fun isSymptomQuestion(text: String): Boolean = symptomShape.matches(rest(text))

    /** 去掉参数、范围、模式和武器词后，只剩问句外壳。 */
    fun isParameterRemainder(text: String): Boolean = parameterShape.matches(rest(text))

    /** 在几个选项里问选哪个。 */
    fun isOptionSelection(text: String): Boolean = optionSelection.containsMatchIn(text)

    /** 只用“它 / 这个 / 前者”指代上文，没有说出功能名。 */
    fun isReference(text: String): Boolean = reference.matches(rest(text))

    /** 第一个 / 前者 → 0，第二个 / 后者 → 1，没有序数时为 null。 */
    fun referenceIndex(text: String): Int? = when {
        first.containsMatchIn(text) -> 0
        second.containsMatchIn(text) -> 1
        else -> null
    }

    /** 问两项的区别或哪个好。 */
    fun isComparison(text: String): Boolean = comparison.containsMatchIn(text)
}
