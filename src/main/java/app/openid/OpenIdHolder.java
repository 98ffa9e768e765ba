/*
 * Holds one shared RequestExecutor instance, created once when this class is first loaded.
 */
package app.openid;

import app.net.RequestExecutor;

public abstract class OpenIdHolder {
    public static final RequestExecutor sharedCallback = new RequestExecutor();
}
