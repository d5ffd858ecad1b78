/*
 * Robolectric tests that click through MainActivity while ApiServer answers on a free local port.
 * Because call works on a worker thread, every lookup goes through until, which idles the main
 * looper and polls. The api client talks to the same server directly to set up state the activity
 * cannot reach, such as a second session or a deleted account.
 */
package com.lansaza.app

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lansaza.stub.ApiServer
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = ApiServer(0, setOf("admin@x"))
    private val api = ApiClient(server.url)
    /**
     * The URL property is set before buildActivity, so it is already in place when setup runs
     * onCreate.
     */
    private val activity = System.setProperty("lansaza.api.url", server.url).let { buildActivity(MainActivity::class.java).setup().get() }

    /**
     * Each of up to 500 rounds idles the main looper and then sleeps 10 ms, about five seconds in
     * all before failing.
     */
    private fun <T> until(found: () -> T?): T {
        repeat(500) {
            shadowOf(getMainLooper()).idle()
            found()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("not shown")
    }

    /**
     * Searches the latest showing dialog, or the activity window when no dialog is showing. While
     * a dialog is open the activity is not searched. A label matches by prefix or hint, so Server
     * matches Server: Germany.
     */
    private fun find(label: String, view: View? = getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView): View? = when {
        view == null -> find(label, activity.window.decorView)
        view is TextView && (view.text.startsWith(label) || view.hint == label) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(label, view.getChildAt(it)) }
        else -> null
    }

    private fun click(label: String) = until { find(label) }.performClick()

    private fun signIn(email: String, password: String = "pw") {
        (until { find("Email") } as TextView).text = email
        (find("Password") as TextView).text = password
        click("Sign in")
    }

    /**
     * Installation id x differs from the app's, so this session is a separate device. After login
     * and then signIn, the account lists Device 0 and Device 1.
     */
    private fun login(email: String) = api.request("POST", "/login", JSONObject("{email:'$email',password:pw,installation_id:x}")).getString("token")

    @Test fun signInShowsStatusOrApiMessage() {
        signIn("", "")
        assertEquals("Email and password are required", until { getTextOfLatestToast() })
        login("a@x")
        signIn("a@x", "wrong")
        until { getTextOfLatestToast().takeIf { it == "Wrong email or password" } }
        signIn("a@x")
        until { find("Device 1: on") }
        for (shown in listOf("a@x", "No subscription", "Device 0: on")) assertNotNull(find(shown))
        assertEquals("a@x", activity.preferences.lastEmail)
    }

    @Test fun serverChoiceIsStoredThen401EndsSession() {
        signIn("a@x")
        click("Server: Automatic")
        click("Germany")
        until { find("Server: Germany") }
        assertEquals("de", activity.preferences.selectedServer)
        // Deleting the account directly drops the activity's session, so its next request gets a
        // 401.
        api.request("DELETE", "/account", token = activity.getSavedToken())
        click("Server")
        click("Netherlands")
        assertEquals("Please sign in again", until { getTextOfLatestToast() })
        assertNull(activity.getSavedToken())
    }

    @Test fun paidDeviceTurnsOffAndOn() {
        api.request("POST", "/orders", JSONObject().put("plan_id", "month"), login("a@x"))
        // ApiServer never marks an order paid, so the test marks every order paid here.
        server.paidOrders += server.orders.keys
        signIn("a@x")
        until { find("Subscription active") }
        click("Device 1: on")
        click("Device 1: off")
        until { find("Device 1: on") }
    }

    @Test fun unpaidDeviceGoesToPlansAndOrder() {
        signIn("a@x")
        click("Device 0: on")
        click("Device 0: off")
        click("12 months")
        click("Crypto")
        val page = until { shadowOf(activity).nextStartedActivity }.dataString
        assertEquals("${server.url}/checkout/${activity.preferences.pendingOrderId}/crypto", page)
        click("Pay pending order")
        until { find("Card") }
    }

    @Test fun settingsLogOutAndDeleteAccount() {
        signIn("a@x")
        click("Settings")
        assertNull(find("Admin beta"))
        click("Log out")
        signIn("a@x")
        click("Settings")
        click("Delete account")
        // The second click hits the confirmation dialog, which is now the latest one.
        click("Delete account")
        until { find("Sign in") }
        // A new password works because the account was removed. The old device still exists, but
        // it belongs to the removed Account object, so the new device gets index 1.
        signIn("a@x", "new")
        until { find("Device 1: on") }
    }

    @Test fun adminSeesAccountFields() {
        // Creates a@x so that it appears in the admin's account list.
        login("a@x")
        signIn("admin@x")
        click("Settings")
        click("Admin beta")
        click("a@x")
        until { find("subscription_active: false") }
    }

    @Test fun preferencesRules() = with(activity.preferences) {
        pendingOrderId = "1"
        pendingOrderId = " "
        assertNull(pendingOrderId)
        assertEquals(getInstallationId(), AppPreferences(activity).getInstallationId())
    }
}
