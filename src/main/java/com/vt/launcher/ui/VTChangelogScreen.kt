/*
 * Renders a changelog screen: a blurred top bar with a back button over a scrolling list that
 * shows a latest-version entry taken from the remote session state, followed by the local history
 * bundled in assets. The local file is read whole and its bytes are passed to
 * AssetIntegrity.matches with BuildConfig.CHANGELOG_SHA256 before any JSON parsing. Any failure in
 * reading, checking or parsing collapses to null, which the screen shows as a verification-failure
 * card instead of history. Parsing drops malformed entries one by one, so a partly bad file still
 * yields its valid entries.
 */
package com.vt.launcher.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.add
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vt.launcher.AssetIntegrity
import com.vt.launcher.BuildConfig
import com.vt.launcher.MainActivity
import com.vt.launcher.t3.T3Changelog
import com.vt.launcher.t3.T3Policy
import com.vt.launcher.ui.util.BlurredBar
import com.vt.launcher.ui.util.rememberBlurBackdrop
import java.io.ByteArrayInputStream
import org.json.JSONArray
import org.json.JSONObject
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.blur.layerBackdrop
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.Back
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.utils.overScrollVertical
import top.yukonga.miuix.kmp.utils.scrollEndHaptic

@Composable
fun VTChangelogScreen(
    activity: MainActivity,
    uiState: VTUiState,
    onBack: () -> Unit
) {
    val colorScheme = MiuixTheme.colorScheme
    val scrollBehavior = MiuixScrollBehavior()
    // The backdrop is null when blur is off. In that case the bar uses the surface colour;
    // otherwise the bar is transparent so the blurred list shows through. The list registers
    // itself as the backdrop layer only when the backdrop is non-null.
    val topAppBarBlurBackdrop = rememberBlurBackdrop(enableBlur = uiState.enableBlur)
    val topAppBarColor = if (topAppBarBlurBackdrop != null) Color.Transparent else colorScheme.surface
    // Keyed on the activity, so the version code is computed once rather than on every
    // recomposition.
    val currentVersionCode = remember(activity) { appVersionCode(activity) }
    // Collecting the state recomposes this screen when the session changes, so the remote entry
    // can appear once a document arrives. A null document gives a null remote changelog.
    val sessionState by activity.uiT3Session().state.collectAsState()
    val remoteLatestChangelog = sessionState.document?.latestLog
    // A null result hides the whole latest-version section below.
    val latestChangelog = T3Policy.newerChangelog(remoteLatestChangelog, currentVersionCode)
    // Keyed on activity and version code, so the asset read and check happen once. The safe calls
    // keep a failed load as null rather than an empty list. Example: with current code 42 and
    // entries 40, 45, 42, the result is 42 then 40.
    val changelogEntries = remember(activity, currentVersionCode) {
        loadLocalChangelog(activity)
            ?.filter { it.versionCode <= currentVersionCode }
            ?.sortedByDescending { it.versionCode }
    }

    Scaffold(
        topBar = {
            BlurredBar(backdrop = topAppBarBlurBackdrop) {
                TopAppBar(
                    title = "更新日志",
                    color = topAppBarColor,
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            // Flips the back arrow horizontally in right-to-left layouts so it
                            // points toward the start edge.
                            val layoutDirection = LocalLayoutDirection.current
                            Icon(
                                modifier = Modifier.graphicsLayer { if (layoutDirection == LayoutDirection.Rtl) scaleX = -1f },
                                imageVector = MiuixIcons.Back,
                                contentDescription = "返回",
                                tint = colorScheme.onBackground
                            )
                        }
                    },
                    scrollBehavior = scrollBehavior
                )
            }
        },
        popupHost = { },
        contentWindowInsets = WindowInsets.systemBars
            .add(WindowInsets.displayCutout)
            .only(WindowInsetsSides.Horizontal)
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxHeight()
                .then(if (topAppBarBlurBackdrop != null) Modifier.layerBackdrop(topAppBarBlurBackdrop) else Modifier)
                .scrollEndHaptic()
                .overScrollVertical()
                .nestedScroll(scrollBehavior.nestedScrollConnection)
                .padding(horizontal = 12.dp),
            contentPadding = innerPadding
        ) {
            // Shown only when a latest changelog exists; the title and card share one lazy item.
            latestChangelog?.let { changelog ->
                item {
                    ChangelogSectionTitle("最新版本更新日志")
                    ChangelogCard(changelog)
                }
            }
            // Null means the asset was missing, failed the integrity check or threw while parsing.
            // An empty list instead shows only the history heading.
            if (changelogEntries == null) {
                item {
                    ChangelogSectionTitle("更新日志校验失败")
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            text = "本地日志文件已损坏或被修改，请重新安装官方版本。",
                            modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
                            color = colorScheme.onSurfaceVariantSummary,
                            fontSize = 15.sp
                        )
                    }
                }
            } else {
                item {
                    ChangelogSectionTitle("历史更新日志")
                }
                // Lazy list keys must be unique, so each versionCode is expected to appear at most
                // once in the file.
                items(
                    count = changelogEntries.size,
                    key = { changelogEntries[it].versionCode }
                ) { index ->
                    ChangelogCard(changelogEntries[index])
                    Spacer(modifier = Modifier.height(12.dp))
                }
            }
            // Trailing spacer sized to the navigation bar inset, because the scaffold insets are
            // horizontal only; this lets the last card scroll clear of the bar.
            item { Spacer(modifier = Modifier.navigationBarsPadding()) }
        }
    }
}

