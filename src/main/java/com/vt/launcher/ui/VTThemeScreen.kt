package com.vt.launcher.ui

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.add
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.BlurOn
import androidx.compose.material.icons.rounded.CallToAction
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import com.vt.launcher.MainActivity
import com.vt.launcher.ui.util.BlurredBar
import com.vt.launcher.ui.util.rememberBlurBackdrop
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.SmallTitle
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.blur.layerBackdrop
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.Back
import top.yukonga.miuix.kmp.preference.ArrowPreference
import top.yukonga.miuix.kmp.theme.MiuixTheme

// 缩放档位都落在 VTComposeHost 的 0.8-1.1 区间内
private val PAGE_SCALES = listOf(0.8f, 0.9f, 1f, 1.1f)

/**
 * Theme settings: theme mode, top-bar blur, bottom-bar style, predictive back and page scale.
 * Every change goes through the MainActivity setters, which persist it and call
 * VTComposeHost.notifyChanged(), so uiState comes back already updated.
 */
@Composable
fun VTThemeScreen(
    activity: MainActivity,
    uiState: VTUiState,
    onBack: () -> Unit,
) {
    val scheme = MiuixTheme.colorScheme
    val scrollBehavior = MiuixScrollBehavior()
    val backdrop = rememberBlurBackdrop(uiState.enableBlur)
    val topBarColor = if (backdrop != null) Color.Transparent else scheme.surface
    // The stored scale may lie outside the range; the selected step is the one actually applied.
    val appliedScale = uiState.pageScale.coerceIn(0.8f, 1.1f)

    BackHandler(onBack = onBack)

    Scaffold(
        topBar = {
            BlurredBar(backdrop) {
                TopAppBar(
                    title = "主题设置",
                    color = topBarColor,
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(
                                imageVector = MiuixIcons.Back,
                                contentDescription = "返回",
                                tint = scheme.onBackground,
                            )
                        }
                    },
                    scrollBehavior = scrollBehavior,
                )
            }
        },
        popupHost = { },
        contentWindowInsets = WindowInsets.systemBars
            .add(WindowInsets.displayCutout)
            .only(WindowInsetsSides.Horizontal),
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(if (backdrop != null) Modifier.layerBackdrop(backdrop) else Modifier)
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(scrollBehavior.nestedScrollConnection)
                    .padding(horizontal = 12.dp),
                contentPadding = padding,
            ) {
                item {
                    Column(Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 12.dp).navigationBarsPadding()) {
                        SmallTitle(text = "深色模式")
                        ChoiceRow(
                            labels = listOf("跟随系统", "浅色", "深色"),
                            selected = uiState.themeMode.takeIf { it in 0..2 } ?: 1,
                            onSelect = { activity.uiSetThemeMode(it) },
                        )
                        SmallTitle(text = "界面效果")
                        Card(modifier = Modifier.fillMaxWidth()) {
                            TogglePreference("顶栏模糊", Icons.Rounded.BlurOn, uiState.enableBlur) {
                                activity.uiSetEnableBlur(it)
                            }
                            TogglePreference("悬浮底栏", Icons.Rounded.CallToAction, uiState.floatingBottomBar) {
                                activity.uiSetFloatingBottomBar(it)
                            }
                            TogglePreference(
                                "液态玻璃", Icons.Rounded.AutoAwesome, uiState.liquidGlass,
                                note = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) "需要 Android 13 及以上" else null,
                            ) { activity.uiSetLiquidGlass(it) }
                            // VTApplication 只在启动时读取，所以改动要到下次启动才生效
                            TogglePreference(
                                "预测性返回", Icons.AutoMirrored.Rounded.ArrowBack, uiState.predictiveBack,
                                note = "重启应用后生效",
                            ) { activity.uiSetPredictiveBack(it) }
                        }
                        SmallTitle(text = "界面缩放")
                        ChoiceRow(
                            labels = PAGE_SCALES.map { "${(it * 100).toInt()}%" },
                            selected = PAGE_SCALES.indexOfFirst { kotlin.math.abs(it - appliedScale) < 0.001f },
                            onSelect = { activity.uiSetPageScale(PAGE_SCALES[it]) },
                        )
                    }
                }
            }
        }
    }
}

/** A card holding one TextButton per label; the selected one takes the primary colours. */
@Composable
private fun ChoiceRow(labels: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), insideMargin = PaddingValues(12.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            labels.forEachIndexed { index, label ->
                if (index == selected) {
                    TextButton(
                        text = label,
                        onClick = { onSelect(index) },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.textButtonColorsPrimary(),
                    )
                } else {
                    TextButton(text = label, onClick = { onSelect(index) }, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/** On/off row: the summary shows the state and a click flips it. */
@Composable
private fun TogglePreference(
    title: String,
    icon: ImageVector,
    checked: Boolean,
    note: String? = null,
    onChange: (Boolean) -> Unit,
) {
    val state = if (checked) "已开启" else "已关闭"
    ArrowPreference(
        title = title,
        summary = if (note != null) "$state · $note" else state,
        startAction = {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.padding(end = 6.dp),
                tint = MiuixTheme.colorScheme.onBackground,
            )
        },
        onClick = { onChange(!checked) },
    )
}
