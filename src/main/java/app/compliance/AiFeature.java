/*
 * Holds one disclosed generative AI feature in five public final fields that the constructor sets
 * once, with no checks or other logic.
 */
package app.compliance;

import java.util.List;

/**
 * A generative AI feature as disclosed to the user.
 */
public final class AiFeature {
    public final String id;
    public final String title;
    public final String serviceType;
    public final String purpose;
    /**
     * A raw List, so its element type is not fixed here.
     */
    public final List dataItems;

    public AiFeature(String id, String title, String serviceType, String purpose, List dataItems) {
        this.id = id;
        this.title = title;
        this.serviceType = serviceType;
        this.purpose = purpose;
        this.dataItems = dataItems;
    }
}
