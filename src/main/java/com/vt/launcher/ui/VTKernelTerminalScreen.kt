/*
 * Renders a full-screen terminal view whose content comes from collecting `VTTerminalState.state`,
 * and sends user actions back through `MainActivity` calls that stop the process, resize it and
 * write input to it. Each state snapshot carries plain text plus a parallel styles string with one
 * char per text char. `buildTerminalText` turns runs of equal style chars into spans, and
 * `ansiColor` maps their palette indices to colors. The output box reports its size as rows and
 * columns on every resize, and a new output text scrolls the view to the bottom.
 */
package com.vt.launcher.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vt.launcher.MainActivity
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Top and horizontal insets are applied to the whole column, while the bottom inset is handled
 * only by the input row, so that row rises above the keyboard and navigation bar.
 */
@Composable
fun VTKernelTerminalScreen(activity: MainActivity, onBack: () -> Unit) {
    val colors = MiuixTheme.colorScheme
    val context = LocalContext.current
    val density = LocalDensity.current
    // The container width is converted from pixels to dp, so compact mode depends on screen size
    // in dp and not on pixel density; under 480dp, buttons and the title shrink.
    val compact = with(density) { LocalWindowInfo.current.containerSize.width.toDp() } < 480.dp
    val terminal by VTTerminalState.state.collectAsState()
    val outputScrollState = rememberScrollState()
    val horizontalScrollState = rememberScrollState()
    // Keyed on both text and styles, so the annotated string is rebuilt only when a new snapshot
    // changes one of them and not on every recomposition such as input typing.
    val terminalText = remember(terminal.text, terminal.styles) {
        if (terminal.text.isEmpty()) AnnotatedString("等待核心输出...") else buildTerminalText(terminal.text, terminal.styles)
    }
    var input by remember { mutableStateOf("") }

    // Restarts on every text change and cancels any pending scroll. Waiting one frame lets layout
    // measure the new text first, so `maxValue` already includes it when the scroll to the bottom
    // runs.
    LaunchedEffect(terminal.text) {
        withFrameNanos {}
        outputScrollState.scrollTo(outputScrollState.maxValue)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.surface)
            .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
            .windowInsetsPadding(WindowInsets.displayCutout.only(WindowInsetsSides.Horizontal))
            .padding(horizontal = 12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(72.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("内核终端", color = colors.onBackground, fontSize = if (compact) 24.sp else 28.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.weight(1f))
            // Copies only the plain text, so colors and bold are lost; the button is disabled
            // while there is no output.
            TerminalAction("复制输出", enabled = terminal.text.isNotEmpty(), compact = compact) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("内核输出", terminal.text))
                Toast.makeText(context, "输出已复制", Toast.LENGTH_SHORT).show()
            }
            // Enabled only while the terminal reports itself active.
            TerminalAction("结束进程", enabled = terminal.active, compact = compact) { activity.uiStopTerminal() }
            TerminalAction("返回", compact = compact, onClick = onBack)
        }

        // A status containing the given marker string is shown red; otherwise it is green while
        // the process is active or when it equals the exact completion string, and the theme's
        // summary color in all other cases.
        Text(
            terminal.status,
            modifier = Modifier.padding(bottom = 10.dp),
            color = if (terminal.status.contains("失败")) Color(0xFFE5484D)
            else if (terminal.active || terminal.status == "执行完成") Color(0xFF22C77A)
            else colors.onSurfaceVariantSummary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )

        Box(
            modifier = Modifier
                .weight(1f).fillMaxWidth()
                .background(Color(0xFF111217))
                .onSizeChanged {
                    // One column per 8dp of width and one row per 18dp of height, with floors of
                    // 20 and 4. For example, a 1080px-wide box at density 3 gives 1080 / 24 = 45
                    // columns.
                    val columns = (it.width / with(density) { 8.dp.toPx() }).toInt().coerceAtLeast(20)
                    val rows = (it.height / with(density) { 18.dp.toPx() }).toInt().coerceAtLeast(4)
                    activity.uiResizeTerminal(rows, columns)
                }
        ) {
            // The horizontal scroll gives the text unbounded width, so long lines stay on one line
            // instead of wrapping, as in a terminal. Spans with an unspecified color fall back to
            // the light color set here.
            Text(
                terminalText,
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(outputScrollState)
                    .horizontalScroll(horizontalScrollState)
                    .padding(14.dp),
                color = Color(if (terminal.text.isEmpty()) 0xFF8B8D93 else 0xFFE8E8EA),
                fontSize = 14.sp,
                fontFamily = FontFamily.Monospace,
                lineHeight = 19.sp,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth().imePadding().navigationBarsPadding().padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .weight(1f).height(52.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(colors.surfaceContainer)
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // Box stacks its children, so this hint sits under the text field and disappears
                // as soon as any input exists.
                if (input.isEmpty()) {
                    Text("输入选项", color = colors.onSurfaceVariantSummary, fontSize = 16.sp)
                }
                BasicTextField(
                    value = input,
                    onValueChange = { input = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = colors.onSurface, fontSize = 16.sp),
                    singleLine = true,
                    cursorBrush = SolidColor(colors.primary),
                )
            }
            TerminalAction("粘贴", compact = compact) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Takes only the first clip item, coerced to text, and replaces the current input
                // instead of appending to it. An empty or missing clip leaves the input unchanged.
                clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString()?.let { input = it }
            }
            TerminalAction("发送", enabled = terminal.active, compact = compact) {
                // The input is cleared only when the activity reports that the write was accepted;
                // on false the text is kept and a toast is shown.
                if (activity.uiSendTerminalInput(input)) input = "" else Toast.makeText(context, "终端进程已结束", Toast.LENGTH_SHORT).show()
            }
        }
    }
}

