/*
 * Adds no members, so it behaves as DefaultProvider under its own final type.
 */
package app.view;

import app.base.DefaultProvider;

public final class PlayerViewHost extends DefaultProvider {
}
