package com.vt.launcher

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// The Compose test library is not served here: tests read and click the semantics tree of the
// activity's window and of its shown dialogs directly.

/** Runs the main looper for [millis] of frames, so recomposition, layout and animations finish. */
fun settle(millis: Long = 600) {
    repeat((millis / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
}

/** Settles until [condition] holds, sleeping for background threads; false after [millis]. */
fun awaitUntil(millis: Long = 10_000, condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < deadline) {
        settle(64)
        if (condition()) return true
        Thread.sleep(20)
    }
    return condition()
}

fun Activity.nodes(): List<SemanticsNode> {
    val roots = mutableListOf(window.decorView)
    ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { roots += it.window!!.decorView }
    val owners = mutableListOf<ViewRootForTest>()
    fun collect(view: View) {
        if (view is ViewRootForTest && view.isAttachedToWindow) owners += view
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }
    roots.forEach(::collect)
    val result = mutableListOf<SemanticsNode>()
    fun walk(node: SemanticsNode) {
        result += node
        node.children.forEach(::walk)
    }
    owners.forEach { walk(it.semanticsOwner.rootSemanticsNode) }
    return result
}

private fun SemanticsNode.labels(): List<String> =
    (config.getOrNull(SemanticsProperties.Text).orEmpty() +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)))
        .map(AnnotatedString::text) + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

/** Every text and content description on screen. */
fun Activity.texts(): List<String> = nodes().flatMap { it.labels() }.distinct()

fun Activity.shows(text: String): Boolean = texts().any { it.contains(text) }

/** Clicks the innermost clickable node that holds [text] (exactly) or an ancestor of it. */
fun Activity.click(text: String) {
    val holders = nodes().filter { node -> node.labels().any { it == text } }
    assertTrue("no node shows \"$text\" in ${texts()}", holders.isNotEmpty())
    var node: SemanticsNode? = holders.last()
    while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    val action = node?.config?.getOrNull(SemanticsActions.OnClick)?.action
    assertTrue("\"$text\" is not clickable", action != null)
    action!!.invoke()
    settle()
}

/** Types [value] into the [index]-th text field on screen. */
fun Activity.input(value: String, index: Int = 0) {
    val fields = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
    fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
    settle()
}
