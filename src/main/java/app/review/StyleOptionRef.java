/*
 * Value triple tying a ReviewShareCardStyle to the card and title views that present it. Two refs
 * are equal only when all three fields are equal, and the hash uses the same fields.
 */
package app.review;

import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

public final class StyleOptionRef {
    public final MaterialCardView card;
    public final ReviewShareCardStyle style;
    public final TextView title;

    public StyleOptionRef(ReviewShareCardStyle reviewShareCardStyle, MaterialCardView materialCardView, TextView textView) {
        this.style = reviewShareCardStyle;
        this.card = materialCardView;
        this.title = textView;
    }

    public final boolean equals(Object object) {
        if (this != object) {
            return (object instanceof StyleOptionRef) ? (this.style.equals(((StyleOptionRef) object).style) && this.card.equals(((StyleOptionRef) object).card) && this.title.equals(((StyleOptionRef) object).title)) : false;
        }
        return true;
    }

    public final int hashCode() {
        // Standard 31-multiplier combination: a style hash of 1, card hash of 2 and title hash of
        // 3 give (1*31 + 2)*31 + 3 = 1026.
        int hashCode = this.style.hashCode() * 31;
        return this.title.hashCode() + ((this.card.hashCode() + hashCode) * 31);
    }

    public final String toString() {
        return "StyleOptionRef(style=" + this.style + ", card=" + this.card + ", title=" + this.title + ")";
    }
}
