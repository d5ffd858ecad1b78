// Stand-in for the VPN service's account API, state in memory. Its billing never marks an order
// paid: only test code adds to paidOrders.
package com.lansaza.stub

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class ApiServer(port: Int, private val admins: Set<String>) {
    class Account(val email: String, val password: String)
    class Device(val account: Account, val installationId: String, var enabled: Boolean = true)
    private class Failure(val code: Int, detail: String) : Exception(detail)

    private val accounts = LinkedHashMap<String, Account>()
    private val devices = ArrayList<Device>()
    private val sessions = HashMap<String, Device>()
    val orders = HashMap<String, Account>()
    val paidOrders = HashSet<String>()
    private val plans = mapOf("month" to "1 month", "year" to "12 months")
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url = "http://127.0.0.1:" + server.address.port

    init {
        server.createContext("/") { exchange ->
            val (code, reply) = synchronized(this) {
                try {
                    val body = JSONObject(exchange.requestBody.reader().readText().ifBlank { "{}" })
                    val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                    200 to answer(exchange.requestMethod + " " + exchange.requestURI.path, body, token)
                } catch (failure: Failure) {
                    failure.code to JSONObject().put("detail", failure.message)
                }
            }
            val bytes = reply.toString().toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun answer(route: String, body: JSONObject, token: String?): JSONObject {
        if (route == "POST /login") return login(body)
        val session = sessions[token] ?: throw Failure(401, "Please sign in again")
        val account = session.account
        val (_, kind, id, action) = route.split("/") + listOf("", "")
        when {
            route == "GET /account" -> return summary(account).put("devices", JSONArray(devices.withIndex().filter { it.value.account == account }.map { (index, device) ->
                JSONObject().put("id", index).put("name", "Device $index").put("enabled", device.enabled)
                    .put("current", device == session)
            })).put("servers", named(mapOf("auto" to "Automatic", "de" to "Germany", "nl" to "Netherlands")))
                .put("plans", named(plans)).put("payment_methods", named(mapOf("card" to "Card", "crypto" to "Crypto")))
            route == "DELETE /account" -> {
                accounts.remove(account.email)
                sessions.values.removeIf { it.account == account }
            }
            route.startsWith("POST /devices/") -> (devices.getOrNull(id.toIntOrNull() ?: -1)?.takeIf { it.account == account }
                ?: throw Failure(404, "No such device")).enabled = body.getBoolean("enabled")
            route == "POST /orders" -> {
                if (body.optString("plan_id") !in plans) throw Failure(400, "Unknown plan")
                return JSONObject().put("id", UUID.randomUUID().toString().also { orders[it] = account })
            }
            kind == "orders" && action == "pay" && orders[id] == account -> return JSONObject().put("status", "pending")
                .put("payment_url", "$url/checkout/$id/${body.optString("method")}")
            route == "GET /admin/accounts" -> {
                if (account.email !in admins) throw Failure(403, "Admins only")
                return JSONObject().put("accounts", JSONArray(accounts.values.map(::summary)))
            }
            else -> throw Failure(404, "Not found")
        }
        return JSONObject()
    }

    private fun login(body: JSONObject): JSONObject {
        val (email, password, installationId) = listOf("email", "password", "installation_id").map { body.optString(it) }
        if ("" in listOf(email, password, installationId)) throw Failure(400, "Email and password are required")
        val account = accounts.getOrPut(email) { Account(email, password) }
        if (account.password != password) throw Failure(401, "Wrong email or password")
        val token = UUID.randomUUID().toString()
        sessions[token] = devices.find { it.account == account && it.installationId == installationId }
            ?: Device(account, installationId).also { devices += it }
        return JSONObject().put("token", token)
    }

    private fun summary(account: Account) = JSONObject().put("email", account.email).put("admin", account.email in admins)
        .put("subscription_active", orders.any { it.value == account && it.key in paidOrders })

    private fun named(items: Map<String, String>) = JSONArray(items.map { (id, name) -> JSONObject().put("id", id).put("name", name) })
}

fun main(args: Array<String>) = println("API stand-in at " + ApiServer(args[0].toInt(), args.drop(1).toSet()).url)
