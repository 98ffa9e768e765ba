package androidx.fragment.app

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.yixu.chenhua.R
import functions.Action
import q4.InternalCheckedListener

/**
 * The app's merged holder, chosen by kind: 29 is a chip's internal checked listener wrapping its
 * group's checked state (b), 8 keeps the RecyclerView adapter helper that owns it, and other
 * callers keep a plain value in b. Kind 21 builds the account pages' views for the
 * AccountPageActivity in b; Kotlin callers use the named members, Java ones the letters.
 */
class n_2(@JvmField val a: Int, @JvmField var b: Any?) : InternalCheckedListener {

    val context: Context
        get() = b as Context

    /** dp to px, truncated like AccountPageActivity.dpToPx. */
    @JvmName("z")
    fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).toInt()

    /** The page's hero: the signed-in phone tail on the account background. */
    @JvmName("t")
    fun row(phoneTail: String): View = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = dp(118)
        setPadding(dp(18), dp(18), dp(18), dp(18))
        setBackgroundResource(R.drawable.bg_account_security_hero)
        addView(iconBadge(R.drawable.ic_account_phone_24, Color.rgb(233, 241, 234), Color.rgb(100, 130, 108), 54, 13))
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(text(context.getString(R.string.account_security_phone_tail, phoneTail), 20f, R.color.text_primary, true))
            addView(
                text(context.getString(R.string.account_security_phone_title), 12.5f, R.color.text_secondary_semantic, false),
                LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(6) }
            )
        }
        addView(texts, LinearLayout.LayoutParams(0, -2, 1f).apply { marginStart = dp(14) })
    }

    /** A section title with topDp above it. */
    @JvmName("F")
    fun sectionHeader(topDp: Int, title: String): View =
        text(title, 13f, R.color.text_secondary_semantic, true).apply {
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                topMargin = dp(topDp)
                bottomMargin = dp(10)
            }
        }

    /** A square icon on a round tinted background. */
    @JvmName("C")
    fun iconBadge(iconRes: Int, background: Int, tint: Int, sizeDp: Int, paddingDp: Int): View =
        ImageView(context).apply {
            setImageResource(iconRes)
            imageTintList = ColorStateList.valueOf(tint)
            this.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(background)
            }
            setPadding(dp(paddingDp), dp(paddingDp), dp(paddingDp), dp(paddingDp))
            // Decorative: the text beside it carries the meaning.
            contentDescription = null
            layoutParams = LinearLayout.LayoutParams(dp(sizeDp), dp(sizeDp))
        }

    /** A summary card: icon, title and value; clickable only with an action. */
    @JvmName("x")
    fun card(iconRes: Int, background: Int, accent: Int, title: String, value: String, action: Action?): LinearLayout =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(14), dp(14), dp(14), dp(14))
            setBackgroundResource(R.drawable.bg_commerce_action_card)
            addView(iconBadge(iconRes, background, accent, 38, 8))
            addView(text(title, 12.5f, R.color.text_secondary_semantic, false), LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(12) })
            addView(text(value, 16f, R.color.text_primary, true), LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(4) })
            if (action != null) setOnClickListener { action.invoke() }
        }

    /** An action row: icon, title and detail; danger rows are drawn in red. */
    @JvmName("u")
    fun actionRow(iconRes: Int, title: String, detail: String, danger: Boolean, action: Action): View =
        LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dp(72)
            setPadding(dp(14), dp(14), dp(14), dp(14))
            setBackgroundResource(R.drawable.bg_commerce_action_card)
            addView(
                if (danger) iconBadge(iconRes, Color.rgb(248, 239, 235), Color.rgb(151, 84, 75), 42, 9)
                else iconBadge(iconRes, Color.rgb(235, 240, 242), Color.rgb(101, 130, 141), 42, 9)
            )
            val texts = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(text(title, 15f, R.color.text_primary, true).apply { if (danger) setTextColor(Color.rgb(151, 84, 75)) })
                addView(text(detail, 12f, R.color.text_secondary_semantic, false), LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(5) })
            }
            addView(texts, LinearLayout.LayoutParams(0, -2, 1f).apply { marginStart = dp(12) })
            setOnClickListener { action.invoke() }
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(10) }
        }

    private fun text(value: String, sizeSp: Float, color: Int, bold: Boolean) = TextView(context).apply {
        text = value
        textSize = sizeSp
        includeFontPadding = false
        if (bold) typeface = Typeface.DEFAULT_BOLD
        setTextColor(ContextCompat.getColor(context, color))
    }
}
