package com.vt.launcher.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class FollowLatestCollector(private val followLatestState: MutableState<Boolean>) :
    FlowCollector<Pair<Boolean, Boolean>> {
    /**
     * Never sets the flag to false; while a drag or scroll is active it stays unchanged.
     */
    override suspend fun emit(value: Pair<Boolean, Boolean>) {
        val (dragged, scrolling) = value
        // Follow the latest message again once neither flag is set
        if (!dragged && !scrolling) followLatestState.value = true
    }
}
