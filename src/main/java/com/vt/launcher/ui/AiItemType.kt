package com.vt.launcher.ui

internal class AiItemType(
    private val items: List<VTAiMessage>
) : (Int) -> Any? {
    // Items have no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here instead of returning null.
        items[index]
        return null
    }
}
