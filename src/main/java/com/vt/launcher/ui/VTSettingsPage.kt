/*
 * Builds the settings screen: a scaffold whose top bar sits over an optional blurred backdrop, and
 * a list with one item that holds a device-info card and two cards of tool entries. Shown values
 * come from uiState, Build constants and the app version. Taps call MainActivity methods or the
 * onOpenTheme and onOpenAbout callbacks. The only local state is the flag that shows the random
 * package dialog, kept inside ToolsSection. Changes in uiState appear only when SettingsPage
 * recomposes with a new value.
 */
package com.vt.launcher.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.add
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.input.nestedscroll.nestedScroll
import com.vt.launcher.MainActivity
import com.vt.launcher.ui.component.miuix.RandomPackageDialog
import com.vt.launcher.ui.util.rememberBlurBackdrop
import com.vt.launcher.ui.util.BlurredBar
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.SmallTitle
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.blur.layerBackdrop
import top.yukonga.miuix.kmp.preference.ArrowPreference
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.utils.overScrollVertical
import top.yukonga.miuix.kmp.utils.scrollEndHaptic

/**
 * Entry point of the page. bottomPadding is added as empty space after all content, so the last
 * card can scroll clear of whatever the caller draws over the bottom edge.
 */
@Composable
fun SettingsPage(
    activity: MainActivity,
    uiState: VTUiState,
    bottomPadding: Dp,
    onOpenTheme: () -> Unit,
    onOpenAbout: () -> Unit
) {
    val colorScheme = MiuixTheme.colorScheme
    val scrollBehavior = MiuixScrollBehavior()
    // When this returns null, blur is off for the page: the bar gets an opaque surface color and
    // the Box below skips layerBackdrop, so the two null checks must stay in step.
    val blurBackdrop = rememberBlurBackdrop(uiState.enableBlur)
    // A transparent bar lets the blurred list content show through BlurredBar. Without blur an
    // opaque surface color keeps scrolled items from showing under the title.
    val topBarColor = if (blurBackdrop != null) Color.Transparent else colorScheme.surface

    // The content insets cover only the horizontal sides of the system bars and display cutout.
    // Vertical room is left to the Scaffold's inner padding, which is handed to the list as
    // contentPadding.
    Scaffold(
        topBar = {
            BlurredBar(blurBackdrop) {
                TopAppBar(title = "设置", color = topBarColor, scrollBehavior = scrollBehavior)
            }
        },
        popupHost = { },
        contentWindowInsets = WindowInsets.systemBars
            .add(WindowInsets.displayCutout)
            .only(WindowInsetsSides.Horizontal),
        content = { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(if (blurBackdrop != null) Modifier.layerBackdrop(blurBackdrop) else Modifier)
            ) {
                // nestedScroll ties list scrolling to scrollBehavior, so the TopAppBar reacts to
                // scrolling. The 12dp horizontal padding applies to the whole list, not to each
                // card.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .scrollEndHaptic()
                        .overScrollVertical()
                        .nestedScroll(scrollBehavior.nestedScrollConnection)
                        .padding(horizontal = 12.dp),
                    contentPadding = innerPadding,
                    content = remember<LazyListScope.() -> Unit>(activity, uiState, onOpenTheme, onOpenAbout, bottomPadding) {
                        {
                            // The whole page is one lazy item. The content lambda is remembered
                            // with activity, uiState, both callbacks and bottomPadding as keys, so
                            // it is rebuilt whenever any of them changes and stays the same object
                            // otherwise.
                            item {
                                SettingsResponsiveContent(
                                    activity = activity,
                                    uiState = uiState,
                                    onOpenTheme = onOpenTheme,
                                    onOpenAbout = onOpenAbout,
                                    modifier = Modifier.padding(top = 8.dp, bottom = 12.dp)
                                )
                                // Space after the content, sized to the caller's bottomPadding.
                                // For example, a 80dp padding leaves 80dp of blank scroll area
                                // under the last card.
                                Spacer(Modifier.height(bottomPadding))
                            }
                        }
                    }
                )
            }
        }
    )
}

