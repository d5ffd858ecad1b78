/*
 * Closes the dialog, then runs the supplied action after it.
 */
package com.lansaza.app

import android.app.Dialog

internal class DismissAndRunAction(
    private val dialog: Dialog,
    private val extraAction: () -> Unit
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        extraAction()
    }
}
