/*
 * Immutable value holder for the outcome of a location lookup: a data map plus status and warning
 * strings, with equals, hashCode and toString built from all three fields.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import androidx.activity.SharedSteps;
import java.util.Map;

public final class AndroidLocationResult {
   public final Map data;
   public final String status;
   public final String warning;

   public AndroidLocationResult(String status, String warning, Map data) {
      this.data = data;
      this.status = status;
      this.warning = warning;
   }

   /**
    * Shorthand for a successful result, with status "success" and an empty warning.
    */
   public AndroidLocationResult(Map data) {
      this("success", "", data);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AndroidLocationResult)) {
         return false;
      } else {
         AndroidLocationResult that = (AndroidLocationResult)other;
         if (!Intrinsics.areEqual(this.data, that.data)) {
            return false;
         } else if (!Intrinsics.areEqual(this.status, that.status)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.warning, that.warning);
         }
      }
   }

   @Override
   public final int hashCode() {
      Map data = this.data;
      // A null data map hashes as 0, and status is folded in through SharedSteps.hashObject.
      // Warning is added last by calling its own hashCode, so warning must be non-null here even
      // though equals tolerates null.
      int result = SharedSteps.hashObject((data == null ? 0 : data.hashCode()) * 31, 31, this.status);
      return this.warning.hashCode() + result;
   }

   @Override
   public final String toString() {
      return SharedSteps.appendValue(new StringBuilder("AndroidLocationResult(data=").append(this.data).append(", status=")
            .append(this.status).append(", warning="), this.warning, ')');
   }
}
