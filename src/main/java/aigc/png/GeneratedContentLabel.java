/*
 * Immutable record of the eight values written into AIGC metadata, built from a content kind
 * alone. The constructor derives one random id and fills the other fields with fixed values.
 * Equality, hashing and the text form cover all eight fields. Because each construction draws a
 * fresh UUID, two labels made from the same kind normally differ in their ids and so are not
 * equal.
 */
package aigc.png;

import java.util.UUID;
import java.util.regex.Pattern;

import app.internal.ObjectUtils;
import app.text.StringUtils;

public final class GeneratedContentLabel {
    /**
     * Kept exactly as passed in; only the copy used to build the id is sanitized.
     */
    public final String contentKind;
    public final String label;
    public final String contentProducer;
    public final String produceId;
    public final String reservedCode1;
    public final String contentPropagator;
    public final String propagateId;
    public final String reservedCode2;

    public GeneratedContentLabel(String contentKind) {
        // Every character outside letters, digits, dot, underscore and hyphen becomes an
        // underscore, so "image/png" becomes "image_png" and a space becomes "_"; contentKind must
        // be non-null for the matcher call.
        Pattern pattern = Pattern.compile("[^A-Za-z0-9._-]");
        String sanitized = pattern.matcher(contentKind).replaceAll("_");
        // After replacement the text can only be blank when it is empty, so the "content" fallback
        // applies only to an empty contentKind.
        if (StringUtils.isBlank(sanitized)) {
            sanitized = "content";
        }
        // The same generated id is used for both the produce and propagate ids
        String id = sanitized + "-" + UUID.randomUUID();
        this.contentKind = contentKind;
        // Label "1" is one of the three values buildMetadataJson accepts, and the fixed non-blank
        // producer, propagator and id values pass its blank checks; the reserved codes may stay
        // empty.
        this.label = "1";
        this.contentProducer = "Example Labs";
        this.produceId = id;
        this.reservedCode1 = "";
        this.contentPropagator = "Example Labs";
        this.propagateId = id;
        this.reservedCode2 = "";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GeneratedContentLabel)) {
            return false;
        }
        GeneratedContentLabel generatedContentLabel = (GeneratedContentLabel) obj;
        if (!ObjectUtils.areEqual(this.contentKind, generatedContentLabel.contentKind)) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.label, generatedContentLabel.label)) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.contentProducer, generatedContentLabel.contentProducer)) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.produceId, generatedContentLabel.produceId)) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.reservedCode1, generatedContentLabel.reservedCode1)) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.contentPropagator, generatedContentLabel.contentPropagator)) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.propagateId, generatedContentLabel.propagateId)) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.reservedCode2, generatedContentLabel.reservedCode2)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Begins with contentKind's hash times 31, folds in the next six fields in declaration
        // order through the helper with multiplier 31, and adds reservedCode2's hash; contentKind
        // and reservedCode2 are dereferenced directly, and the constructor leaves neither null.
        return this.reservedCode2.hashCode() + androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(this.contentKind.hashCode() * 31, 31, this.label), 31, this.contentProducer), 31, this.produceId), 31, this.reservedCode1), 31, this.contentPropagator), 31, this.propagateId);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("GeneratedContentLabel(contentKind=");
        sb.append(this.contentKind);
        sb.append(", label=");
        sb.append(this.label);
        sb.append(", contentProducer=");
        sb.append(this.contentProducer);
        sb.append(", produceId=");
        sb.append(this.produceId);
        sb.append(", reservedCode1=");
        sb.append(this.reservedCode1);
        sb.append(", contentPropagator=");
        sb.append(this.contentPropagator);
        sb.append(", propagateId=");
        sb.append(this.propagateId);
        sb.append(", reservedCode2=");
        return androidx.activity.SharedSteps.appendValue(sb, this.reservedCode2, ')');
    }
}
