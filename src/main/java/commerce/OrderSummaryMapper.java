/*
 * Contract for turning a CloudGatewayConfig and a string into a CommerceOrderSummary.
 */
package commerce;

import app.dream.CloudGatewayConfig;

public interface OrderSummaryMapper {
    CommerceOrderSummary toOrderSummary(CloudGatewayConfig orderResponse, String str);
}
