/*
 * Closes the given dialog, then opens the admin beta screen on the activity.
 */
package com.lansaza.app

import android.app.Dialog

internal class AdminBetaAction(
    private val dialog: Dialog,
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        activity.showAdminBeta()
    }
}
