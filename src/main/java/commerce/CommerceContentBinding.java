/*
 * Holds one content code together with the access requirement and fallback codes that go with it.
 * The constructor validates everything before the object is usable. A ContentRef requirement must
 * name the same code as the binding, or construction throws. Every field takes part in equals,
 * hashCode and toString.
 */
package commerce;

import androidx.activity.d0_2;
import androidx.activity.e_2;

import app.text.StringUtils;

import util.Equality;

import java.util.Map;
import java.util.Set;

public final class CommerceContentBinding {
    public final RegistrationTask accessRequirement;
    public final String contentCode;
    public final String fallbackContentCode;
    public final Map fallbackContentCodes;

    public CommerceContentBinding(String contentCode, RegistrationTask accessRequirement, String fallbackContentCode, Map fallbackContentCodes) {
        // Calling getClass on each argument fails at once with a NullPointerException when either
        // is null.
        accessRequirement.getClass();
        fallbackContentCodes.getClass();
        this.contentCode = contentCode;
        this.accessRequirement = accessRequirement;
        this.fallbackContentCode = fallbackContentCode;
        this.fallbackContentCodes = fallbackContentCodes;
        // The fallback code is optional, so it only goes through the same d0_2.d call when
        // present.
        d0_2.d(contentCode);
        if (fallbackContentCode != null) {
            d0_2.d(fallbackContentCode);
        }
        // Each key must be non-blank or construction stops; each value goes through d0_2.d like
        // the other codes.
        for (Map.Entry entry : (Set<Map.Entry>) fallbackContentCodes.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (StringUtils.isBlank(key)) {
                e_2.throwIllegalArgument("commerce_experience_required");
                // Ends this path for the reader even though the helper call above it does not
                // return normally.
                throw null;
            }
            d0_2.d(value);
        }
        // a content requirement must point at this binding's own content code
        ContentRef contentRef = this.accessRequirement instanceof ContentRef ? (ContentRef) this.accessRequirement : null;
        String requiredCode = contentRef != null ? contentRef.contentCode : null;
        // Requirements of other types are not compared. A ContentRef for code "a" on a binding for
        // "b" throws; a ContentRef with no code passes.
        if (requiredCode != null && !requiredCode.equals(this.contentCode)) {
            e_2.throwIllegalArgument("commerce_content_requirement_must_match_binding");
            throw null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommerceContentBinding) {
                CommerceContentBinding other = (CommerceContentBinding) obj;
                // contentCode is compared with its own equals, so it must be non-null here; the
                // other three fields go through Equality.areEqual.
                if (!this.contentCode.equals(other.contentCode) || !Equality.areEqual(this.accessRequirement, other.accessRequirement) || !Equality.areEqual(this.fallbackContentCode, other.fallbackContentCode) || !Equality.areEqual(this.fallbackContentCodes, other.fallbackContentCodes)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiply-by-31 chain in field order; a null fallback code adds 0.
        int hash = (this.accessRequirement.hashCode() + (this.contentCode.hashCode() * 31)) * 31;
        String fallback = this.fallbackContentCode;
        return this.fallbackContentCodes.hashCode() + ((hash + (fallback != null ? fallback.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CommerceContentBinding(contentCode=");
        sb.append(this.contentCode);
        sb.append(", accessRequirement=");
        sb.append(this.accessRequirement);
        sb.append(", fallbackContentCode=");
        sb.append(this.fallbackContentCode);
        sb.append(", fallbackContentCodes=");
        sb.append(this.fallbackContentCodes);
        sb.append(')');
        return sb.toString();
    }
}
