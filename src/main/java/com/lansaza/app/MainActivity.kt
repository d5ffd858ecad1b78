/*
 * Runs the whole app from one activity. On start it either reloads the account with the saved
 * token or shows the sign-in form, and each status screen is rebuilt in code from the latest
 * /account reply. Every request goes through call, which runs it on a worker thread and hands the
 * reply back on the UI thread, where a 401 returns the user to sign-in. Dialogs are made by
 * screen, which gives each button the dialog it sits in.
 */
package com.lansaza.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.*
import org.json.JSONObject

/** Sign-in, status and the dialogs of the action classes, built in code. */
class MainActivity : Activity() {
    val preferences by lazy { AppPreferences(this) }
    var selectedServerId = ""
    var subscriptionActive = false
    /**
     * The last /account reply. objects and names read their lists from it, so before the first
     * successful refresh it is empty and such a lookup throws JSONException.
     */
    private var account = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedServerId = preferences.selectedServer
        getSavedToken()?.let { refreshAll(it) } ?: logout()
    }

    fun getSavedToken(): String? = getPreferences(MODE_PRIVATE).getString("token", null)

    /**
     * The token lives in the activity's own private preferences, apart from AppPreferences.
     * SharedPreferences treats putting null as removing the key, so getSavedToken then returns
     * null.
     */
    private fun saveToken(token: String?) = getPreferences(MODE_PRIVATE).edit().putString("token", token).apply()

    fun logout() {
        saveToken(null)
        val email = EditText(this).apply { hint = "Email"; setText(preferences.lastEmail) }
        val password = EditText(this).apply { hint = "Password"; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        setContentView(column(listOf(ImageView(this).apply { setImageResource(R.mipmap.ic_launcher) }, email, password, button("Sign in") {
            // The address is stored before the request, so even a rejected address is filled in
            // next time.
            preferences.lastEmail = email.text.toString()
            call("POST", "/login", JSONObject().put("email", preferences.lastEmail).put("password", password.text)
                .put("installation_id", preferences.getInstallationId()), null) {
                saveToken(it.getString("token"))
                refreshAll(it.getString("token"))
            }
        })))
    }

    /**
     * Each refresh replaces the whole content view.
     */
    fun refreshAll(token: String) = call("GET", "/account", token = token) { result ->
        account = result
        subscriptionActive = result.getBoolean("subscription_active")
        // An active subscription settles the pending order, so the Pay pending order button below
        // is not offered.
        if (subscriptionActive) preferences.pendingOrderId = null
        // When the stored id matches no listed server, the label shows the raw id.
        val server = objects("servers").find { it.getString("id") == selectedServerId }?.getString("name")
        val views = arrayListOf<View>(
            TextView(this).apply { text = result.getString("email") },
            TextView(this).apply { text = if (subscriptionActive) "Subscription active" else "No subscription" },
            button("Server: ${server ?: selectedServerId}") {
                // Labels and ids come from the same servers array in the same order, so a chosen
                // index maps to the matching id.
                showChoice("Server", names("servers"), ServerSelector(this, objects("servers").mapTo(ArrayList()) { it.getString("id") }))
            }
        )
        for (device in objects("devices")) {
            val enabled = device.getBoolean("enabled")
            views += button(device.getString("name") + if (enabled) ": on" else ": off",
                StateButtonAction(enabled, this, device.getInt("id"), device.getBoolean("current")))
        }
        if (preferences.pendingOrderId != null) views += button("Pay pending order", ShowPaymentMethodsAction(this))
        setContentView(column(views + button("Settings") {
            // Each entry pairs a label with a factory that screen calls with the Settings dialog.
            val buttons = arrayListOf<Pair<String, (Dialog) -> () -> Unit>>(
                "Log out" to { LogoutFromSettingsAction(it, this) },
                "Delete account" to { DeleteAccountAction(it, this) }
            )
            if (account.getBoolean("admin")) buttons += "Admin beta" to { AdminBetaAction(it, this) }
            screen("Settings", buttons + ("Close" to ::SettingsDismissAction))
        }))
    }

    /**
     * On success the status screen is reloaded, but only if a token is still saved.
     */
    fun changeDeviceState(id: Int, enabled: Boolean, current: Boolean) =
        call("POST", "/devices/$id", JSONObject().put("enabled", enabled)) { getSavedToken()?.let(::refreshAll) }

    fun choosePlanForPayment() = showChoice("Plans", names("plans"), PlanDurationSelector(this, objects("plans")))

    /**
     * Stores the new order id and starts a refresh, which then offers Pay pending order. The
     * refresh is asynchronous, so the payment list is built from the account that is already
     * loaded.
     */
    fun choosePlanDuration(plan: JSONObject) = call("POST", "/orders", JSONObject().put("plan_id", plan.getString("id"))) {
        preferences.pendingOrderId = it.getString("id")
        getSavedToken()?.let(::refreshAll)
        showPaymentMethods()
    }

    fun showPaymentMethods() {
        showChoice("Payment method", names("payment_methods")) { which ->
            val method = objects("payment_methods")[which].getString("id")
            call("POST", "/orders/${preferences.pendingOrderId}/pay", JSONObject().put("method", method)) {
                // ACTION_VIEW opens the returned payment_url in another app.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.getString("payment_url"))))
            }
        }
    }

    /**
     * The confirmation dialog closes itself before the delete request, and success brings back the
     * sign-in form.
     */
    fun confirmDeleteAccount() = screen("Delete account?", listOf(
        "Delete account" to { dialog -> DismissAndRunAction(dialog) { call("DELETE", "/account") { logout() } } },
        "Close" to ::ChoiceScreenDismissAction
    ))

    fun showAdminBeta() = call("GET", "/admin/accounts") { result ->
        val accounts = objects("accounts", result)
        // The list is read from this reply, not from the stored account. The same list goes to
        // AdminAccountSelector, so the indexes line up.
        showChoice("Accounts", accounts.map { it.getString("email") }, AdminAccountSelector(this, accounts))
    }

    fun showAdminAccountActions(account: JSONObject) =
        showChoice(account.getString("email"), account.keys().asSequence().map { "$it: ${account.get(it)}" }.toList(), IgnoreSelection)

    /** Runs the request off the main thread; the result comes back on it. */
    private fun call(method: String, path: String, body: JSONObject? = null, token: String? = getSavedToken(), done: (JSONObject) -> Unit) = Thread {
        // An exception becomes the result value instead of escaping the worker thread, so the
        // branch below decides how to report it and done is skipped.
        val result = try { ApiClientFactory().request(method, path, body, token) } catch (e: Exception) { e }
        runOnUiThread {
            when (result) {
                is JSONObject -> done(result)
                is ApiClient.ApiException -> toast(result.serverDetail)
                is ApiClient.UnauthorizedException -> { toast(result.message!!); LogoutAction(::logout)() }
                else -> toast(result.toString())
            }
        }
    }.start()

    /**
     * Each item's action gets its index, so onSelect receives the position in items. Close is
     * appended last.
     */
    private fun showChoice(title: String, items: List<String>, onSelect: (Int) -> Unit) = screen(title, items.mapIndexed { index, item ->
        item to { dialog: Dialog -> SelectAndDismissAction(dialog, onSelect, index) }
    } + ("Close" to ::ChoiceScreenDismissAction))

    private fun screen(title: String, buttons: List<Pair<String, (Dialog) -> () -> Unit>>) = Dialog(this, R.style.Theme_LansaZa).run {
        setTitle(title)
        setContentView(column(buttons.map { (label, action) -> button(label, action(this)) }))
        show()
    }

    private fun objects(name: String, from: JSONObject = account) =
        from.getJSONArray(name).let { array -> (0 until array.length()).mapTo(ArrayList()) { array.getJSONObject(it) } }

    private fun names(name: String) = objects(name).map { it.getString("name") }

    private fun button(label: String, action: () -> Unit) = Button(this).apply { text = label; setOnClickListener { action() } }

    /**
     * A ScrollView hosts a single direct child, so the rows go into one vertical LinearLayout.
     */
    private fun column(views: List<View>) = ScrollView(this).apply {
        addView(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; views.forEach { addView(it) } })
    }

    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
