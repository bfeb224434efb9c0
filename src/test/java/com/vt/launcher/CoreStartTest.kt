package com.vt.launcher

import android.app.AlertDialog
import android.content.res.AssetManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import androidx.activity.compose.setContent
import com.vt.launcher.ui.VTKernelTerminalScreen
import com.vt.launcher.ui.theme.VTTheme
import java.io.File
import java.io.InputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowArscAssetManager14
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CoreStartTest {
    private val su = File("stubs/su").absolutePath

    private fun activity(suPath: String? = null, config: Boolean = false): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val editor = activity.getSharedPreferences("vt_loader", 0).edit()
        if (suPath != null) editor.putString("su_path", suPath)
        if (config) listOf("gyro_mode", "cover_check", "anti_record", "no_background").forEach { editor.putInt(it, 0) }
        editor.commit()
        activity.setContent { VTTheme(colorMode = 0) { VTKernelTerminalScreen(activity) {} } }
        settle()
        return activity
    }

    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

    private fun dialogViews() = ShadowAlertDialog.getLatestAlertDialog().window!!.decorView.all()

    private fun save() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(100)
    }

    // The session manager is one per process: leave no terminal open for the next test class.
    @After
    fun closeTerminal() {
        PtySessionManager.get().stop()
        assertTrue(awaitUntil { !PtySessionManager.get().isActive() })
        PtySessionManager.get().setConsoleVisible(false)
    }

    @Test
    fun rootConfigStartInputAndStop() {
        val activity = activity()
        activity.uiEditSuPath()
        dialogViews().filterIsInstance<EditText>().single().setText(su)
        save()
        activity.uiCheckRoot()
        assertTrue(awaitUntil { activity.uiRootOk() })
        assertTrue(activity.uiStatus().startsWith("Root"))

        // 内核陀螺仪、掩体判断开启、防录屏关闭、有后台。
        activity.uiOpenFunctionSettings()
        val groups = dialogViews().filterIsInstance<RadioGroup>()
        listOf(1, 0, 1, 1).forEachIndexed { index, choice -> groups[index].getChildAt(choice).performClick() }
        save()
        assertTrue(activity.uiHasCompleteConfig())

        activity.uiStartCore()
        assertTrue(activity.uiTerminalPageVisible())
        assertTrue(awaitUntil { activity.shows("VT core options: 2 1 0 0") && activity.shows("请输入") })
        assertTrue(activity.uiRunning())
        activity.input("hello")
        activity.click("发送")
        assertTrue(awaitUntil { activity.shows("收到: hello") && activity.uiStatus() == "核心已退出，退出码 0" })
        assertFalse(activity.uiRunning())

        activity.uiStartCore()
        assertTrue(awaitUntil { activity.uiRunning() && activity.shows("请输入") })
        activity.click("结束进程")
        assertTrue(awaitUntil { activity.uiStatus() == "核心已结束" && "已结束" in activity.texts() })
        assertFalse(activity.uiRunning())
    }

    @Test
    fun terminalSizeReachesPtyAsRowsAndColumns() {
        val activity = activity()
        PtySessionManager.get().start(arrayOf("/bin/sh", "-c", "stty size; read line; stty size"), false, 30, 100)
        assertTrue(awaitUntil { activity.shows("30 100") })
        activity.uiResizeTerminal(40, 120)
        assertTrue(activity.uiSendTerminalInput(""))
        assertTrue(awaitUntil { activity.shows("40 120") && !activity.uiRunning() })
    }

    @Test
    fun crLfThroughTheTerminalKeepsTheLine() {
        val activity = activity()
        // The PTY turns the program's CR LF into CR CR LF.
        PtySessionManager.get().start(arrayOf("/bin/sh", "-c", "printf 'first line\\r\\nsecond line\\n'"), false, 24, 80)
        assertTrue(awaitUntil { activity.shows("second line") && !activity.uiRunning() })
        assertTrue(activity.shows("first line"))
    }

    @Test
    fun refusesEmptySuPathNonRootAndIncompleteConfig() {
        val fakeSu = File.createTempFile("fake-su", ".sh").apply {
            writeText("#!/bin/sh\necho 'uid=2000(shell) gid=2000(shell)'\n")
            setExecutable(true)
            deleteOnExit()
        }
        val activity = activity(fakeSu.path)
        activity.uiEditSuPath()
        dialogViews().filterIsInstance<EditText>().single().setText("  ")
        save()
        assertEquals("Su 路径不能为空", ShadowToast.getTextOfLatestToast())
        activity.uiCheckRoot()
        assertTrue(awaitUntil { activity.uiStatus() == "未获得 Root 权限" })
        assertFalse(activity.uiRootOk())

        activity.uiOpenFunctionSettings()
        dialogViews().filterIsInstance<RadioGroup>().take(3).forEach { it.getChildAt(0).performClick() }
        save()
        assertFalse(activity.uiHasCompleteConfig())
    }

    @Test
    fun missingSuFailsRootCheckAndStart() {
        val activity = activity("/nonexistent/su", config = true)
        activity.uiCheckRoot()
        assertTrue(awaitUntil { activity.uiStatus().startsWith("检测 Root 失败") })
        activity.uiStartCore()
        assertTrue(awaitUntil { !activity.uiStarting() })
        assertTrue(activity.shows("启动失败"))
        assertFalse(activity.uiRunning())
    }

    @Test
    @Config(shadows = [TamperedCoreAssets::class])
    fun tamperedCoreDoesNotRun() {
        val activity = activity(su, config = true)
        activity.uiStartCore()
        assertTrue(awaitUntil { !activity.uiStarting() })
        assertTrue(activity.shows("启动失败"))
        assertFalse(activity.uiRunning())
        assertFalse(File(activity.filesDir, "vtcore").exists())
    }

    /** 让核心 asset 读出与 CORE_SHA256 不符的字节，其余 asset 照常。 */
    @Implements(AssetManager::class, minSdk = 34)
    class TamperedCoreAssets : ShadowArscAssetManager14() {
        @field:RealObject
        private lateinit var assets: AssetManager

        @Implementation
        protected fun open(fileName: String, accessMode: Int): InputStream =
            if (fileName == "vtcore") "echo tampered\n".byteInputStream()
            else reflector(Original::class.java, assets).open(fileName, accessMode)

        @ForType(AssetManager::class)
        interface Original {
            @Direct
            fun open(fileName: String, accessMode: Int): InputStream
        }
    }
}
