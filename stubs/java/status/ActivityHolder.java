// Stand-in for the Alipay SDK's pay-activity holder (not served here): only the member
// ActionRunnable case 13 uses.
package status;

import services.AppServices;

public abstract class ActivityHolder {
    public AppServices services;
}
