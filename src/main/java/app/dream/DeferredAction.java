/*
 * Two-mode action over the started and registered flags of a NetworkTaskScheduler. Kind 0 runs
 * primaryStore when not yet registered and then marks started. Any other kind runs secondaryStore
 * if started is set.
 */
package app.dream;

import functions.Action;
import kotlin.Unit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeferredAction implements Action {
   public final int kind;
   public final NetworkTaskScheduler forwarders;

   public DeferredAction(NetworkTaskScheduler forwarders, int kind) {
      this.kind = kind;
      this.forwarders = forwarders;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch(this.kind) {
      case 0:
         AtomicBoolean started = this.forwarders.started;
         AtomicBoolean registered = this.forwarders.registered;
         if (!registered.get()) {
            this.forwarders.primaryStore.invoke();
            started.set(true);
            // Registration may have happened in the meantime. compareAndSet clears started, so
            // only one caller, here or in the other kind, runs secondaryStore for it.
            if (registered.get() && started.compareAndSet(true, false)) {
               this.forwarders.secondaryStore.invoke();
            }
         }

         result = Unit.INSTANCE;
         break;
      default:
         if (this.forwarders.started.compareAndSet(true, false)) {
            this.forwarders.secondaryStore.invoke();
         }

         result = Unit.INSTANCE;
      }

      return result;
   }
}
