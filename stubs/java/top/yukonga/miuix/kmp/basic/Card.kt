// Stand-in for the card and text button of the miuix UI library (top.yukonga.miuix.kmp.basic),
// written from this app's call sites only.
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.theme.MiuixTheme

private val CardShape = RoundedCornerShape(16.dp)
private val ButtonShape = RoundedCornerShape(16.dp)

@Immutable
class CardColors(val color: Color)

object CardDefaults {
    @Composable
    fun defaultColors(color: Color = MiuixTheme.colorScheme.surfaceContainer): CardColors = CardColors(color)
}

/** A rounded container; with [onClick] the whole card is clickable, with a press indication if [showIndication]. */
@Composable
fun Card(
    modifier: Modifier = Modifier,
    insideMargin: PaddingValues = PaddingValues(0.dp),
    colors: CardColors = CardDefaults.defaultColors(),
    showIndication: Boolean = false,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier
            .clip(CardShape)
            .background(colors.color)
            .then(
                if (onClick != null) {
                    Modifier.clickable(
                        interactionSource = null,
                        indication = if (showIndication) LocalIndication.current else null,
                        onClick = onClick,
                    )
                } else {
                    Modifier
                }
            )
            .padding(insideMargin),
        content = content,
    )
}

@Immutable
class TextButtonColors(val color: Color, val textColor: Color)

object ButtonDefaults {
    val MinWidth: Dp = 58.dp
    val MinHeight: Dp = 40.dp
    val InsideMargin: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 10.dp)

    @Composable
    fun textButtonColors(
        color: Color = MiuixTheme.colorScheme.secondaryVariant,
        textColor: Color = MiuixTheme.colorScheme.onSecondaryVariant,
    ): TextButtonColors = TextButtonColors(color, textColor)

    @Composable
    fun textButtonColorsPrimary(): TextButtonColors =
        TextButtonColors(MiuixTheme.colorScheme.primary, MiuixTheme.colorScheme.onPrimary)
}

/** A filled button holding one line of text; disabled, it is drawn faded and ignores clicks. */
@Composable
fun TextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: TextButtonColors = ButtonDefaults.textButtonColors(),
    minWidth: Dp = ButtonDefaults.MinWidth,
    minHeight: Dp = ButtonDefaults.MinHeight,
    insideMargin: PaddingValues = ButtonDefaults.InsideMargin,
    textStyle: TextStyle = MiuixTheme.textStyles.button,
) {
    val alpha = if (enabled) 1f else 0.5f
    Box(
        modifier = modifier
            .defaultMinSize(minWidth = minWidth, minHeight = minHeight)
            .clip(ButtonShape)
            .background(colors.color.copy(alpha = colors.color.alpha * alpha))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(insideMargin),
        contentAlignment = Alignment.Center,
    ) {
        BasicText(
            text = text,
            style = textStyle.merge(
                color = colors.textColor.copy(alpha = colors.textColor.alpha * alpha),
                textAlign = TextAlign.Center,
            ),
        )
    }
}
