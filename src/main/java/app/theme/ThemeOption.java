package app.theme;

import commerce.CommerceContentBinding;

/** One interface theme of the theme sheet: its entitlement (code = theme key), title and access line. */
public final class ThemeOption {
    public final CommerceContentBinding entitlement;
    public final String title;
    public final String tier;

    public ThemeOption(CommerceContentBinding entitlement, String title, String tier) {
        this.entitlement = entitlement;
        this.title = title;
        this.tier = tier;
    }
}
