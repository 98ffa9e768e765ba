/*
 * One-slot handoff of a callback, guarded by the object's monitor and signalled through a latch.
 * setCallback parks an action while the slot is open and empty, and awaitReady waits up to two
 * seconds for the latch and reports whether an action is parked. cancel closes the slot for good,
 * and clearCallback takes the parked action out and rearms the latch. Whichever path removes or
 * rejects an action runs it outside the lock.
 */
package app.playback;

import functions.Action;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DeferredResult {
   /**
    * Volatile because clearCallback swaps in a fresh one-count latch while other threads may be
    * waiting on, or counting down, the old one.
    */
   public volatile CountDownLatch latch;
   public boolean started;
   public boolean closed;
   public boolean finished;
   public boolean failed;
   public Action pending;

   public final boolean setCallback(Action action) {
      action.getClass();
      boolean registered;
      synchronized (this) {
         if (!this.closed && this.pending == null) {
            this.pending = action;
            registered = true;
         } else {
            registered = false;
         }
      }

      this.latch.countDown();
      // A rejected action, because the slot is closed or already full, is run at once instead of
      // being dropped.
      if (!registered) {
         action.invoke();
      }

      return registered;
   }

   public final boolean awaitReady() {
      try {
         boolean signalled = this.latch.await(2000L, TimeUnit.MILLISECONDS);
         boolean hasPending = false;
         if (!signalled) {
            return false;
         }

         synchronized (this) {
            if (!this.closed && this.pending != null) {
               hasPending = true;
            }
         }

         return hasPending;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public final boolean cancel() {
      Action action;
      synchronized (this) {
         if (this.closed) {
            return false;
         }

         this.closed = true;
         action = this.pending;
         this.pending = null;
      }

      this.latch.countDown();
      if (action != null) {
         action.invoke();
      }

      return true;
   }

   public final boolean clearCallback(Action expected) {
      Action action;
      synchronized (this) {
         action = this.pending;
         // A null expected matches whatever is parked; otherwise only the same instance, compared
         // by reference, is taken.
         if (action == null || expected != null && action != expected) {
            return false;
         }

         this.pending = null;
         this.latch = new CountDownLatch(1);
      }

      action.invoke();
      return true;
   }

   // Rethrows checked exceptions such as InterruptedException without declaring them.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
