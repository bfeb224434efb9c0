package com.vt.launcher

import android.content.res.AssetManager
import androidx.activity.compose.setContent
import com.vt.launcher.ui.VTAboutScreen
import com.vt.launcher.ui.VTApp
import com.vt.launcher.ui.VTChangelogScreen
import com.vt.launcher.ui.theme.VTTheme
import com.vt.launcher.ui.uiState
import java.io.ByteArrayInputStream
import java.io.InputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowArscAssetManager14
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private fun show(content: @androidx.compose.runtime.Composable (MainActivity) -> Unit): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setContent { VTTheme(colorMode = 0) { content(activity) } }
        settle()
        return activity
    }

    @Test
    fun changelogListsTheShippedEntriesNewestFirst() {
        val texts = show { VTChangelogScreen(it, it.uiState()) {} }.texts()
        assertTrue(texts.contains("历史更新日志"))
        assertTrue(texts.indexOf("v4.8.9") in 0 until texts.indexOf("v4.8.8"))
    }

    @Test
    @Config(shadows = [ChangedChangelogAssets::class])
    fun changedChangelogFailsItsCheck() {
        val activity = show { VTChangelogScreen(it, it.uiState()) {} }
        assertTrue(activity.shows("更新日志校验失败"))
        assertTrue(!activity.shows("v4.8.8"))
    }

    @Test
    fun aboutShowsTheLauncherIcon() {
        assertTrue(show { VTAboutScreen(it, it.uiState()) {} }.shows("VT 应用图标"))
    }

    @Test
    fun assistantPageShowsItsIconButtons() {
        val activity = show { VTApp(it, it.uiState()) }
        activity.click("AI")
        val icons = listOf("返回上一页", "对话菜单（暂未开放）", "更多功能（暂未开放）")
        assertTrue(activity.texts().toString(), activity.texts().containsAll(icons))
        // The send button takes the place of the add button once there is a draft.
        activity.input("你好")
        assertTrue(activity.shows("发送消息"))
    }

    @Test
    fun checkedInIdsResolveToTheirResources() {
        val resources = Robolectric.buildActivity(MainActivity::class.java).get().resources
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                val name = resources.getResourceName(field.getInt(null))
                assertEquals("com.vt.launcher:${type.simpleName}/${field.name}", name)
            }
        }
    }
}

/** The shipped changelog.json with one byte changed, as a modified install would have it. */
@Implements(AssetManager::class)
class ChangedChangelogAssets : ShadowArscAssetManager14() {
    @RealObject
    private lateinit var assets: AssetManager

    @Implementation
    fun open(fileName: String): InputStream {
        val real: InputStream = Shadow.directlyOn(assets, AssetManager::class.java, "open",
            ClassParameter.from(String::class.java, fileName))
        if (fileName != "changelog.json") return real
        val bytes = real.use { it.readBytes() }
        bytes[bytes.size / 2] = (bytes[bytes.size / 2] + 1).toByte()
        return ByteArrayInputStream(bytes)
    }
}
