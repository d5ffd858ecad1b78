/*
 * Invoking runs the wrapped function once, with no dialog or other work.
 */
package com.lansaza.app

internal class LogoutAction(
    private val finishLogout: () -> Unit
) : () -> Unit {
    override fun invoke() {
        finishLogout()
    }
}
