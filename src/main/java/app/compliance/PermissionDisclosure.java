package app.compliance;

import java.util.List;

/**
 * A system permission the app uses: when it is asked for, why, and what refusing it changes.
 */
public final class PermissionDisclosure {
    public final String title;
    public final String summary;
    public final List permissionNames;
    public final String trigger;
    public final String purpose;
    public final String denialImpact;

    public PermissionDisclosure(String title, String summary, List permissionNames, String trigger, String purpose, String denialImpact) {
        this.title = title;
        this.summary = summary;
        this.permissionNames = permissionNames;
        this.trigger = trigger;
        this.purpose = purpose;
        this.denialImpact = denialImpact;
    }
}
