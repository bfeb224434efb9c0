package com.vt.launcher

import android.content.Intent
import androidx.activity.compose.setContent
import com.android.apksig.ApkVerifier
import com.vt.launcher.ui.VTApp
import com.vt.launcher.ui.theme.VTTheme
import com.vt.launcher.ui.uiState
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GeneratedApkTest {
    private fun generate(sourceApk: File, packageName: String, appName: String): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.applicationInfo.sourceDir = sourceApk.absolutePath
        activity.setContent { VTTheme(colorMode = 0) { VTApp(activity, activity.uiState()) } }
        settle()
        activity.click("设置")
        activity.click("随机包名")
        activity.input(packageName, 0)
        activity.input(appName, 1)
        activity.click("生成并安装")
        assertTrue(awaitUntil(30_000) { !activity.shows("正在生成并签名安装包…") })
        return activity
    }

    private fun aapt2(vararg arguments: String): String {
        val process = ProcessBuilder("aapt2", *arguments).redirectErrorStream(true).start()
        return process.inputStream.bufferedReader().readText().also { process.waitFor() }
    }

    @Test
    fun generatesSignedCopyUnderNewNameAndOpensInstaller() {
        // The resource apk that the build makes stands in for the installed APK.
        val activity = generate(File("target/app.ap_"), "com.example.abcd1234", "Demo")
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content", install.data!!.scheme)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        val apk = File(activity.cacheDir, "generated/com.example.abcd1234.apk")
        assertTrue(ApkVerifier.Builder(apk).build().verify().isVerified)
        val badging = aapt2("dump", "badging", apk.path)
        assertTrue(badging, badging.contains("package: name='com.example.abcd1234'"))
        assertTrue(badging, badging.contains("application-label:'Demo'"))
        val manifest = aapt2("dump", "xmltree", "--file", "AndroidManifest.xml", apk.path)
        assertTrue(manifest, manifest.contains("\"com.example.abcd1234.fileprovider\""))
        assertTrue(!activity.texts().contains("生成并安装"))
    }

    @Test
    fun unreadableSourceKeepsTheDialogOpen() {
        val activity = generate(File("target/missing.apk"), "com.example.abcd1234", "Demo")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("生成失败"))
        assertTrue(activity.texts().containsAll(listOf("生成并安装", "com.example.abcd1234", "Demo")))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
