/*
 * Bundles the activity and three Compose state holders so a call with no arguments can run VTApp's
 * AI-start confirmation step as an ordinary zero-argument callback.
 */
package com.vt.launcher.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.vt.launcher.MainActivity

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

// Reference to the local confirmAiStart function of VTApp.
internal class VTAppConfirmAiStartRef(
    private val activity: MainActivity,
    private val page: MutableIntState,
    private val aiReplyPending: MutableState<Boolean>,
    private val aiConversation: MutableState<VTAiConversation>,
) : FunctionReferenceImpl(
    0,
    Intrinsics.Kotlin::class.java,
    "confirmAiStart",
    "VTApp\$confirmAiStart(Lcom/vt/launcher/MainActivity;Landroidx/compose/runtime/MutableIntState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;)V",
    0,
), Function0<Unit> {
    override fun invoke() {
        // The holders themselves are passed, not their values, so each call works on whatever
        // state they hold at that moment.
        `VTApp$confirmAiStart`(activity, page, aiReplyPending, aiConversation)
    }
}
