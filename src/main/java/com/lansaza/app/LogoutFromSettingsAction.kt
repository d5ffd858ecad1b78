/*
 * Closes the given dialog, then calls the activity's logout, in that order.
 */
package com.lansaza.app

import android.app.Dialog

internal class LogoutFromSettingsAction(
    private val dialog: Dialog,
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        activity.logout()
    }
}
