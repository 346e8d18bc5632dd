// Stand-in for the window-layout tracker (fold and hinge features of the display): this host has no hinge, so an activity gets one snapshot without features.
package app.insets

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class OrientationFlowSource private constructor() {

    fun orientationFlow(activity: Activity): Flow<StateSnapshot> = flowOf(StateSnapshot(emptyList()))

    companion object {
        fun obtain(context: Context): OrientationFlowSource = OrientationFlowSource()
    }
}

/** The display's features at one moment. */
class StateSnapshot(private val states: List<Any>) {
    fun states(): List<Any> = states
}

/** A hinge's orientation. */
class OrientationState(val orientation: OrientationType) {
    enum class OrientationType { LANDSCAPE, PORTRAIT }
}
