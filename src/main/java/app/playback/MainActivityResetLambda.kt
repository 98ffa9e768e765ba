package app.playback

import cn.alravio.chenhua.MainActivity

internal class MainActivityResetLambda(private val owner: MainActivity, private val mode: Int) {
    suspend operator fun invoke() {
        when (mode) {
            // Mode 0 turns detection off even when resolving throws or is cancelled. Other modes
            // leave it on.
            0 -> try {
                owner.resolveCurrentLocation(showError = true)
            } finally {
                owner.routineEditorController.setDetectLocationEnabled(false)
            }
            else -> owner.resolveCurrentLocation(showError = true)
        }
    }
}
