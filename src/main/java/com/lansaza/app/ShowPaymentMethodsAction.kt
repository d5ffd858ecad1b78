/*
 * Invoking asks the activity to show payment methods, without dismissing any dialog.
 */
package com.lansaza.app

internal class ShowPaymentMethodsAction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        activity.showPaymentMethods()
    }
}
