/*
 * Immutable value pairing a generated script with a method name, with equality, hashing and text
 * built from both fields.
 */
package app.dream;

import app.text.StringUtils;

public final class WebScriptParseResult {
    public final String method;

    public final GeneratedScript script;

    public WebScriptParseResult(GeneratedScript script, String method) {
        // Calling getClass on a null script throws NullPointerException, so a null script is
        // rejected at construction; the method isn't checked.
        script.getClass();
        this.script = script;
        this.method = method;
    }

    @Override
    public final boolean equals(Object o) {
        // The same reference is equal at once; otherwise the script and the method must both match
        // through StringUtils.areEqual.
        if (this != o) {
            if (!(o instanceof WebScriptParseResult)) return false;

            WebScriptParseResult that = (WebScriptParseResult) o;
            if (!StringUtils.areEqual(this.script, that.script) || !StringUtils.areEqual(this.method, that.method)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.script.hashCode() * 31;
        return result + this.method.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("WebScriptParseResult(script=");
        sb.append(this.script);
        sb.append(", method=");
        sb.append(this.method);
        sb.append(')');
        return sb.toString();
    }
}
