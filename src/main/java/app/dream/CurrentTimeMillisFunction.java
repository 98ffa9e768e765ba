/*
 * Exposes System.currentTimeMillis as a no-argument Action through the shared INSTANCE; each
 * invoke returns the current time in milliseconds as a boxed Long.
 */
package app.dream;

import functions.Action;
import r5.FunctionReferenceBase;

public final class CurrentTimeMillisFunction extends FunctionReferenceBase implements Action {
	public static final CurrentTimeMillisFunction INSTANCE = new CurrentTimeMillisFunction(0, System.class, "currentTimeMillis", "currentTimeMillis()J");

	public CurrentTimeMillisFunction(int i, Class cls, String str, String str2) {
		super(i, cls, str, str2);
	}

	@Override
	public Object invoke() {
		return Long.valueOf(System.currentTimeMillis());
	}
}
