/*
 * Implements a three-argument function whose behaviour is chosen by kind, with target cast to a
 * different type per branch. Kind 0 copies a run of frames from an interleaved float sample buffer
 * into a caller-supplied array and returns Unit. Any other kind posts a list of purchase proofs to
 * the commerce restore endpoint and turns each per-proof status into a Boolean, in proof order.
 * Null is returned when the response cannot be matched to the proofs. Any throwable, checked ones
 * included, leaves invoke unchanged through sneakyThrow.
 */
package app.dream;

import app.text.StringUtils;
import cn.alravio.chenhua.CommerceBaseActivity;
import cn.alravio.chenhua.CommerceOrdersActivity;
import commerce.CommerceApi;
import support.AppUtils;
import kotlin.Unit;
import androidx.activity.ActivityCompatUnreachable;
import kotlin.jvm.functions.Function3;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LambdaAdapter implements Function3 {
    /**
     * Zero selects the sample copy; every other value selects the restore request.
     */
    private final int kind;
    /**
     * Owner object used by the selected branch: the audio buffer for kind 0, the orders activity
     * otherwise.
     */
    private final Object target;

    public LambdaAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        try {
            switch (this.kind) {
                case 0:
                    PcmAudio audio = (PcmAudio) this.target;
                    int from = ((Integer) obj).intValue();
                    int count = ((Integer) obj2).intValue();
                    ((float[]) obj3).getClass();
                    float[] samples = audio.samples;
                    int channels = audio.channels;
                    samples.getClass();
                    // Source start is from * channels and length reduces to count * channels; for
                    // from = 2, count = 3, channels = 2 this copies 6 floats starting at index 4,
                    // so the destination needs at least count * channels slots.
                    System.arraycopy(samples, from * channels, (float[]) obj3, 0, ((from + count) * channels) - (from * channels));
                    return Unit.INSTANCE;
                default:
                    // Reached for every kind other than 0; the activity only supplies the
                    // repository whose client sends the request.
                    CommerceBaseActivity activity = (CommerceOrdersActivity) this.target;
                    CloudGatewayConfig gateway = (CloudGatewayConfig) obj;
                    String provider = (String) obj2;
                    List signedTransactions = (List) obj3;
                    CommerceApi repository = activity.getRepository().api;
                    repository.getClass();
                    gateway.getClass();
                    provider.getClass();
                    signedTransactions.getClass();
                    CommerceApi.requireAuth(gateway);
                    // An empty proof list is reported before any network call and yields null if
                    // the failure call returns.
                    if (signedTransactions.isEmpty()) {
                        ActivityCompatUnreachable.fail("restore_proofs_required");
                        return null;
                    }
                    // The provider is trimmed and lowercased with Locale.ROOT so the device locale
                    // cannot alter its letters; proofs are sent as a JSON array in list order.
                    JSONObject response = repository.client.postJson(
                            "POST",
                            app.dream3.DreamUtils.resolveAbsolutePath(
                                    gateway,
                                    "/v1/commerce/purchases/restore"
                            ),
                            new JSONObject()
                                    .put("paymentProvider", StringUtils.trim(provider).toString().toLowerCase(Locale.ROOT))
                                    .put("proofs", new JSONArray((Collection) signedTransactions)),
                            AppUtils.buildAuthHeaders(gateway),
                            5000,
                            30000,
                            35000
                    );
                    CommerceApi.checkResponse(response);
                    JSONArray results = response.optJSONArray("results");
                    // Results are matched to proofs by position, so a missing array or any count
                    // mismatch rejects the whole response.
                    if (results == null || results.length() != signedTransactions.size()) {
                        Logger.warn("commerce_restore_response_invalid");
                        return null;
                    }
                    // Holds one entry per proof, at the same index as its proof.
                    List<Boolean> isRestoredList = new ArrayList<>(results.length());
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject item = results.optJSONObject(i);
                        String status = item != null ? item.optString("status") : null;
                        if (status != null) {
                            status = StringUtils.trim(status).toString();
                        }
                        String status2 = status != null ? status.toLowerCase(Locale.ROOT) : null;
                        if (status2 != null) {
                            // Only "restored" and "already_restored" count as true; "rejected",
                            // "refund_required", "not_owned" and "revoked" count as false.
                            switch (status2) {
                                case "rejected":
                                    isRestoredList.add(false);
                                    continue;
                                case "restored":
                                    isRestoredList.add(true);
                                    continue;
                                case "refund_required":
                                    isRestoredList.add(false);
                                    continue;
                                case "already_restored":
                                    isRestoredList.add(true);
                                    continue;
                                case "not_owned":
                                    isRestoredList.add(false);
                                    continue;
                                case "revoked":
                                    isRestoredList.add(false);
                                    continue;
                                default:
                                    break;
                            }
                        }
                        // Missing or unknown status invalidates the whole response.
                        Logger.warn("commerce_restore_response_invalid");
                        return null;
                    }
                    return isRestoredList;
            }
        } catch (Throwable thrown) {
            // Throwables pass through unwrapped, so callers see the original exception type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions through an interface method that does not declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so this throws the original object; the declared
        // return type lets call sites write throw.
        throw (T) thrown;
    }
}
