package com.vt.launcher.ui

import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import com.vt.launcher.MainActivity
import com.vt.launcher.click
import com.vt.launcher.settle
import com.vt.launcher.shows
import com.vt.launcher.ui.theme.VTTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VTThemeScreenTest {
    @Test
    fun themeChangesPersistAcrossRecreateAndBackReturns() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Re-reads the state after each change, as VTComposeHost does on notifyChanged().
        val revision = mutableIntStateOf(0)
        activity.setContent {
            val state = remember(revision.intValue) { activity.uiState() }
            VTTheme(colorMode = state.themeMode) { VTApp(activity, state) }
        }
        settle()

        activity.click("设置")
        activity.click("主题设置")
        assertTrue(activity.shows("悬浮底栏"))
        for (choice in listOf("深色", "悬浮底栏", "90%")) {
            activity.click(choice)
            revision.intValue++
            settle()
        }
        val state = activity.uiState()
        assertEquals(2, state.themeMode)
        assertFalse(state.floatingBottomBar)
        assertEquals(0.9f, state.pageScale)

        activity.click("返回")
        assertFalse(activity.shows("悬浮底栏"))
        assertTrue(activity.shows("主题设置"))

        val recreated = controller.recreate().get().uiState()
        assertEquals(2, recreated.themeMode)
        assertFalse(recreated.floatingBottomBar)
        assertEquals(0.9f, recreated.pageScale)
    }
}
