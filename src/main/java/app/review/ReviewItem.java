/*
 * Immutable record of one review entry, with its kind, time, display labels, status, icon
 * resources, audio, script and dream-intention text. Two constructors exist: one takes every
 * field, and the other blanks chosen strings by a bit mask and starts with no audio. copy rebuilds
 * an item with only the audio flag and script text open to change. equals, hashCode and toString
 * each cover all twenty fields.
 */
package app.review;

import androidx.activity.SharedSteps;
import app.text.StringUtils;

public final class ReviewItem {
    public final String key;
    public final ReviewKind kind;
    public final long timeMillis;
    public final String timeLabel;
    public final String dateTimeLabel;
    public final String typeLabel;
    public final String title;
    public final String meta;
    public final String statusLabel;
    public final String failureReason;
    public final int statusColorRes;
    public final int iconRes;
    public final int iconTintRes;
    public final int iconBgRes;
    public final String audioPath;
    public final boolean audioAvailable;
    public final String scriptTitle;
    public final String scriptText;
    public final String dreamIntentionName;
    public final String dreamIntentionDescription;

    /**
     * Six arguments are null-checked: kind, statusLabel, failureReason, audioPath and both
     * dream-intention strings. The remaining strings may be null here.
     */
    public ReviewItem(String key, ReviewKind kind, long timeMillis, String timeLabel, String dateTimeLabel, String typeLabel, String title, String meta, String statusLabel, String failureReason, int statusColorRes, int iconRes, int iconTintRes, int iconBgRes, String audioPath, boolean audioAvailable, String scriptTitle, String scriptText, String dreamIntentionName, String dreamIntentionDescription) {
        // getClass() serves as a null check; a null argument throws NullPointerException before
        // any field is set.
        kind.getClass();
        statusLabel.getClass();
        failureReason.getClass();
        audioPath.getClass();
        dreamIntentionName.getClass();
        dreamIntentionDescription.getClass();
        this.key = key;
        this.kind = kind;
        this.timeMillis = timeMillis;
        this.timeLabel = timeLabel;
        this.dateTimeLabel = dateTimeLabel;
        this.typeLabel = typeLabel;
        this.title = title;
        this.meta = meta;
        this.statusLabel = statusLabel;
        this.failureReason = failureReason;
        this.statusColorRes = statusColorRes;
        this.iconRes = iconRes;
        this.iconTintRes = iconTintRes;
        this.iconBgRes = iconBgRes;
        this.audioPath = audioPath;
        this.audioAvailable = audioAvailable;
        this.scriptTitle = scriptTitle;
        this.scriptText = scriptText;
        this.dreamIntentionName = dreamIntentionName;
        this.dreamIntentionDescription = dreamIntentionDescription;
    }

    // Set bits of defaultsMask replace the matching optional strings with ""; audioAvailable starts false
    public ReviewItem(String key, ReviewKind kind, long timeMillis, String timeLabel, String dateTimeLabel, String typeLabel, String title, String meta, String statusLabel, String failureReason, int statusColorRes, int iconRes, int iconTintRes, int iconBgRes, String audioPath, String scriptTitle, String scriptText, String dreamIntentionName, String dreamIntentionDescription, int defaultsMask) {
        // Mask bits: 0x200 blanks failureReason, 0x4000 audioPath, 0x40000 dreamIntentionName and
        // 0x80000 dreamIntentionDescription. For example, 0xC0000 blanks both intention strings.
        // With a bit clear, the passed value is kept and must then be non-null.
        this(key, kind, timeMillis, timeLabel, dateTimeLabel, typeLabel, title, meta, statusLabel, (defaultsMask & 0x200) != 0 ? "" : failureReason, statusColorRes, iconRes, iconTintRes, iconBgRes, (defaultsMask & 0x4000) != 0 ? "" : audioPath, false, scriptTitle, scriptText, (0x40000 & defaultsMask) != 0 ? "" : dreamIntentionName, (defaultsMask & 0x80000) != 0 ? "" : dreamIntentionDescription);
    }

