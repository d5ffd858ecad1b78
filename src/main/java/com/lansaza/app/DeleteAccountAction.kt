/*
 * Closes the given dialog first, then asks the activity to confirm account deletion.
 */
package com.lansaza.app

import android.app.Dialog

internal class DeleteAccountAction(
    private val dialog: Dialog,
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        activity.confirmDeleteAccount()
    }
}
