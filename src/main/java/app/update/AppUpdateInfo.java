/*
 * Immutable value describing one published app release: package, channel, version, rollout share,
 * download links, checksum, size, date, title and release notes. Equality, hashing and the text
 * form all cover the same twelve fields, so a field added here must be added to equals, hashCode
 * and toString together, or equal objects could hash differently.
 */
package app.update;

import app.text.StringUtils;
import androidx.activity.SharedSteps;

import kotlin.collections.builders.ListBuilder;


import java.util.List;

public final class AppUpdateInfo {
    public final String apkSha256;
    public final String apkUrl;
    public final String channel;
    public final String downloadPageUrl;
    public final String latestVersionName;
    public final int latestVersionCode;
    public final List notes;
    public final String packageName;
    public final String releaseDate;
    public final int rolloutPercent;
    public final long sizeBytes;
    public final String title;

    /**
     * The notes list arrives as a ListBuilder and is kept as that same object in the List field.
     */
    public AppUpdateInfo(String str, String str2, int i, String str3, int i2, String str4, String str5, String str6, long j, String str7, String str8, ListBuilder arrayBuilder) {
        // getClass() on each argument throws NullPointerException at construction, so packageName,
        // latestVersionName, apkSha256, releaseDate and notes are never null afterwards, while
        // channel, downloadPageUrl, apkUrl and title may be.
        str.getClass();
        str3.getClass();
        str6.getClass();
        str7.getClass();
        arrayBuilder.getClass();
        this.packageName = str;
        this.channel = str2;
        this.latestVersionCode = i;
        this.latestVersionName = str3;
        this.rolloutPercent = i2;
        this.downloadPageUrl = str4;
        this.apkUrl = str5;
        this.apkSha256 = str6;
        this.sizeBytes = j;
        this.releaseDate = str7;
        this.title = str8;
        this.notes = arrayBuilder;
    }

    public final boolean equals(Object obj) {
        // The same instance is equal without comparing any field.
        if (this != obj) {
            if (!(obj instanceof AppUpdateInfo)) {
                return false;
            }
            AppUpdateInfo appUpdateInfo = (AppUpdateInfo) obj;
            // The fields not null-checked in the constructor are compared with StringUtils.areEqual
            // as well.
            if (!StringUtils.areEqual(this.packageName, appUpdateInfo.packageName) || !StringUtils.areEqual(this.channel, appUpdateInfo.channel) || this.latestVersionCode != appUpdateInfo.latestVersionCode || !StringUtils.areEqual(this.latestVersionName, appUpdateInfo.latestVersionName) || this.rolloutPercent != appUpdateInfo.rolloutPercent || !StringUtils.areEqual(this.downloadPageUrl, appUpdateInfo.downloadPageUrl) || !StringUtils.areEqual(this.apkUrl, appUpdateInfo.apkUrl) || !StringUtils.areEqual(this.apkSha256, appUpdateInfo.apkSha256) || this.sizeBytes != appUpdateInfo.sizeBytes || !StringUtils.areEqual(this.releaseDate, appUpdateInfo.releaseDate) || !StringUtils.areEqual(this.title, appUpdateInfo.title) || !StringUtils.areEqual(this.notes, appUpdateInfo.notes)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // packageName is hashed directly, which its constructor check allows; the later fields go
        // through the SharedSteps helpers with 31 passed each time, in the same order as in
        // equals.
        int j = SharedSteps.hashObject(this.packageName.hashCode() * 31, 31, this.channel);
        int j2 = SharedSteps.hashObject(SharedSteps.hashInt(this.latestVersionCode, j, 31), 31, this.latestVersionName);
        int j3 = SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashInt(this.rolloutPercent, j2, 31), 31, this.downloadPageUrl), 31, this.apkUrl), 31, this.apkSha256);
        int j4 = SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashLong(this.sizeBytes, j3, 31), 31, this.releaseDate), 31, this.title);
        // notes is added last with no further multiply, and like packageName it relies on the
        // constructor's non-null guarantee.
        return this.notes.hashCode() + j4;
    }

    public final String toString() {
        // Prints every field, including the whole notes list, for example
        // AppUpdateInfo(packageName=..., channel=beta, ...).
        return "AppUpdateInfo(packageName=" + this.packageName + ", channel=" + this.channel + ", latestVersionCode=" + this.latestVersionCode + ", latestVersionName=" + this.latestVersionName + ", rolloutPercent=" + this.rolloutPercent + ", downloadPageUrl=" + this.downloadPageUrl + ", apkUrl=" + this.apkUrl + ", apkSha256=" + this.apkSha256 + ", sizeBytes=" + this.sizeBytes + ", releaseDate=" + this.releaseDate + ", title=" + this.title + ", notes=" + this.notes + ")";
    }
}
