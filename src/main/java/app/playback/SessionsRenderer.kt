/*
 * Fills the account sessions screen, or revokes every session except the current one; which of the
 * two runs depends on kind, set at construction. renderSessions fetches sessions on the IO
 * dispatcher. Back on the caller's dispatcher it clears the content and adds an account row and a
 * section header. It then adds either an empty-state block or one card per session, current first
 * and then newest. When any non-current session exists, it also adds a revoke-others button.
 * Buttons only call the activity's confirm methods. revokeOthers re-fetches, revokes all
 * non-current ids, shows a toast with the count and reloads. Both paths rethrow cancellation and
 * pass other failures to showError.
 */
package app.playback

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.dream.AccountSession
import app.dream.CloudGatewayConfig
import cn.alravio.chenhua.AccountSessionsActivity
import com.google.android.material.button.MaterialButton
import com.yixu.chenhua.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.util.Date

internal class SessionsRenderer(
    private val activity: AccountSessionsActivity,
    private val config: CloudGatewayConfig
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    /**
     * The primary constructor leaves kind at 0, so a renderer built that way always renders.
     */
    private var kind = 0

    /** The launch form the Java callers use: kind 0 renders the sessions, any other kind revokes the others. */
    constructor(activity: AccountSessionsActivity, config: CloudGatewayConfig, completion: kotlin.coroutines.Continuation<*>?, kind: Int) : this(activity, config) {
        this.kind = kind
    }

    /**
     * Any nonzero kind, not just 1, takes the revoke path.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? = if (kind == 0) renderSessions() else revokeOthers()

    suspend fun renderSessions() {
        // Only the fetch runs on IO; withContext returns to the launching dispatcher, so the view
        // work below stays there. runCatching also catches CancellationException, which is why
        // onFailure rethrows it.
        runCatching { withContext(Dispatchers.IO) { activity.fetchSessions(config) } }
            .onSuccess { sessions ->
                activity.clearContent()
                val gatewaySession = activity.gatewayStore.loadCloudSession(false)
                val ui = activity.ui
                // A blank phone tail is shown as "----" rather than as an empty row.
                activity.listContainer.addView(ui.row(gatewaySession.accountPhoneTail.ifBlank { "----" }))
                activity.listContainer.addView(ui.sectionHeader(26, title = activity.getString(R.string.account_sessions_device_section)))
                if (sessions.isEmpty()) {
                    activity.listContainer.addView(
                        LinearLayout(activity).apply {
                            orientation = LinearLayout.VERTICAL
                            gravity = Gravity.CENTER
                            setPadding(
                                activity.dpToPx(20),
                                activity.dpToPx(42),
                                activity.dpToPx(20),
                                activity.dpToPx(24)
                            )
                            addView(TextView(activity).apply {
                                setText(R.string.account_sessions_empty)
                                textSize = 16f
                                gravity = Gravity.CENTER
                                setTextColor(ContextCompat.getColor(activity, R.color.text_primary))
                            })
                            addView(
                                TextView(activity).apply {
                                    setText(R.string.account_sessions_empty_detail)
                                    textSize = 12.5f
                                    gravity = Gravity.CENTER
                                    setTextColor(ContextCompat.getColor(activity, R.color.text_secondary_semantic))
                                },
                                LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    topMargin = activity.dpToPx(7)
                                }
                            )
                        }
                    )
                } else {
                    // Current sessions sort first, then by lastSeenAtMillis, newest first. For
                    // example, (current, 100), (other, 300), (other, 200) render as current, 300,
                    // 200. The index passed on is the position in this sorted order.
                    sessions.sortedWith(
                        compareByDescending<AccountSession> { it.current }
                            .thenByDescending { it.lastSeenAtMillis }
                    ).forEachIndexed { index, session -> activity.renderSession(session, index) }
                }
                // For example, three sessions with one current give 2, and that number fills both
                // the plural choice and the label.
                val revocable = sessions.count { !it.current }
                if (revocable > 0) {
                    val label = activity.resources.getQuantityString(
                        R.plurals.account_sessions_revoke_others_action,
                        revocable,
                        revocable
                    )
                    // The count is captured when the screen is built, so the confirm step sees the
                    // count as rendered, not a fresh one.
                    val action = { activity.confirmRevokeOthers(revocable) }
                    val button = MaterialButton(ui.context, null).apply {
                        text = label
                        textSize = 15f
                        isAllCaps = false
                        minHeight = ui.dp(54)
                        cornerRadius = ui.dp(27)
                        backgroundTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(ui.context, R.color.warm_accent_deep)
                        )
                        setTextColor(Color.WHITE)
                        setOnClickListener { action() }
                    }
                    // Old views are removed first, so repeated renders leave a single button. When
                    // revocable is 0, this block is skipped and the container keeps whatever state
                    // it had.
                    activity.revokeContainer.removeAllViews()
                    activity.revokeContainer.addView(button)
                    activity.revokeContainer.visibility = View.VISIBLE
                }
            }
            .onFailure { if (it is CancellationException) throw it; activity.showError(it) }
    }

    private fun AccountSessionsActivity.renderSession(
        session: AccountSession,
        index: Int
    ) {
        // A blank client version falls back to the localized unknown-client label.
        val device = session.clientVersion
            .takeIf { it.isNotBlank() }
            ?: getString(R.string.account_session_unknown_client)
        // Zero or negative timestamps count as unknown; otherwise the time is formatted as a short
        // date and time in the device's default locale and time zone.
        val lastSeen = session.lastSeenAtMillis
            .takeIf { it > 0 }
            ?.let {
                DateFormat
                    .getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                    .format(Date(it))
            }
            ?: getString(R.string.account_session_time_unknown)
        val rowText = getString(R.string.account_session_last_seen, lastSeen)
        val ui = this.ui
        // The current session gets no action, so it shows a "current" chip instead of a revoke
        // button.
        val action = if (session.current) {
            null
        } else {
            {
                confirmRevokeSession(session, device)
            }
        }
        activity.listContainer.addView(
            LinearLayout(ui.context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = ui.dp(86)
                setPadding(ui.dp(14), ui.dp(14), ui.dp(14), ui.dp(14))
                setBackgroundResource(R.drawable.bg_commerce_action_card)
                // The badge uses a green tone for the current session and a blue-grey tone for the
                // others.
                addView(
                    ui.iconBadge(
                        iconRes = R.drawable.ic_account_devices_24,
                        background = if (session.current) Color.rgb(231, 241, 235) else Color.rgb(235, 240, 242),
                        tint = if (session.current) Color.rgb(96, 128, 105) else Color.rgb(101, 130, 141),
                        sizeDp = 42,
                        paddingDp = 9
                    )
                )
                // A width of 0 with weight 1 makes this text column fill the space left over,
                // which pushes the chip or button to the end of the row.
                addView(
                    LinearLayout(context).apply {
                        orientation = LinearLayout.VERTICAL
                        addView(
                            TextView(context).apply {
                                text = device
                                textSize = 15f
                                typeface = android.graphics.Typeface.DEFAULT_BOLD
                                includeFontPadding = false
                                setTextColor(ContextCompat.getColor(ui.context, R.color.text_primary))
                            }
                        )
                        addView(
                            TextView(context).apply {
                                text = rowText
                                textSize = 11.5f
                                setTextColor(ContextCompat.getColor(ui.context, R.color.text_secondary_semantic))
                            },
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            ).apply {
                                topMargin = ui.dp(5)
                            }
                        )
                    },
                    LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                    ).apply { marginStart = ui.dp(12) }
                )
                if (session.current) {
                    addView(
                        TextView(context).apply {
                            setText(R.string.account_session_current)
                            textSize = 11.5f
                            gravity = Gravity.CENTER
                            setPadding(ui.dp(10), ui.dp(6), ui.dp(10), ui.dp(6))
                            setTextColor(Color.rgb(91, 125, 103))
                            setBackgroundResource(R.drawable.bg_commerce_service_chip)
                        }
                    )
                } else if (action != null) {
                    addView(
                        MaterialButton(context, null).apply {
                            setText(R.string.account_session_revoke)
                            textSize = 12f
                            isAllCaps = false
                            minWidth = 0
                            minimumWidth = 0
                            cornerRadius = ui.dp(18)
                            backgroundTintList = android.content.res.ColorStateList.valueOf(Color.rgb(248, 239, 235))
                            setTextColor(Color.rgb(151, 84, 75))
                            setOnClickListener { action() }
                        },
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            ui.dp(38)
                        ).apply {
                            marginStart = ui.dp(8)
                        }
                    )
                }
            },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The first card sits flush at the top, and each later card is spaced 10dp below
                // the one before it.
                topMargin = if (index == 0) 0 else dpToPx(10)
            }
        )
    }

    /**
     * This re-fetches on IO instead of using the rendered list, so it revokes every non-current
     * session that exists now. The value returned by revokeSessions is the count used in the
     * toast.
     */
    suspend fun revokeOthers() {
        runCatching {
            withContext(Dispatchers.IO) {
                activity.fetchSessions(config)
                    .filterNot { it.current }
                    .map { it.id }
                    .let(activity::revokeSessions)
            }
        }
            .onSuccess { revoked ->
                Toast.makeText(
                    activity,
                    activity.resources.getQuantityString(R.plurals.account_sessions_revoked_others, revoked, revoked),
                    Toast.LENGTH_SHORT
                ).show()
                // The list is reloaded only after a successful revoke, so it shows what remains;
                // failures skip the reload.
                activity.reload()
            }
            .onFailure { if (it is CancellationException) throw it; activity.showError(it) }
    }
}
