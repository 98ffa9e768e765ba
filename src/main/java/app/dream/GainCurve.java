/*
 * Two precisions, float and double, for linear interpolation with a clamped fraction and for
 * converting decibels to linear gain.
 */
package app.dream;

import androidx.activity.e_2;
import app.background.AppHelpers;

public enum GainCurve {
   FLOAT,
   DOUBLE;

   public final double interpolate(double start, double end, double fraction) {
      switch(this.ordinal()) {
      case 0:
         float startF = (float)start;
         // fraction is clamped to 0..1 first, so start 0, end 10 and fraction 1.5 yield 10.
         return (double)(startF + ((float)end - startF) * AppHelpers.clampFloat((float)fraction, 0.0F, 1.0F));
      case 1:
         return start + (end - start) * AppHelpers.clampUnit(fraction);
      default:
         e_2.throwNoWhenBranchMatched();
         return 0.0D;
      }
   }

   public final float toGain(double db) {
      switch(this.ordinal()) {
      case 0:
         // Gain is 10^(db/20): for example, -6 dB gives about 0.501 and 0 dB gives 1.
         return (float)Math.pow(10.0D, (double)((float)db / 20.0F));
      case 1:
         return (float)Math.pow(10.0D, db / (double)20);
      default:
         e_2.throwNoWhenBranchMatched();
         return 0.0F;
      }
   }
}
