/*
 * Closes the given dialog when invoked and does nothing else.
 */
package com.lansaza.app

import android.app.Dialog

internal class SettingsDismissAction(
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