/**
 * Stacks the device section above the tools section with a 12dp gap. It passes the callbacks
 * through unchanged.
 */
@Composable
private fun SettingsResponsiveContent(
    activity: MainActivity,
    uiState: VTUiState,
    onOpenTheme: () -> Unit,
    onOpenAbout: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        DeviceInfoSection(activity = activity, uiState = uiState)
        ToolsSection(
            activity = activity,
            uiState = uiState,
            onOpenTheme = onOpenTheme,
            onOpenAbout = onOpenAbout
        )
    }
}

/**
 * Read-only card of rows. It holds no state, and the row list is rebuilt on every recomposition
 * from uiState and Build.
 */
@Composable
private fun DeviceInfoSection(
    activity: MainActivity,
    uiState: VTUiState,
    modifier: Modifier = Modifier
) {
    val colorScheme = MiuixTheme.colorScheme
    // Only the Root row gets an explicit color: a fixed color when root is granted, onSurface when
    // it is not.
    val rootColor = if (uiState.rootOk) Color(0xFF36D167) else colorScheme.onSurface
    // Keyed on activity, so the version lookup runs once per activity instance and not on each
    // recomposition.
    val version = remember(activity) { appVersionName(activity) }

    // Rows appear in this list's order. Rows without a third argument have a null valueColor and
    // fall back to the summary color in DeviceInfoRow. The ABI row uses the first entry of
    // SUPPORTED_ABIS and shows the fixed text "arm64-v8a" only when that array is empty.
    val items = listOf(
        DeviceInfoItem("Root", if (uiState.rootOk) "已授权" else "未授权", rootColor),
        DeviceInfoItem("内核", uiState.kernel),
        DeviceInfoItem("核心状态", uiState.status),
        DeviceInfoItem("APK 版本", "v$version"),
        DeviceInfoItem("设备型号", Build.MODEL),
        DeviceInfoItem("系统版本", "Android ${Build.VERSION.RELEASE}"),
        DeviceInfoItem("处理器架构", Build.SUPPORTED_ABIS.firstOrNull() ?: "arm64-v8a"),
        DeviceInfoItem("内存", uiState.memory)
    )

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SmallTitle(text = "设备信息")
        Card(
            modifier = Modifier.fillMaxWidth(),
            insideMargin = PaddingValues(0.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                items.forEach { item ->
                    DeviceInfoRow(item = item)
                }
            }
        }
    }
}

/**
 * Title on the left and value pushed to the right edge by SpaceBetween, each kept to a single
 * line.
 */
