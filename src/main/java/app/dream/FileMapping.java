/*
 * Applies one of four file checks, chosen by kind, to the argument, using directories held by the
 * MorningHub. Kind 0 tests whether a File is inside secondary/review_share, and 1 returns a File's
 * canonical path. Kind 2 tests whether a session's audio path is inside primary/audio/dream, and
 * any other kind checks a MorningRunRecord's audio file with isAllowedReviewFile.
 */
package app.dream;

import app.dream.session.DreamSessionState;
import functions.Mapper;
import app.morning.MorningHub;

import java.io.File;

public final class FileMapping implements Mapper {
    public final int kind;
    public final MorningHub fileHelper;

    public FileMapping(MorningHub morningHub, int sum) {
        kind = sum;
        fileHelper = morningHub;
    }

    @Override
    public Object invoke(Object o) {
        switch (kind) {
            case 0:
                File file = (File) o;
                return MorningHub.isInside(file, new File((File) fileHelper.secondary, "review_share"));
            case 1:
                File file1 = (File) o;
                return MorningHub.canonicalPath(file1);
            case 2:
                DreamSessionState session = (DreamSessionState) o;
                return MorningHub.isInside(new File(session.audioPath), new File((File) fileHelper.primary, "audio/dream"));
            default:
                MorningRunRecord record = (MorningRunRecord) o;
                return fileHelper.isAllowedReviewFile(new File(record.audioPath));
        }
    }
}
