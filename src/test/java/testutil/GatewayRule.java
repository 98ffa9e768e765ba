package testutil;

import org.junit.rules.ExternalResource;
import stubs.gateway.Gateway;

/**
 * Runs the gateway stand-in on a free loopback port for one test class and points the app at it
 * ({@code @ClassRule public static final GatewayRule gateway = new GatewayRule();}).
 */
public final class GatewayRule extends ExternalResource {
    private Gateway gateway;

    @Override
    protected void before() {
        gateway = Gateway.start();
        System.setProperty("chenhua.gateway.url", gateway.baseUrl());
    }

    @Override
    protected void after() {
        gateway.stop();
    }

    public Gateway get() {
        return gateway;
    }
}
