package com.vt.launcher

import androidx.activity.compose.setContent
import com.vt.launcher.ui.VTApp
import com.vt.launcher.ui.uiState
import com.vt.launcher.ui.theme.VTTheme
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// The settings page as VTApp composes it, drawn by the miuix stand-in in stubs/.
@RunWith(RobolectricTestRunner::class)
class MiuixStandInTest {
    @Test
    fun settingsPageShowsRowsAndRandomPackageDialogOpensAndCloses() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setContent { VTTheme(colorMode = 0) { VTApp(activity, activity.uiState()) } }
        settle()
        val texts = activity.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("设置", "设备信息", "工具", "随机包名", "使用随机包名生成并安装", "关于我们")))
        // The dialog is composed with show = false, so its buttons are not on screen yet.
        assertFalse(activity.texts().contains("生成并安装"))

        activity.click("随机包名")
        assertTrue(activity.texts().containsAll(listOf("包名", "换一个随机包名", "生成并安装")))

        activity.click("取消")
        assertFalse(activity.texts().contains("生成并安装"))
    }
}
