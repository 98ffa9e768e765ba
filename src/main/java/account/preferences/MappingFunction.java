/*
 * One Mapper class whose kind selects among unrelated one-argument functions. They unwrap causes,
 * classify commerce entitlements into rights for display, extract codes and titles, format bytes
 * as hex and flag morning run records. Others expire dream session states, draw a random number or
 * open an HTTP connection. Most cases cast input to the type they expect, so a mismatched kind and
 * input fails with ClassCastException. Any kind outside 0 to 24 opens a URL.
 */
package account.preferences;


import app.chunking.SetUtils;
import app.dream.MorningRunRecord;
import app.dream.PlaybackState;
import app.dream.RouteKind;

import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;

import functions.Mapper;
import app.text.StringUtils;

import commerce.Category;
import commerce.CommerceAccessUi;
import commerce.CommerceRightsBuilder;
import commerce.EntitlementMapper;
import commerce.RightUi;

import java.net.HttpURLConnection;
import java.net.URL;

public final class MappingFunction implements Mapper {
    public final int kind;

    public MappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0:
                // Kinds 0, 1 and 8 behave the same way and return null when there is no cause.
                return ((Throwable) input).getCause();
            case 1:
                return ((Throwable) input).getCause();
            case 2:
                // True only for the exact code "commerce_test.payment_receipt".
                return StringUtils.areEqual(((CommerceAccessUi) input).code, "commerce_test.payment_receipt");
            case 3: {
                CommerceAccessUi entitlement = (CommerceAccessUi) input;
                String productId = entitlement.code;
                // The first match wins, in the order voice, share card, music, theme. An id found
                // in several sets takes the earliest category, and an id found in none becomes
                // OTHER_CONTENT.
                Category category = CommerceRightsBuilder.voiceIds.contains(productId) ? Category.VOICE
                        : CommerceRightsBuilder.shareCardStyleIds.contains(productId) ? Category.SHARE_CARD
                        : CommerceRightsBuilder.bgmIds.contains(productId) ? Category.MUSIC
                        : CommerceRightsBuilder.themeIds.contains(productId) ? Category.THEME : Category.OTHER_CONTENT;
                return new RightUi(entitlement, category);
            }
            case 4:
                // Wraps every entitlement as SERVICE_CAPABILITY without looking at its code.
                return new RightUi((CommerceAccessUi) input, Category.SERVICE_CAPABILITY);
            case 5:
                return ((RightUi) input).access.code;
            case 6:
                // Returns the category's declaration position in the Category enum.
                return ((RightUi) input).category.ordinal();
            case 7:
                return ((RightUi) input).access.title;
            case 8:
                return ((Throwable) input).getCause();
            case 9:
                // Always two lowercase hex digits. For example, byte 10 gives "0a" and byte -1
                // gives "ff", because a Byte is formatted in its own 8-bit width.
                return String.format("%02x", (Byte) input);
            case 10:
                // Kinds 10 and 12 do the same priority-code lookup, and kinds 11 and 13 return the
                // same title.
                return EntitlementMapper.toPriorityCode(((CommerceAccessUi) input).source);
            case 11:
                return ((CommerceAccessUi) input).title;
            case 12:
                return EntitlementMapper.toPriorityCode(((CommerceAccessUi) input).source);
            case 13:
                return ((CommerceAccessUi) input).title;
            case 14:
                // Prefixes a bullet and a space, so "news" becomes "• news".
                return "\u2022 ".concat((String) input);
            case 15:
                // Kinds 15 to 17 return 1 when playback has left NOT_STARTED, when the delivery
                // path is not NONE, or when a positive playback end time is recorded, and 0
                // otherwise.
                return ((MorningRunRecord) input).playbackResult != PlaybackState.NOT_STARTED ? 1 : 0;
            case 16:
                return ((MorningRunRecord) input).deliveryPath != RouteKind.NONE ? 1 : 0;
            case 17:
                return ((MorningRunRecord) input).playbackEndedAtMillis > 0L ? 1 : 0;
            case 18:
                return ((MorningRunRecord) input).runId;
            case 19: {
                DreamSessionState state = (DreamSessionState) input;
                // Only a session that is not superseded and is in CREATED, PREPARING or READY is
                // expired, with reason "superseded". Any other state is returned unchanged.
                if (!state.superseded) {
                    // 尚未结束的会话被新会话取代
                    if (SetUtils.setOf(new DreamSessionStatus[]{DreamSessionStatus.CREATED, DreamSessionStatus.PREPARING, DreamSessionStatus.READY}).contains(state.status)) {
                        // The copy carries operationEpoch raised by one.
                        long nextRevision = state.operationEpoch + 1L;
                        state = DreamSessionState.copy(state, null, 0L, DreamSessionStatus.EXPIRED, 0L, false, null, null, "superseded", null,
                                null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, 0L,
                                0L, null, null, null, null, null, 0L, 0L, null, null, null, null, 0L, null,
                                null, null, 0L, null, 0L, 0L, true, nextRevision, -265, 16383);
                    }
                }
                return state;
            }
            case 20: {
                DreamSessionState state = (DreamSessionState) input;
                long nextRevision = state.operationEpoch + 1L;
                // Unlike kind 19, this expires the session with reason "cancelled" whatever its
                // status or superseded flag. It also raises the epoch by one.
                return DreamSessionState.copy(state, null, 0L, DreamSessionStatus.EXPIRED, 0L, false, null, null, "cancelled", null, null,
                        null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, 0L, 0L, null,
                        null, null, null, null, 0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null,
                        0L, 0L, true, nextRevision, -265, 16383);
            }
            case 21:
                // 随机整数，不小于 65536
                return kotlin.random.Random.Default.nextInt(2147418112) + 65536;
            case 22:
                return ((kotlin.sequences.Sequence) input).iterator();
            case 23:
                // Returns the input unchanged. Kind 24 returns true only for null input.
                return input;
            case 24:
                return input == null;
            default: {
                URL url = (URL) input;
                try {
                    return (HttpURLConnection) url.openConnection();
                } catch (Throwable thrown) {
                    // An IOException from openConnection is rethrown as it is, not wrapped, even
                    // though invoke declares no checked exception.
                    throw sneakyThrow(thrown);
                }
            }
        }
    }

    /** 不声明受检异常而直接抛出。 */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The type parameter T is erased, so the cast does nothing at run time and the original
        // throwable is thrown unchanged. The return type only lets callers write throw.
        throw (T) thrown;
    }
}
