/*
 * Shows a dialog that lets the user edit a package name and an app name, then hands the trimmed
 * values to the caller's onGenerate callback. Validity is recomputed from the trimmed inputs on
 * each recomposition, but errors appear only after the generate button is pressed, and any edit
 * hides them again. While generation runs, the form is replaced by a progress view and dismissal
 * is ignored. The onComplete callback clears the busy state and closes the dialog only on success.
 */
package com.vt.launcher.ui.component.miuix

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.random.Random
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.LinearProgressIndicator
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.basic.TextField
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.overlay.OverlayDialog

/**
 * Requires at least two dot-separated segments, each starting with a letter and followed by
 * letters, digits or underscores; "com.app" matches, while "app" and "com.1app" do not.
 */
private val packageNamePattern = Regex("^[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+$")

/** 生成一个随机包名：首字符为小写字母，后接 7 个小写字母或数字。 */
private fun randomPackageName(): String {
    val suffix = buildString {
        append(('a'..'z').random())
        repeat(7) {
            // nextInt(36) yields 0 to 35, which covers every index of the 36-character alphabet.
            append("abcdefghijklmnopqrstuvwxyz0123456789"[Random.nextInt(36)])
        }
    }
    // The result is always 15 + 8 = 23 characters, and its last segment starts with a letter, so
    // it passes both the pattern and the 223-character limit.
    return "com.victorious.$suffix"
}

@Composable
fun RandomPackageDialog(
    show: Boolean,
    onDismissRequest: () -> Unit,
    onGenerate: (packageName: String, appName: String, onComplete: (Boolean) -> Unit) -> Unit
) {
    // These states are keyed on show, so toggling the dialog resets them to a fresh random name,
    // the default app name and no visible errors.
    var packageName by remember(show) { mutableStateOf(randomPackageName()) }
    var appName by remember(show) { mutableStateOf("VICTORIOUS") }
    var showValidation by remember(show) { mutableStateOf(false) }
    var isGenerating by remember(show) { mutableStateOf(false) }

    // Outside dismissals are ignored while isGenerating is true, so the dialog cannot close before
    // onComplete arrives.
    OverlayDialog(
        show = show,
        title = if (isGenerating) "正在生成" else "随机包名",
        summary = if (isGenerating) "正在制作安装包，请稍候。" else "自定义包名和 APP 名称，本机生成完成后会自动打开安装界面。",
        onDismissRequest = {
            if (!isGenerating) onDismissRequest()
        }
    ) {
        val trimmedPkg = packageName.trim()
        val trimmedApp = appName.trim()
        // Surrounding spaces do not fail validation because they are trimmed here, and only the
        // trimmed values reach onGenerate.
        val packageOk = trimmedPkg.length <= 223 && packageNamePattern.matches(trimmedPkg)
        val appNameOk = trimmedApp.isNotEmpty()
        if (isGenerating) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp)
                )
                Text("正在生成并签名安装包…")
            }
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("包名")
                TextField(
                    value = packageName,
                    onValueChange = { value ->
                        packageName = value
                        showValidation = false
                    },
                    maxLines = 1
                )
                // Empty input gets its own message; any other failure, such as a single segment or
                // an overlong name, gets the generic one.
                if (showValidation && !packageOk) {
                    Text(
                        text = if (trimmedPkg.isEmpty()) "包名不能为空" else "请输入合法的包名",
                        color = Color(0xFFE53935)
                    )
                }

                Text("APP 名称", modifier = Modifier.padding(top = 4.dp))
                TextField(
                    value = appName,
                    onValueChange = { value ->
                        appName = value
                        showValidation = false
                    },
                    maxLines = 1
                )
                if (showValidation && !appNameOk) {
                    Text("APP 名称不能为空", color = Color(0xFFE53935))
                }

                TextButton(
                    text = "换一个随机包名",
                    onClick = {
                        packageName = randomPackageName()
                        showValidation = false
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                )
                TextButton(
                    text = "生成并安装",
                    onClick = {
                        showValidation = true
                        if (packageOk && appNameOk) {
                            isGenerating = true
                            // The dialog stays on the progress view until onComplete runs. On
                            // failure it returns to the form with the inputs kept, so the user can
                            // retry.
                            onGenerate(trimmedPkg, trimmedApp) { success ->
                                isGenerating = false
                                if (success) onDismissRequest()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.textButtonColorsPrimary()
                )
                // Cancel is only reachable from the form, so it never interrupts a running
                // generation.
                TextButton(
                    text = "取消",
                    onClick = onDismissRequest,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
