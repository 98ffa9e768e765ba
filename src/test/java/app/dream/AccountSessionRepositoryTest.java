package app.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.morning.MorningHub;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testutil.GatewayRule;

/** The app's own HTTP client against the gateway stand-in: sign-in by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionRepositoryTest {
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    @Test
    public void smsCodeSignsInAndAWrongCodeIsRefused() throws Exception {
        CloudGatewayConfig config = new MorningHub(RuntimeEnvironment.getApplication(), 15).loadCloudSession(true);
        AccountSessionRepository repository = new AccountSessionRepository();
        OtpStartResult otp = repository.startOtp(config, "13800138000");
        assertFalse(otp.challengeId.isEmpty());
        try {
            // The wrong code is picked to differ from the issued one: 111111 when the gateway
            // issued 000000, otherwise 000000.
            repository.loginOtp(config, "13800138000", otp.challengeId, "000000".equals(gateway.get().lastOtpCode) ? "111111" : "000000");
            fail("a wrong code signs in");
        } catch (java.io.IOException expected) {
            // A refusal surfaces as an IOException whose message is the gateway's error code.
            assertEquals("invalid_otp", expected.getMessage());
        }
        // The same challenge still accepts the right code after the failed attempt.
        LoginResult result = repository.loginOtp(config, "13800138000", otp.challengeId, gateway.get().lastOtpCode);
        assertTrue(result.token.length() > 8);
    }
}
