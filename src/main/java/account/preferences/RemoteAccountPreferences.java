/*
 * Holds the gateway's preferences reply as given: whether a document exists, its revision string
 * and the document itself.
 */
package account.preferences;

/** The gateway's answer to GET/PUT /v1/account/preferences: exists, revision, preferences. */
public final class RemoteAccountPreferences {
    public final boolean exists;
    public final String revision;
    public final AccountPreferencesDocument document;

    public RemoteAccountPreferences(boolean exists, String revision, AccountPreferencesDocument document) {
        this.exists = exists;
        this.revision = revision;
        this.document = document;
    }
}
