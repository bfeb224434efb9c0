// Stand-in for the text field of the miuix UI library (top.yukonga.miuix.kmp.basic), written
// from this app's call sites only.
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** A full-width filled field; maxLines = 1 makes it single-line. */
@Composable
fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    maxLines: Int,
) {
    val colors = MiuixTheme.colorScheme
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        textStyle = MiuixTheme.textStyles.main.copy(color = colors.onSurface),
        singleLine = maxLines == 1,
        maxLines = maxLines,
        cursorBrush = SolidColor(colors.primary),
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(colors.secondaryVariant)
                    .padding(horizontal = 16.dp, vertical = 14.dp),
            ) {
                innerTextField()
            }
        },
    )
}
