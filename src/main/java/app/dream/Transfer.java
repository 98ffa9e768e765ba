/*
 * Value record for a transfer: a key, a token, a Round, a numeric id and a reused flag. toJson
 * flattens it into one JSON object, and equals, hashCode and toString cover all five fields.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.activity.SharedSteps;

public final class Transfer {
    public final String key;
    public final String token;
    public final Round round;
    public final long id;
    public final boolean reused;

    /**
     * key, token and round are null-checked via getClass(), which throws NullPointerException
     * before any field is set.
     */
    public Transfer(String key, String token, Round round, long id, boolean reused) {
        key.getClass();
        token.getClass();
        round.getClass();
        this.key = key;
        this.token = token;
        this.round = round;
        this.id = id;
        this.reused = reused;
    }

    /**
     * reused is left out of the JSON, so two transfers differing only in reused serialize
     * identically.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject jSONObjectPut = new JSONObject().put("key", this.key).put("token", this.token);
        Round round = this.round;
        // The round's owner, target and identity sit at the top level beside key, token and id,
        // not in a nested object.
        JSONObject jSONObjectPut2 = jSONObjectPut.put("owner", round.owner).put("target", round.target).put("identity", round.identity).put("id", this.id);
        jSONObjectPut2.getClass();
        return jSONObjectPut2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Transfer)) {
            return false;
        }
        Transfer transfer = (Transfer) obj;
        if (!Intrinsics.areEqual(this.key, transfer.key)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.token, transfer.token)) {
            return false;
        }
        // Round equality is delegated to Round's own equals through Intrinsics.areEqual.
        if (!Intrinsics.areEqual(this.round, transfer.round)) {
            return false;
        }
        if (this.id != transfer.id) {
            return false;
        }
        return this.reused == transfer.reused;
    }

    public final int hashCode() {
        // The hash folds key, token, round and id in order, then adds Boolean.hashCode of reused
        // last.
        return Boolean.hashCode(this.reused) + SharedSteps.hashLong(this.id, (this.round.hashCode() + SharedSteps.hashObject(this.key.hashCode() * 31, 31, this.token)) * 31, 31);
    }

    public final String toString() {
        String key = this.key;
        String token = this.token;
        Round round = this.round;
        long id = this.id;
        boolean reused = this.reused;
        StringBuilder sb = new StringBuilder("Transfer(key=");
        sb.append(key);
        sb.append(", token=");
        sb.append(token);
        sb.append(", round=");
        sb.append(round);
        sb.append(", id=");
        sb.append(id);
        sb.append(", reused=");
        return SharedSteps.appendBoolean(sb, reused, ')');
    }
}
