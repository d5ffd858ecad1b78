/*
 * Closes the given dialog when invoked, with no other effect.
 */
package com.lansaza.app

import android.app.Dialog

internal class ChoiceScreenDismissAction(
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
