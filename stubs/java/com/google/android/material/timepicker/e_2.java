// Stands in for Material's RadialViewGroup (package-private in 1.4.0): only the layout update
// TaskRunner case 6 runs.
package com.google.android.material.timepicker;

public abstract class e_2 {
    public abstract void m();
}
