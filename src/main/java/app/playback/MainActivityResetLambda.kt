/*
 * Runs MainActivity's current-location lookup as a coroutine body, with errors shown; in mode 0 it
 * then turns off the routine editor's detect-location toggle, even when the lookup throws or the
 * coroutine is cancelled.
 */
package app.playback

import cn.alravio.chenhua.MainActivity
import kotlinx.coroutines.CoroutineScope

internal class MainActivityResetLambda(private val owner: MainActivity, private val mode: Int) : suspend (CoroutineScope) -> Unit {
    // The Java callers pass (activity, null continuation, mode) and launch it as the coroutine body.
    constructor(owner: MainActivity, unused: Any?, mode: Int) : this(owner, mode)

    override suspend fun invoke(scope: CoroutineScope) = invoke()

    private suspend fun MainActivity.resolveCurrentLocation(showError: Boolean) =
        MainActivity.resolveCurrentLocation(this, showError)

    /**
     * Every mode other than 0 only runs the lookup and leaves the toggle as it is.
     */
    suspend operator fun invoke() {
        when (mode) {
            0 -> try {
                owner.resolveCurrentLocation(showError = true)
            } finally {
                // This sits in finally so the toggle is turned off even when the lookup fails.
                owner.routineEditorController.setDetectLocationEnabled(false)
            }
            else -> owner.resolveCurrentLocation(showError = true)
        }
    }
}
