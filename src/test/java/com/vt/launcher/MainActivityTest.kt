package com.vt.launcher

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.core.view.WindowInsetsControllerCompat
import com.vt.launcher.t3.T3Gate
import com.vt.launcher.ui.VTApp
import com.vt.launcher.ui.openExternalDownload
import com.vt.launcher.ui.theme.VTTheme
import com.vt.launcher.ui.uiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun refusingLicenceServer() = LicenceServerStandIn.start()

    private fun checked(activity: MainActivity) = assertTrue(awaitUntil {
        activity.uiT3Session().state.value.let { it.gate != T3Gate.CHECKING && !it.contentLoading }
    })

    @Test
    fun refusedCheckShowsVerificationAndRetryChecksAgain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        checked(activity)
        assertEquals(T3Gate.UPDATE_REQUIRED, activity.uiT3Session().state.value.gate)
        assertTrue(activity.texts().containsAll(listOf("请更新后继续使用", "重试", "退出")))

        val gates = mutableListOf<T3Gate>()
        val scope = CoroutineScope(Dispatchers.Main.immediate)
        scope.launch { activity.uiT3Session().state.collect { gates += it.gate } }
        activity.click("重试")
        checked(activity)
        scope.cancel()
        assertEquals(listOf(T3Gate.UPDATE_REQUIRED, T3Gate.CHECKING), gates.take(2))
        assertEquals(T3Gate.UPDATE_REQUIRED, gates.last())

        activity.click("退出")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun themeModePersistsAndRecomposes() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        checked(activity)
        val bars = { a: MainActivity -> WindowInsetsControllerCompat(a.window, a.window.decorView) }
        assertTrue(bars(activity).isAppearanceLightStatusBars)
        activity.uiSetThemeMode(2)
        settle()
        assertFalse(bars(activity).isAppearanceLightStatusBars)
        assertEquals(2, controller.recreate().get().uiState().themeMode)
    }

    @Test
    fun telegramAndDownloadOpenViewIntents() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setContent { VTTheme(colorMode = 0) { VTApp(activity, activity.uiState()) } }
        settle()
        activity.click("设置")
        activity.click("加入 Telegram")
        val telegram = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, telegram.action)
        assertEquals("t.me", telegram.data!!.host)

        openExternalDownload(activity, "https://example.com/vt.apk")
        assertEquals("https://example.com/vt.apk", shadowOf(activity).nextStartedActivity.dataString)
        openExternalDownload(activity, "file:///sdcard/vt.apk")
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
