package app.compliance;

import java.util.List;

/**
 * A third-party service and the data it processes; only enabled services are listed. callPath
 * may be null.
 */
public final class ThirdPartyDisclosure {
    public final String id;
    public final String name;
    public final String purpose;
    public final List dataItems;
    public final boolean enabled;
    public final String scenario;
    public final String privacyUrl;
    public final String callPath;

    public ThirdPartyDisclosure(String id, String name, String purpose, List dataItems, boolean enabled, String scenario, String privacyUrl, String callPath) {
        this.id = id;
        this.name = name;
        this.purpose = purpose;
        this.dataItems = dataItems;
        this.enabled = enabled;
        this.scenario = scenario;
        this.privacyUrl = privacyUrl;
        this.callPath = callPath;
    }
}
