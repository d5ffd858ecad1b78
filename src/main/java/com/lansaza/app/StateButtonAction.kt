/*
 * Handles a state button press: enabling without an active subscription opens plan choice,
 * otherwise changeDeviceState gets the flipped flag.
 */
package com.lansaza.app

internal class StateButtonAction(
    private val enabled: Boolean,
    private val activity: MainActivity,
    private val id: Int,
    private val current: Boolean
) : () -> Unit {
    override fun invoke() {
        if (!enabled && !activity.subscriptionActive) {
            activity.choosePlanForPayment()
        } else {
            activity.changeDeviceState(id, !enabled, current)
        }
    }
}
