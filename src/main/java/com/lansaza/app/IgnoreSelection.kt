/*
 * A shared selection handler that accepts any index and does nothing.
 */
package com.lansaza.app

internal object IgnoreSelection : (Int) -> Unit {
    override fun invoke(which: Int) {
        // no-op
    }
}
