package com.lansaza.app

import org.json.JSONObject

internal class AdminAccountSelector(
    private val activity: MainActivity,
    private val accounts: ArrayList<JSONObject>
) : (Int) -> Unit {
    /**
     * which must be a valid index into accounts, or this throws.
     */
    override fun invoke(which: Int) {
        activity.showAdminAccountActions(accounts[which])
    }
}
