/*
 * Closes the dialog, then reports the index fixed at construction to the selection callback.
 */
package com.lansaza.app

import android.app.Dialog

internal class SelectAndDismissAction(
    private val dialog: Dialog,
    private val onSelect: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        onSelect(index)
    }
}
