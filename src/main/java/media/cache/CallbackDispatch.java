/*
 * Wraps a callback for an AudioPlayer owner. Mode 0 posts the callback to the owner's handler
 * inside a TaskRunnable, and any other mode removes it from owner.pending. Both paths return Unit.
 */
package media.cache;

import app.dream.TaskRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** mode 0：把回呼交到 handler 執行；其他：把回呼自待處理清單移除。 */
public final class CallbackDispatch implements Function0 {

	public final int action;
	public final AudioPlayer owner;
	public final Function0 callback;

	public CallbackDispatch(final AudioPlayer owner, final Function0 callback, final int mode) {
		this.action = mode;
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public Object invoke() {
		final var p1 = Unit.INSTANCE;
		Object result;
		switch (action) {
			case 0:
				owner.handler.post(new TaskRunnable(callback, 3));
				result = p1;
				break;
			default:
				owner.pending.remove(callback);
				result = p1;
				break;
		}
		return result;
	}
}
