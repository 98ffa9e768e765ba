/*
 * Immutable plan for one dream script request attempt: its index, a policy name, a timeout in
 * milliseconds, and a key derived from the index.
 */
package app.dream;

public final class ScriptRequestPlan {
   public final int index;
   public final String policy;
   public final int timeoutMillis;
   public final String attemptKey;

   public ScriptRequestPlan(int index, int timeoutMillis, String policy) {
      this.index = index;
      this.policy = policy;
      this.timeoutMillis = timeoutMillis;
      // Derived from index alone, so index 2 gives "dream_script_attempt_2". It is left out of
      // equals, hashCode and toString, which stay consistent because equal indexes give equal
      // keys.
      this.attemptKey = "dream_script_attempt_" + this.index;
   }

   @Override
   public String toString() {
      return "ScriptRequestPlan(index=" + this.index + ", policy=" + this.policy + ", timeoutMillis=" + this.timeoutMillis + ')';
   }

   @Override
   public int hashCode() {
      int result = Integer.hashCode(this.index);
      // policy is dereferenced here and in equals, so it must be non-null.
      result = result * 31 + this.policy.hashCode();
      result = result * 31 + Integer.hashCode(this.timeoutMillis);
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ScriptRequestPlan)) {
         return false;
      } else {
         ScriptRequestPlan that = (ScriptRequestPlan)other;
         if (this.index != that.index) {
            return false;
         } else if (!this.policy.equals(that.policy)) {
            return false;
         } else {
            return this.timeoutMillis == that.timeoutMillis;
         }
      }
   }
}
