package com.vt.launcher

import android.content.Intent
import com.vt.launcher.t3.T3Gate
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start on its host, Robolectric (README: the start command). It launches the
 * manifest's launcher activity as a user would, lets the licence check finish against the
 * refusing stand-in, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class VTHost {
    @Test
    fun start() {
        LicenceServerStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(MainActivity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        awaitUntil { activity.uiT3Session().state.value.let { it.gate != T3Gate.CHECKING && !it.contentLoading } }
        settle(1_000)
        println("== ${launch.component!!.className} shows:")
        activity.texts().forEach(::println)
    }
}
