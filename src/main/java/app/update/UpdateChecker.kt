/*
 * Checks for an app update and decides whether to prompt the user. run fetches update info on the
 * IO dispatcher and saves the check time. It then filters by package name, version code, a
 * dismissed version and a percentage rollout before showing a download-or-later dialog. Rollout
 * membership hashes a seed stored in preferences together with the version code, so an install
 * gets a stable answer per version. force ignores dismissal and reports up-to-date or failure with
 * a toast. A non-forced check just passes null to uiCallback.
 */
package app.update

import app.briefing.ActionDispatcher
import app.review.ShareSettingsStore
import app.playback.PreparationHelper
import app.background.AppHelpers
import cn.alravio.chenhua.MainActivity
import com.yixu.chenhua.R
import android.widget.Toast
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.security.MessageDigest
import java.util.UUID

class UpdateChecker(private val manager: UpdateManager, private val uiCallback: ActionDispatcher, private val preferences: ShareSettingsStore, private val activity: MainActivity, private val force: Boolean) : suspend (CoroutineScope) -> Unit {
    // UpdateManager launches it as the coroutine body with (manager, force, null continuation).
    constructor(manager: UpdateManager, force: Boolean, unused: Any?) :
        this(manager, manager.uiCallback, manager.preferences, manager.activity, force)

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // runCatching sits inside withContext, so a fetch failure comes back as a failed Result
        // instead of escaping. The check time below is saved either way.
        val result = withContext(Dispatchers.IO) { runCatching { manager.fetchUpdateInfo() } }
        val now = System.currentTimeMillis()
        preferences.prefs.edit().putLong("last_checked_at", now).apply()

        result.onSuccess { info ->
            var seed = preferences.prefs.getString("rollout_seed", "") ?: ""
            // A blank or absent seed is replaced once by a random UUID and persisted, so later
            // rollout buckets stay the same.
            if (seed.isBlank()) {
                seed = UUID.randomUUID().toString()
                preferences.prefs.edit().putString("rollout_seed", seed).apply()
            }

            val dismissed = preferences.prefs.getInt("dismissed_version_code", 0)
            val decision = when {
                info.packageName != "com.yixu.chenhua" -> UpdateIgnored("package_mismatch")
                // Only a latestVersionCode above 18 passes; 18 itself is ignored as not_newer.
                info.latestVersionCode <= 18 -> UpdateIgnored("not_newer")
                // A forced check still prompts for a version the user dismissed.
                !force && dismissed == info.latestVersionCode -> UpdateIgnored("dismissed")
                else -> {
                    val pct = AppHelpers.clampInt(info.rolloutPercent, 0, 100)
                    // The percentage is clamped first, so 100 always includes and 0 always
                    // excludes without hashing. For example, if the two digest bytes form v =
                    // 4660, the bucket is 60. That is inside a 61 % rollout but not a 60 % one.
                    val inRollout = if (pct >= 100) true else if (pct <= 0) false else {
                        val digest = MessageDigest.getInstance("SHA-256").digest(("$seed:${info.latestVersionCode}").toByteArray(Charsets.UTF_8))
                        // Use the first 2 bytes as bucket in [0,100)
                        val v = ((digest[0].toInt() and 0xFF) shl 8) or (digest[1].toInt() and 0xFF)
                        (v % 100) < pct
                    }
                    if (!inRollout) UpdateIgnored("rollout") else UpdateAvailable(info)
                }
            }

            when (decision) {
                is UpdateAvailable -> {
                    uiCallback.accept(R.string.update_status_available)
                    // The status callback fires before this check, so the status still updates
                    // when the activity is closing and no dialog is shown.
                    if (activity.isFinishing || activity.isDestroyed) return
                    val info = decision.info
                    // The version is recorded before the dialog appears, whether or not the user
                    // then acts on it.
                    preferences.prefs.edit().putInt("last_prompted_version_code", info.latestVersionCode).apply()

                    // At most four notes become bullet lines after a blank line, and with no notes
                    // nothing is appended.
                    val whatsNew = info.notes.take(4).ifEmpty { null }?.joinToString("\n", prefix = "\n\n") { "• $it" } ?: ""
                    val msg = activity.getString(R.string.update_dialog_message, "1.6.6", info.latestVersionName) + whatsNew

                    // The two UpdateActionTask instances differ only in their last argument: 0 for
                    // the download button and 1 for the later button.
                    PreparationHelper.showConfirmDialog(
                        activity,
                        info.title.ifBlank { activity.getString(R.string.update_dialog_title) },
                        msg,
                        activity.getString(R.string.update_dialog_download),
                        UpdateActionTask(manager, info, 0),
                        activity.getString(R.string.update_dialog_later),
                        UpdateActionTask(manager, info, 1)
                    )
                }
                is UpdateIgnored -> {
                    // Only a forced check tells the user nothing is available; a background check
                    // clears the status with null.
                    if (force) {
                        uiCallback.accept(R.string.update_status_up_to_date)
                        Toast.makeText(activity, R.string.update_toast_up_to_date, Toast.LENGTH_SHORT).show()
                    } else {
                        uiCallback.accept(null)
                    }
                    Log.d("ChenhuaUpdate", "Update ignored: ${decision.reason}")
                }
            }
        }

        result.onFailure {
            // As with ignored updates, failures reach the user only on forced checks.
            if (force) {
                uiCallback.accept(R.string.update_status_failed)
                Toast.makeText(activity, R.string.update_toast_check_failed, Toast.LENGTH_SHORT).show()
            } else {
                uiCallback.accept(null)
            }
        }
    }
}
