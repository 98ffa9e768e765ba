/*
 * Classifies commerce request failures into short codes. classifyFailure walks the throwable's
 * cause chain for the first HttpException and reads error.code and error.detail from its JSON
 * body. It matches the detail against an ordered list of database and runtime error phrasings,
 * capturing a table, column, relation or constraint name when one appears. A
 * CommerceRequestException instead supplies its own code, which is checked against
 * identifierPattern. sanitizeResourceName reduces a resource label to a short token or unknown.
 */
package commerce;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.dream.HttpException;
import kotlin.text.Regex;
import app.chunking.ListUtils;
import app.lang.Artwork;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import app.text.StringUtils;

public abstract class CommerceErrors {
    /**
     * Accepts 1 to 80 characters of lowercase letters, digits and underscore, so card_declined
     * matches while Card-Declined does not.
     */
    public static final Regex identifierPattern = new Regex("^[a-z0-9_]{1,80}$");

    // Derives an error code and a failure classification from the first ApiHttpException in the
    // cause chain, or from a CommerceRequestException; the results are not passed on.
    public static void classifyFailure(OrderAction action, Throwable failure) {
        // Lazily yields failure, then its cause, that cause's cause and so on until getCause
        // returns null. firstOrNull stops at the first HttpException, so one wrapped inside other
        // exceptions is still found.
        Sequence causeChain = SequencesKt.generateSequence(failure, throwable -> ((Throwable) throwable).getCause());
        HttpException httpException = (HttpException) SequencesKt.firstOrNull(new FilteringSequence(causeChain, true, throwable -> throwable instanceof HttpException));
        // Stays empty when the body cannot be parsed or has no error.detail, which sends an
        // HttpException failure to the none classification.
        String detailText = "";
        if (httpException != null) {
            String errorCode = "";
            try {
                // A malformed body throws JSONException, which is caught below so errorCode stays
                // empty. optJSONObject gives null when error is missing or not an object, and
                // optString gives an empty string for a missing code.
                JSONObject error = new JSONObject(httpException.errorBody).optJSONObject("error");
                String code;
                if (error != null) {
                    code = error.optString("code");
                } else {
                    code = null;
                }
                errorCode = StringUtils.trim(code == null ? "" : code).toString();
            } catch (Exception ignored) {
            }
            identifierPattern.matches(errorCode);
        } else if (failure instanceof CommerceRequestException) {
            sanitizeResourceName(((CommerceRequestException) failure).resource);
        }
        // Exactly one branch below assigns it. Only the permission, column, relation and
        // constraint branches carry a resource name; every other class leaves it null.
        FailureClassification classification;
        if (httpException != null) {
            try {
                // The body is parsed again here, independently of the code lookup above, and a
                // parse failure is handled the same way.
                JSONObject error = new JSONObject(httpException.errorBody).optJSONObject("error");
                String detail;
                if (error != null) {
                    detail = error.optString("detail");
                } else {
                    detail = null;
                }
                detailText = StringUtils.trim(detail == null ? "" : detail).toString();
            } catch (Exception ignored) {
            }
            // A blank detail leaves nothing to match, so the failure is classed as none with no
            // resource.
            if (StringUtils.isBlank(detailText)) {
                classification = new FailureClassification("none", null);
            } else {
                // The checks run in a fixed order and the first match wins. With (?i), a detail
                // such as ERROR: permission denied for table orders yields group 1 = orders, which
                // passes the 80-character name check and gives postgres_permission_denied with
                // resource orders.
                Pattern permissionPattern = Pattern.compile("(?i)permission denied for (?:table|relation|sequence) ([a-z_][a-z0-9_]*)");
                Matcher permissionMatcher = permissionPattern.matcher(detailText);
                Matcher permissionMatch = permissionMatcher.find(0) ? permissionMatcher : null;
                String tableName = null;
                if (permissionMatch != null) {
                    tableName = permissionMatch.group(1);
                    // A captured name longer than 80 characters fails this check and becomes null,
                    // so the detail falls through to the later checks.
                    if (tableName != null && !Pattern.compile("^[A-Za-z_][A-Za-z0-9_.]{0,79}$").matcher(tableName).matches()) {
                        tableName = null;
                    }
                }
                if (tableName != null) {
                    classification = new FailureClassification("postgres_permission_denied", tableName);
                } else if (StringUtils.contains(detailText, "cannot be applied to the nullable side of an outer join", true)) {
                    classification = new FailureClassification("postgres_lock_not_supported", null);
                } else {
                    // This runs before the relation pattern, so column "amount" of relation
                    // "orders" does not exist is classed as postgres_missing_column with resource
                    // amount rather than as a missing relation.
                    Pattern columnPattern = Pattern.compile("(?i)column \\\"?([a-z_][a-z0-9_]*)\\\"?.* does not exist");
                    Matcher columnMatcher = columnPattern.matcher(detailText);
                    Matcher columnMatch = columnMatcher.find(0) ? columnMatcher : null;
                    String columnName = null;
                    if (columnMatch != null) {
                        columnName = columnMatch.group(1);
                        if (columnName != null && !Pattern.compile("^[A-Za-z_][A-Za-z0-9_.]{0,79}$").matcher(columnName).matches()) {
                            columnName = null;
                        }
                    }
                    if (columnName != null) {
                        classification = new FailureClassification("postgres_missing_column", columnName);
                    } else {
                        // Unlike the column pattern, the captured name may contain dots, so
                        // relation "public.orders" does not exist yields resource public.orders.
                        Pattern relationPattern = Pattern.compile("(?i)relation \\\"?([a-z_][a-z0-9_.]*)\\\"? does not exist");
                        Matcher relationMatcher = relationPattern.matcher(detailText);
                        Matcher relationMatch = relationMatcher.find(0) ? relationMatcher : null;
                        String relationName = null;
                        if (relationMatch != null) {
                            relationName = relationMatch.group(1);
                            if (relationName != null && !Pattern.compile("^[A-Za-z_][A-Za-z0-9_.]{0,79}$").matcher(relationName).matches()) {
                                relationName = null;
                            }
                        }
                        if (relationName != null) {
                            classification = new FailureClassification("postgres_missing_relation", relationName);
                        } else {
                            // This runs before the duplicate key test, so duplicate key value
                            // violates unique constraint "orders_pkey" becomes
                            // postgres_constraint_violation with resource orders_pkey.
                            // postgres_duplicate_key is reached only when no constraint name can
                            // be captured.
                            Pattern constraintPattern = Pattern.compile("(?i)violates .* constraint \\\"?([a-z_][a-z0-9_]*)\\\"?");
                            Matcher constraintMatcher = constraintPattern.matcher(detailText);
                            Matcher constraintMatch = constraintMatcher.find(0) ? constraintMatcher : null;
                            String constraintName = null;
                            if (constraintMatch != null) {
                                constraintName = constraintMatch.group(1);
                                if (constraintName != null && !Pattern.compile("^[A-Za-z_][A-Za-z0-9_.]{0,79}$").matcher(constraintName).matches()) {
                                    constraintName = null;
                                }
                            }
                            if (constraintName != null) {
                                classification = new FailureClassification("postgres_constraint_violation", constraintName);
                            } else if (StringUtils.contains(detailText, "duplicate key", true)) {
                                classification = new FailureClassification("postgres_duplicate_key", null);
                            } else if (StringUtils.contains(detailText, "invalid input syntax", true)) {
                                classification = new FailureClassification("postgres_invalid_input", null);
                            } else if (StringUtils.contains(detailText, "bind message supplies", true) || StringUtils.contains(detailText, "could not determine data type of parameter", true)) {
                                classification = new FailureClassification("postgres_query_parameter_error", null);
                            } else if (StringUtils.contains(detailText, "current transaction is aborted", true)) {
                                classification = new FailureClassification("postgres_transaction_aborted", null);
                            } else if (StringUtils.contains(detailText, "syntax error at or near", true)) {
                                classification = new FailureClassification("postgres_syntax_error", null);
                            } else if (StringUtils.contains(detailText, "cannot read properties", true) || StringUtils.contains(detailText, "is not a function", true)) {
                                classification = new FailureClassification("runtime_type_error", null);
                            } else {
                                // A non-blank detail that matches none of the phrasings above ends
                                // here.
                                classification = new FailureClassification("unclassified", null);
                            }
                        }
                    }
                }
            }
        } else if (failure instanceof CommerceRequestException) {
            // Reached only when the cause chain holds no HttpException, so an HttpException takes
            // precedence even over a CommerceRequestException. The code is trimmed and kept only
            // if it fits identifierPattern: " card_declined " becomes card_declined, while Card
            // Declined falls back to unclassified.
            String code = StringUtils.trim(((CommerceRequestException) failure).code).toString();
            if (!identifierPattern.matches(code)) {
                code = null;
            }
            classification = new FailureClassification(code != null ? code : "unclassified", null);
        } else {
            // A failure that is neither a CommerceRequestException nor has an HttpException in its
            // cause chain is classed as none.
            classification = new FailureClassification("none", null);
        }
        String detailResource = classification.detailResource;
        if (detailResource != null) {
            " detailResource=".concat(detailResource);
        }
    }

    /**
     * Trims the label and keeps it only if it is 1 to 16 letters, digits, underscores or hyphens.
     * So " orders " gives orders, while order items or a 17-character label gives unknown.
     */
    public static String sanitizeResourceName(String resource) {
        String string = StringUtils.trim(resource).toString();
        Pattern pattern = Pattern.compile("^[0-9A-Za-z_-]{1,16}$");
        if (!pattern.matcher(string).matches()) {
            string = null;
        }
        return string == null ? "unknown" : string;
    }
}