@Composable
private fun ChangelogSectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 6.dp, top = 24.dp, bottom = 10.dp),
        color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun ChangelogCard(changelog: T3Changelog) {
    val colorScheme = MiuixTheme.colorScheme
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 16.dp)
        ) {
            Text(
                text = "v${changelog.versionName}",
                color = colorScheme.onSurface,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            // Local entries reach this point already trimmed and without blank lines, so each
            // bullet has text.
            changelog.logs.forEach { line ->
                Text(
                    text = "• $line",
                    modifier = Modifier.padding(top = 8.dp),
                    color = colorScheme.onSurfaceVariantSummary,
                    fontSize = 15.sp
                )
            }
        }
    }
}

/**
 * The asset is read into memory once, so the exact bytes that are checked are the ones parsed. Any
 * exception, including a missing asset or malformed JSON, yields null.
 */
private fun loadLocalChangelog(context: Context): List<T3Changelog>? = try {
    val bytes = context.assets.open("changelog.json").use { it.readBytes() }
    val valid = ByteArrayInputStream(bytes).use {
        AssetIntegrity.matches(it, BuildConfig.CHANGELOG_SHA256)
    }
    // Parsing runs only after a successful match; a mismatch returns null without looking at the
    // content.
    if (!valid) null else parseChangelogArray(JSONArray(bytes.toString(Charsets.UTF_8)))
} catch (e: Exception) {
    null
}

private fun parseChangelogArray(json: JSONArray): List<T3Changelog> = buildList {
    for (index in 0 until json.length()) {
        // optJSONObject gives null for elements that are not objects, and the entry parser rejects
        // those. File order is preserved.
        parseChangelogEntry(json.optJSONObject(index))?.let(::add)
    }
}

private fun parseChangelogEntry(json: JSONObject?): T3Changelog? {
    if (json == null) return null
    // A missing or non-numeric versionCode falls back to 0, which the check below rejects.
    val versionCode = json.optLong("versionCode", 0L)
    val versionName = json.optString("versionName").trim()
    // An entry without a logs array is dropped outright.
    val logs = json.optJSONArray("logs") ?: return null
    val changelogLines = buildList {
        for (index in 0 until logs.length()) {
            // Lines are trimmed and blank ones skipped. Example: [" fix ", "  "] becomes ["fix"].
            val line = logs.optString(index).trim()
            if (line.isNotEmpty()) add(line)
        }
    }
    // An entry must have a positive version code, a non-blank name and at least one line. For
    // example, versionCode 3, name " 1.2 " and logs ["a"] give T3Changelog(3, "1.2", ["a"]).
    if (versionCode <= 0L || versionName.isEmpty() || changelogLines.isEmpty()) return null
    return T3Changelog(versionCode, versionName, changelogLines)
}