    /**
     * Every field is taken from oldReviewItem except audioAvailable and scriptText. The mask i
     * decides whether z and str replace them or are ignored.
     */
    public static ReviewItem copy(ReviewItem oldReviewItem, boolean z, String str, int i) {
        String str2;
        String str3;
        String str4 = oldReviewItem.key;
        ReviewKind reviewKind = oldReviewItem.kind;
        long j = oldReviewItem.timeMillis;
        String str5 = oldReviewItem.timeLabel;
        String str6 = oldReviewItem.dateTimeLabel;
        String str7 = oldReviewItem.typeLabel;
        String str8 = oldReviewItem.title;
        String str9 = oldReviewItem.meta;
        String str10 = oldReviewItem.statusLabel;
        String str11 = oldReviewItem.failureReason;
        int i2 = oldReviewItem.statusColorRes;
        int i3 = oldReviewItem.iconRes;
        int i4 = oldReviewItem.iconTintRes;
        int i5 = oldReviewItem.iconBgRes;
        String str12 = oldReviewItem.audioPath;
        // Bit 0x8000 keeps the old audio flag; without it, z is used. For example, copy(item,
        // true, "x", 0x8000) keeps the audio flag but sets scriptText to "x".
        if ((i & 32768) != 0) {
            z = oldReviewItem.audioAvailable;
        }
        String str13 = oldReviewItem.scriptTitle;
        // Bit 0x20000 keeps the old scriptText; without it, str is used. dreamIntentionName is
        // carried over either way.
        if ((i & 131072) != 0) {
            str3 = oldReviewItem.scriptText;
            str2 = oldReviewItem.dreamIntentionName;
        } else {
            str2 = oldReviewItem.dreamIntentionName;
            str3 = str;
        }
        String str14 = oldReviewItem.dreamIntentionDescription;
        return new ReviewItem(str4, reviewKind, j, str5, str6, str7, str8, str9, str10, str11, i2, i3, i4, i5, str12, z, str13, str3, str2, str14);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReviewItem)) return false;
        ReviewItem reviewItem = (ReviewItem) o;
        return StringUtils.equal(this.key, reviewItem.key) && this.kind == reviewItem.kind && this.timeMillis == reviewItem.timeMillis && StringUtils.equal(this.timeLabel, reviewItem.timeLabel) && StringUtils.equal(this.dateTimeLabel, reviewItem.dateTimeLabel) && StringUtils.equal(this.typeLabel, reviewItem.typeLabel) && StringUtils.equal(this.title, reviewItem.title) && StringUtils.equal(this.meta, reviewItem.meta) && StringUtils.equal(this.statusLabel, reviewItem.statusLabel) && StringUtils.equal(this.failureReason, reviewItem.failureReason) && this.statusColorRes == reviewItem.statusColorRes && this.iconRes == reviewItem.iconRes && this.iconTintRes == reviewItem.iconTintRes && this.iconBgRes == reviewItem.iconBgRes && StringUtils.equal(this.audioPath, reviewItem.audioPath) && this.audioAvailable == reviewItem.audioAvailable && StringUtils.equal(this.scriptTitle, reviewItem.scriptTitle) && StringUtils.equal(this.scriptText, reviewItem.scriptText) && StringUtils.equal(this.dreamIntentionName, reviewItem.dreamIntentionName) && StringUtils.equal(this.dreamIntentionDescription, reviewItem.dreamIntentionDescription);
    }

    @Override
    public final int hashCode() {
        return SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashBoolean(SharedSteps.hashObject(SharedSteps.hashInt(this.iconBgRes, SharedSteps.hashInt(this.iconTintRes, SharedSteps.hashInt(this.iconRes, SharedSteps.hashInt(this.statusColorRes, SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashLong(this.timeMillis, (this.kind.hashCode() + (this.key.hashCode() * 31)) * 31, 31), 31, this.timeLabel), 31, this.dateTimeLabel), 31, this.typeLabel), 31, this.title), 31, this.meta), 31, this.statusLabel), 31, this.failureReason), 31), 31), 31), 31), 31, this.audioPath), 31, this.audioAvailable), 31, this.scriptTitle), 31, this.scriptText), 31, this.dreamIntentionName) + this.dreamIntentionDescription.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ReviewItem(key=");
        sb.append(this.key);
        sb.append(", kind=");
        sb.append(this.kind);
        sb.append(", timeMillis=");
        sb.append(this.timeMillis);
        sb.append(", timeLabel=");
        sb.append(this.timeLabel);
        sb.append(", dateTimeLabel=");
        sb.append(this.dateTimeLabel);
        sb.append(", typeLabel=");
        sb.append(this.typeLabel);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", meta=");
        sb.append(this.meta);
        sb.append(", statusLabel=");
        sb.append(this.statusLabel);
        sb.append(", failureReason=");
        sb.append(this.failureReason);
        sb.append(", statusColorRes=");
        sb.append(this.statusColorRes);
        sb.append(", iconRes=");
        sb.append(this.iconRes);
        sb.append(", iconTintRes=");
        sb.append(this.iconTintRes);
        sb.append(", iconBgRes=");
        sb.append(this.iconBgRes);
        sb.append(", audioPath=");
        sb.append(this.audioPath);
        sb.append(", audioAvailable=");
        sb.append(this.audioAvailable);
        sb.append(", scriptTitle=");
        sb.append(this.scriptTitle);
        sb.append(", scriptText=");
        sb.append(this.scriptText);
        sb.append(", dreamIntentionName=");
        sb.append(this.dreamIntentionName);
        sb.append(", dreamIntentionDescription=");
        return SharedSteps.appendValue(sb, this.dreamIntentionDescription, ')');
    }
}