@Composable
private fun DeviceInfoRow(item: DeviceInfoItem) {
    val colorScheme = MiuixTheme.colorScheme

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = item.title,
            color = colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            maxLines = 1
        )
        // The 20dp start padding keeps a gap from the title. A value too long for the remaining
        // width is cut with an ellipsis rather than wrapping.
        Text(
            text = item.value,
            modifier = Modifier.padding(start = 20.dp),
            color = item.valueColor ?: colorScheme.onSurfaceVariantSummary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Tool entries. Each row either flips the local dialog flag, calls a MainActivity method, copies
 * the feedback address or invokes a caller callback. None of them changes uiState directly.
 */
@Composable
private fun ToolsSection(
    activity: MainActivity,
    uiState: VTUiState,
    onOpenTheme: () -> Unit,
    onOpenAbout: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colorScheme = MiuixTheme.colorScheme
    val iconTint = colorScheme.onBackground
    val iconModifier = Modifier.padding(end = 6.dp)
    // Local to this composable, so the dialog's open state survives recomposition but not the
    // section leaving composition.
    var showRandomPackageDialog by remember { mutableStateOf(false) }

    // Remembered without keys so the dialog gets the same dismiss lambda on every recomposition.
    val onDismissDialog = remember { { showRandomPackageDialog = false } }
    // Keyed on activity. It forwards the dialog's package and app names to uiGenerateAndInstall
    // and passes the success flag back through onFinished, so the dialog learns the outcome.
    val onGenerate = remember(activity) {
        { packageName: String, appName: String, onFinished: (Boolean) -> Unit ->
            activity.uiGenerateAndInstall(packageName, appName) { success -> onFinished(success) }
        }
    }

    // Always composed, with visibility driven by the show flag. The first row sets the flag to
    // true, and only onDismissRequest sets it back to false.
    RandomPackageDialog(
        show = showRandomPackageDialog,
        onDismissRequest = onDismissDialog,
        onGenerate = onGenerate
    )

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SmallTitle(text = "工具")
        Card(modifier = Modifier.fillMaxWidth()) {
            ArrowPreference(
                title = "随机包名",
                summary = "使用随机包名生成并安装",
                startAction = {
                    Icon(
                        imageVector = Icons.Rounded.Shuffle,
                        contentDescription = null,
                        modifier = iconModifier,
                        tint = iconTint
                    )
                },
                onClick = { showRandomPackageDialog = true }
            )
            ArrowPreference(
                title = "主题设置",
                summary = "外观、底栏和界面缩放",
                startAction = {
                    Icon(
                        imageVector = Icons.Rounded.Palette,
                        contentDescription = null,
                        modifier = iconModifier,
                        tint = iconTint
                    )
                },
                onClick = onOpenTheme
            )
            // The summary reads uiState.rootOk. Tapping only calls uiCheckRoot, so the text
            // changes only after a new uiState with a different rootOk reaches this page.
            ArrowPreference(
                title = "Root 检测",
                summary = if (uiState.rootOk) "已授权，点击重新检测" else "未授权，点击重新检测",
                startAction = {
                    Icon(
                        imageVector = Icons.Rounded.Security,
                        contentDescription = null,
                        modifier = iconModifier,
                        tint = iconTint
                    )
                },
                onClick = { activity.uiCheckRoot() }
            )
            ArrowPreference(
                title = "Su 路径",
                summary = "默认 su，可自定义",
                startAction = {
                    Icon(
                        imageVector = Icons.Rounded.Tune,
                        contentDescription = null,
                        modifier = iconModifier,
                        tint = iconTint
                    )
                },
                onClick = { activity.uiEditSuPath() }
            )
        }

        Spacer(Modifier.height(12.dp))

        Card(modifier = Modifier.fillMaxWidth()) {
            ArrowPreference(
                title = "加入 Telegram",
                summary = "更新通知 · 交流反馈",
                startAction = {
                    Icon(
                        imageVector = Icons.AutoMirrored.Rounded.Send,
                        contentDescription = null,
                        modifier = iconModifier,
                        tint = iconTint
                    )
                },
                onClick = { activity.uiOpenTelegram() }
            )
            // The summary shows the address as a literal string, separate from FEEDBACK_EMAIL.
            // Tapping copies the constant to the clipboard as plain text and then shows a short
            // toast.
            ArrowPreference(
                title = "问题反馈",
                summary = "feedback@app.example · 点击复制",
                startAction = {
                    Icon(
                        imageVector = Icons.Rounded.Email,
                        contentDescription = null,
                        modifier = iconModifier,
                        tint = iconTint
                    )
                },
                onClick = {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("反馈邮箱", FEEDBACK_EMAIL)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(activity, "反馈邮箱已复制", Toast.LENGTH_SHORT).show()
                }
            )
            ArrowPreference(
                title = "关于我们",
                summary = "应用信息与版本",
                startAction = {
                    Icon(
                        imageVector = Icons.Rounded.Info,
                        contentDescription = null,
                        modifier = iconModifier,
                        tint = iconTint
                    )
                },
                onClick = onOpenAbout
            )
        }
    }
}

/**
 * The text copied by the feedback row. The row's summary repeats it literally, so a change here
 * needs the same change there.
 */
private const val FEEDBACK_EMAIL = "feedback@app.example"
