/*
 * Shows a full-screen gate driven by a T3State, either a loading screen while the gate is CHECKING
 * or a centered, scrollable panel with a heading, an optional update section and retry/exit
 * buttons. The panel is rebuilt from whatever state the caller passes in. Retry calls refresh on
 * the activity's uiT3Session. Back and exit both finish the activity.
 */
package com.vt.launcher.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.add
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Security
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vt.launcher.MainActivity
import com.vt.launcher.t3.T3Gate
import com.vt.launcher.t3.T3Policy
import com.vt.launcher.t3.T3State
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun VTVerificationScreen(activity: MainActivity, state: T3State) {
    // Registered before the CHECKING early return, so the back gesture finishes the activity even
    // while the loading screen is shown.
    BackHandler { activity.finish() }
    if (state.gate == T3Gate.CHECKING) {
        VTLoadingScreen()
        return
    }
    val colorScheme = MiuixTheme.colorScheme
    // Keyed on the activity, so the version name is looked up once per activity instance rather
    // than on every recomposition.
    val versionName = remember(activity) { appVersionName(activity) }
    val showUpdate = state.gate == T3Gate.UPDATE_REQUIRED
    val update = state.update
    // True only when the gate is UPDATE_REQUIRED, an update record exists and its downloadUrl
    // passes T3Policy.isWebUrl. For example, an UPDATE_REQUIRED state with update == null still
    // shows the update section, but the update button is disabled.
    val updateDownloadable = showUpdate && update != null && T3Policy.isWebUrl(update.downloadUrl)
    // The system bar and display cutout insets are combined so the content stays clear of the
    // status bar, the navigation bar and any notch.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.surface)
            .windowInsetsPadding(WindowInsets.systemBars.add(WindowInsets.displayCutout)),
        contentAlignment = Alignment.Center,
    ) {
        // Width is capped at 600dp so the panel stays narrow on wide screens, and vertical
        // scrolling keeps every button reachable on short or landscape screens.
        Column(
            modifier = Modifier
                .widthIn(max = 600.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Icon(
                imageVector = Icons.Rounded.Security,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = colorScheme.primary,
            )
            // The heading appears for every gate other than CHECKING, not only for
            // UPDATE_REQUIRED.
            Text(
                text = "请更新后继续使用",
                modifier = Modifier.padding(top = 18.dp),
                color = colorScheme.onSurface,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )
            if (showUpdate) {
                Text(
                    text = "VT 内核 · v$versionName",
                    modifier = Modifier.padding(top = 8.dp),
                    color = colorScheme.onSurfaceVariantSummary,
                    fontSize = 14.sp,
                )
                TextButton(
                    text = "立即更新",
                    onClick = {
                        val updateValue = update
                        if (updateDownloadable && updateValue != null) {
                            // The click repeats the updateDownloadable and null checks, so it does
                            // nothing unless a web download URL is available, and updateValue
                            // gives a non-null reference to pass on.
                            openExternalDownload(activity, updateValue.downloadUrl)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp),
                    enabled = updateDownloadable,
                    colors = ButtonDefaults.textButtonColorsPrimary(),
                )
            }
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Disabled while state.contentLoading is true, so refresh cannot be requested
                // again while a load is still running.
                TextButton(
                    text = "重试",
                    onClick = { activity.uiT3Session().refresh() },
                    modifier = Modifier.weight(1f),
                    enabled = !state.contentLoading,
                )
                // Behaves the same as the back handler and closes the activity.
                TextButton(
                    text = "退出",
                    onClick = { activity.finish() },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
