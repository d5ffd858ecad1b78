/*
 * Passes the plan at the picked index to choosePlanDuration; an index outside planObjects throws.
 */
package com.lansaza.app

import org.json.JSONObject

internal class PlanDurationSelector(
    private val activity: MainActivity,
    private val planObjects: ArrayList<JSONObject>
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        activity.choosePlanDuration(planObjects[which])
    }
}
