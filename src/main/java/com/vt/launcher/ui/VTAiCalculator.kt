package com.vt.launcher.ui

import java.math.BigDecimal
import java.math.MathContext

/**
 * 四则运算：识别“12+30等于多少 / 3乘(4加5)”这类只含数字、加减乘除和括号的提问，
 * 直接算出结果；其他文字返回 null。
 */
internal object VTAiCalculator {
    private val lead = Regex("^(?:请问|请|帮我|麻烦)*(?:算一下|算算|计算一下|计算|算)?")
    private val tail = Regex("(?:[=＝]|等于)?(?:多少|几|是多少|是几|得多少|得几)?[呢啊呀吗吧]*$")
    private val words = listOf(
        "加上" to "+", "加" to "+", "减去" to "-", "减" to "-", "乘以" to "*", "乘" to "*",
        "除以" to "/", "除" to "/", "×" to "*", "·" to "*", "÷" to "/", "－" to "-", "＋" to "+",
        "（" to "(", "）" to ")"
    )
    private val expression = Regex("[0-9.+\\-*/()]+")
    private val binary = Regex("[0-9.)]\\s*[+\\-*/]\\s*[0-9.(+\\-]")

    private class DivisionByZero : RuntimeException()

    fun replyTo(text: String, context: VTAiLocalContext): String? {
        val compact = text.filterNot { it.isWhitespace() || it in "?？!！。，," }
        if (compact.isEmpty() || compact.length > 100) return null
        var body = tail.replace(lead.replace(compact, ""), "")
        words.forEach { (word, symbol) -> body = body.replace(word, symbol) }
        if (!expression.matches(body) || !binary.containsMatchIn(body)) return null
        val parser = Parser(body)
        val value = try {
            parser.expression().also { if (parser.position != body.length) return null }
        } catch (_: DivisionByZero) {
            return "除数不能是 0，这道题没有结果。"
        } catch (_: NumberFormatException) {
            return null
        } catch (_: IllegalStateException) {
            return null
        }
        val result = value.stripTrailingZeros().toPlainString()
        return if (parser.rounded) "$body ≈ $result" else "$body = $result"
    }

    // 递归下降：expression = term (+|- term)*，term = factor (*|/ factor)*，factor = [+-] factor | 数字 | (expression)。
    private class Parser(private val input: String) {
        var position = 0
        var rounded = false

        fun expression(): BigDecimal {
            var value = term()
            while (position < input.length && input[position] in "+-") {
                val operator = input[position++]
                val right = term()
                value = if (operator == '+') value.add(right) else value.subtract(right)
            }
            return value
        }

        private fun term(): BigDecimal {
            var value = factor()
            while (position < input.length && input[position] in "*/") {
                val operator = input[position++]
                val right = factor()
                value = if (operator == '*') value.multiply(right) else divide(value, right)
            }
            return value
        }

        private fun divide(left: BigDecimal, right: BigDecimal): BigDecimal {
            if (right.signum() == 0) throw DivisionByZero()
            return try {
                left.divide(right)
            } catch (_: ArithmeticException) {
                // 除不尽时保留 12 位有效数字。
                rounded = true
                left.divide(right, MathContext(12))
            }
        }

        private fun factor(): BigDecimal {
            check(position < input.length)
            return when (input[position]) {
                '+' -> { position++; factor() }
                '-' -> { position++; factor().negate() }
                '(' -> {
                    position++
                    val value = expression()
                    check(position < input.length && input[position] == ')')
                    position++
                    value
                }
                else -> {
                    val start = position
                    while (position < input.length && (input[position].isDigit() || input[position] == '.')) position++
                    check(position > start)
                    BigDecimal(input.substring(start, position))
                }
            }
        }
    }
}
