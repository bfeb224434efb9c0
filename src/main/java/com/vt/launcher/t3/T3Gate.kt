/*
 * Three update-gate states; T3Policy returns only ALLOWED or UPDATE_REQUIRED.
 */
package com.vt.launcher.t3

enum class T3Gate {
    CHECKING,
    ALLOWED,
    UPDATE_REQUIRED,
}
