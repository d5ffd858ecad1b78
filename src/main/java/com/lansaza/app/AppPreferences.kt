/*
 * Wraps one private SharedPreferences file holding the chosen server, a per-install ID, pending
 * family-token and order values, a reconnect flag and the last email. Each property reads its key
 * on every access, and setters write with apply.
 */
package com.lansaza.app

import android.content.Context
import java.util.UUID

class AppPreferences(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    var selectedServer: String
        get() = prefs.getString(KEY_SERVER, "auto") ?: "auto"
        set(value) { prefs.edit().putString(KEY_SERVER, value).apply() }

    /**
     * Creates a random UUID on first call and keeps it; commit writes it synchronously, so the ID
     * is stored before it is returned.
     */
    fun getInstallationId(): String {
        val existing = prefs.getString(KEY_INSTALLATION_ID, null)
        if (!existing.isNullOrBlank()) return existing
        val created = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_INSTALLATION_ID, created).commit()
        return created
    }

    var pendingFamilyToken: String?
        get() = prefs.getString(KEY_PENDING_FAMILY_TOKEN, null)
        set(value) {
            val editor = prefs.edit()
            // Null or blank clears the key, so the getter then returns null rather than an empty
            // string.
            if (value.isNullOrBlank()) editor.remove(KEY_PENDING_FAMILY_TOKEN) else editor.putString(KEY_PENDING_FAMILY_TOKEN, value)
            editor.apply()
        }

    var isReconnectRequired: Boolean
        get() = prefs.getBoolean(KEY_RECONNECT_REQUIRED, false)
        set(value) { prefs.edit().putBoolean(KEY_RECONNECT_REQUIRED, value).apply() }

    // remember last-entered email
    var lastEmail: String
        get() = prefs.getString(KEY_LAST_EMAIL, "") ?: ""
        set(value) { prefs.edit().putString(KEY_LAST_EMAIL, value).apply() }

    var pendingOrderId: String?
        get() = prefs.getString(KEY_PENDING_ORDER_ID, null)
        set(value) {
            val editor = prefs.edit()
            // Same rule as the family token: null or blank removes the entry.
            if (value.isNullOrBlank()) editor.remove(KEY_PENDING_ORDER_ID) else editor.putString(KEY_PENDING_ORDER_ID, value)
            editor.apply()
        }

    companion object {
        private const val PREFS = "lansaza_preferences"
        private const val KEY_SERVER = "selected_server"
        /**
         * Renaming a key orphans values already stored under the old name.
         */
        private const val KEY_INSTALLATION_ID = "installation_id_v11"
        private const val KEY_PENDING_FAMILY_TOKEN = "pending_family_token_v11"
        private const val KEY_RECONNECT_REQUIRED = "reconnect_required_v11"
        private const val KEY_LAST_EMAIL = "last_email_v11"
        private const val KEY_PENDING_ORDER_ID = "pending_order_id_v12"
    }
}
