/*
 * Saves the picked server ID in the activity and preferences; refreshAll runs only when a saved
 * token exists.
 */
package com.lansaza.app

internal class ServerSelector(
    private val activity: MainActivity,
    private val ids: ArrayList<String>
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        activity.selectedServerId = ids[which]
        activity.preferences.selectedServer = activity.selectedServerId
        activity.getSavedToken()?.let { activity.refreshAll(it) }
    }
}
