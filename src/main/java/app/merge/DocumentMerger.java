package app.merge;

import account.preferences.AccountPreferencesDocument;
import account.preferences.DreamPreferences;
import account.preferences.MorningPreferences;

import java.util.Objects;

/**
 * Three-way merge of account preference documents: a field the user changed locally since the last
 * sync (local differs from the last local projection) takes the local value; every other field
 * keeps the remote base value.
 */
public final class DocumentMerger {
    private DocumentMerger() {
    }

    public static AccountPreferencesDocument merge(AccountPreferencesDocument base, AccountPreferencesDocument projection,
                                                   AccountPreferencesDocument local) {
        MorningPreferences bm = base.morning, pm = projection.morning, lm = local.morning;
        DreamPreferences bd = base.dream, pd = projection.dream, ld = local.dream;
        return new AccountPreferencesDocument(
                pick(base.schemaVersion, projection.schemaVersion, local.schemaVersion),
                new MorningPreferences(pick(bm.voiceId, pm.voiceId, lm.voiceId), pick(bm.bgmId, pm.bgmId, lm.bgmId),
                        pick(bm.scriptStyle, pm.scriptStyle, lm.scriptStyle),
                        pick(bm.targetDurationSeconds, pm.targetDurationSeconds, lm.targetDurationSeconds),
                        pick(bm.topics, pm.topics, lm.topics)),
                new DreamPreferences(pick(bd.voiceId, pd.voiceId, ld.voiceId), pick(bd.bgmId, pd.bgmId, ld.bgmId),
                        pick(bd.scriptProfileId, pd.scriptProfileId, ld.scriptProfileId),
                        pick(bd.durationSeconds, pd.durationSeconds, ld.durationSeconds))).normalize();
    }

    private static <T> T pick(T base, T projection, T local) {
        return Objects.equals(local, projection) ? base : local;
    }
}