// Each style char holds the ANSI color index plus one in its low 9 bits and the bold flag in bit 9.
private fun buildTerminalText(text: String, styles: String): AnnotatedString {
    // The whole text is appended first, then styles are added over it, so any text beyond the end
    // of the styles string stays unstyled.
    return buildAnnotatedString {
        append(text)
        var index = 0
        val length = minOf(text.length, styles.length)
        while (index < length) {
            val encoded = styles[index]
            // Finds the exclusive end of the run of identical style chars, so one span covers the
            // whole run instead of one span per character.
            val end = run {
                var value = index + 1
                while (value < length && styles[value] == encoded) value += 1
                value
            }
            // A zero char means default style and adds no span. If the color bits are zero but
            // bold is set, the span is bold with an unspecified color. For example, code 514 is
            // 512 + 2, which gives index 1 with bold, and `ansiColor` then picks the bright entry
            // 9.
            if (encoded != 0.toChar()) addStyle(
                SpanStyle(
                    color = (encoded.code and ANSI_COLOR_MASK)
                        .minus(1)
                        .takeIf { it >= 0 }
                        ?.let { ansiColor(it, encoded.code and ANSI_BOLD != 0) }
                        ?: Color.Unspecified,
                    fontWeight = if (encoded.code and ANSI_BOLD != 0) FontWeight.Bold else null,
                ),
                index,
                end,
            )
            // Jumps past the run; `end` is always greater than `index`, so the loop always
            // advances.
            index = end
        }
    }
}

/**
 * Entries 0 to 7 are the normal colors and 8 to 15 their bright variants, in the standard 16-color
 * ANSI order.
 */
private val ansiBaseColors = arrayOf(
    Color(0xFF4D4D4D), Color(0xFFCD3131), Color(0xFF0DBC79), Color(0xFFE5E510),
    Color(0xFF2472C8), Color(0xFFBC3FBC), Color(0xFF11A8CD), Color(0xFFE5E5E5),
    Color(0xFF666666), Color(0xFFF14C4C), Color(0xFF23D18B), Color(0xFFF5F543),
    Color(0xFF3B8EEA), Color(0xFFD670D6), Color(0xFF29B8DB), Color(0xFFFFFFFF),
)

/**
 * Nine bits, so indices up to 510 can be stored after the plus-one offset.
 */
private const val ANSI_COLOR_MASK = 511

/**
 * Bit 9 sits just above the color mask, so the two fields never overlap.
 */
private const val ANSI_BOLD = 1 shl 9

/**
 * Callers pass only non-negative indices. Bold maps the eight normal colors to their bright
 * variants, while bright indices stay as they are.
 */
private fun ansiColor(index: Int, bold: Boolean): Color = when {
    bold && index in 0..7 -> ansiBaseColors[index + 8]
    index < ansiBaseColors.size -> ansiBaseColors[index]
    // The 6×6×6 xterm cube, where index 196 gives value 180, so the levels are 180/36 = 5, 30 % 6
    // = 0 and 180 % 6 = 0, which is (255, 0, 0).
    index in 16..231 -> {
        val value = index - 16
        val levels = intArrayOf(0, 95, 135, 175, 215, 255)
        Color(levels[value / 36], levels[(value / 6) % 6], levels[value % 6])
    }
    else -> {
        // The grayscale ramp: 232 gives 8 and 255 gives 238. Indices above 255, which are possible
        // up to 510, clamp to 238.
        val gray = ((index.coerceIn(232, 255) - 232) * 10 + 8).coerceAtMost(255)
        Color(gray, gray, gray)
    }
}

/**
 * Disabling turns off the click and greys the label; compact mode reduces the padding and font
 * size so the header row fits on narrow screens.
 */
@Composable
private fun TerminalAction(text: String, enabled: Boolean = true, compact: Boolean = false, onClick: () -> Unit) {
    val colors = MiuixTheme.colorScheme
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = if (compact) 7.dp else 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text,
            color = if (enabled) colors.primary else colors.onSurfaceVariantSummary,
            fontSize = if (compact) 13.sp else 15.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
