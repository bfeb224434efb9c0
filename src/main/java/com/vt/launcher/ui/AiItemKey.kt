/*
 * Lazy-list key: passes each index and its message to key.
 */
package com.vt.launcher.ui

internal class AiItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<VTAiMessage>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
