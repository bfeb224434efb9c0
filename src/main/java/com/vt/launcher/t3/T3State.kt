/*
 * Immutable state snapshot whose defaults give a CHECKING gate with no update, document, error,
 * loading or popup.
 */
package com.vt.launcher.t3

data class T3State(
    val gate: T3Gate = T3Gate.CHECKING,
    val update: T3Update? = null,
    val document: T3Document? = null,
    val documentError: String? = null,
    val contentLoading: Boolean = false,
    val popup: Boolean = false,
)
