// Stand-in for the overlay dialog of the miuix UI library (top.yukonga.miuix.kmp.overlay),
// written from this app's call sites only. It hosts itself in a platform dialog window, since the
// app's Scaffolds pass an empty popupHost.
package top.yukonga.miuix.kmp.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Shows a dialog with [title], [summary] and [content] while [show] is true. Back and taps outside
 * call [onDismissRequest]; the caller decides whether to clear [show].
 */
@Composable
fun OverlayDialog(
    show: Boolean,
    title: String,
    summary: String,
    onDismissRequest: () -> Unit,
    content: @Composable () -> Unit,
) {
    if (!show) return
    Dialog(onDismissRequest = onDismissRequest) {
        val colors = MiuixTheme.colorScheme
        val textStyles = MiuixTheme.textStyles
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(32.dp))
                .background(colors.surface)
                .padding(24.dp),
        ) {
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                color = colors.onSurface,
                fontSize = textStyles.title4.fontSize,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )
            Text(
                text = summary,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp, bottom = 16.dp),
                color = colors.onSurfaceVariantSummary,
                fontSize = textStyles.body2.fontSize,
                textAlign = TextAlign.Center,
            )
            content()
        }
    }
}
