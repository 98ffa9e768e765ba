/*
 * Resumption state for a suspended resolveItem call on a commerce activity. Each resume stores the
 * delivered result and re-enters resolveItem with this object, passing null for its first two
 * arguments.
 */
package app.playback;

import commerce.CommerceOrderSummary;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import cn.alravio.chenhua.CommerceBaseActivity;

public final class SuspendingContinuation extends ContinuationImpl {
   public CommerceOrderSummary coordinator;
   public Object result;
   public int payload;
   public final CommerceBaseActivity owner;

   public SuspendingContinuation(CommerceBaseActivity owner, BaseContinuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit tells resolveItem that it is resuming with a delivered result.
      this.payload |= 0x80000000;
      return this.owner.resolveItem(null, null, this);
   }
}
