package com.vt.launcher.ui

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.vt.launcher.MainActivity
import com.vt.launcher.click
import com.vt.launcher.nodes
import com.vt.launcher.settle
import com.vt.launcher.shows
import com.vt.launcher.ui.theme.VTTheme
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The bottom bar as VTApp composes it: the floating glass bar (the default) and the plain
// NavigationBar, each driving the home/settings pager and opening the AI page.
@RunWith(RobolectricTestRunner::class)
class BottomBarTest {
    @Test
    fun floatingBarMovesPagerFollowsSwipeAndOpensAi() = checkBar(floating = true)

    @Test
    fun navigationBarMovesPagerFollowsSwipeAndOpensAi() = checkBar(floating = false)

    private fun checkBar(floating: Boolean) {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.uiSetFloatingBottomBar(floating)
        activity.setContent { VTTheme(colorMode = 0) { VTApp(activity, activity.uiState()) } }
        settle()
        assertTrue(activity.onScreen(HOME) && !activity.onScreen(SETTINGS))

        activity.click("设置")
        assertTrue(activity.onScreen(SETTINGS) && !activity.onScreen(HOME))
        activity.click("主页")
        assertTrue(activity.onScreen(HOME) && !activity.onScreen(SETTINGS))

        // After a swipe to settings, the home tab only moves the pager back if the selected tab
        // followed the swipe (a click on the tab already selected is ignored).
        activity.swipeLeft()
        assertTrue(activity.onScreen(SETTINGS))
        activity.click("主页")
        assertTrue(activity.onScreen(HOME))

        assertFalse(activity.shows("我是VT内核助手"))
        activity.click("AI")
        assertTrue(activity.shows("我是VT内核助手"))
    }

    private fun Activity.onScreen(text: String): Boolean = nodes().any { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } &&
            node.positionInWindow.x in 0f..<window.decorView.width.toFloat()
    }

    private fun Activity.swipeLeft() {
        val view = window.decorView
        val y = view.height / 3f
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, view.width * 0.8f)
        for (step in 1..10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            send(MotionEvent.ACTION_MOVE, view.width * (0.8f - 0.06f * step))
        }
        send(MotionEvent.ACTION_UP, view.width * 0.2f)
        settle()
    }

    private companion object {
        // A row title on each pager page.
        const val HOME = "配置管理"
        const val SETTINGS = "关于我们"
    }
}
