// Stands in for lifecycle 2.5's SavedStateHandlesVM, which lifecycle 2.3.1 lacks.
package androidx.lifecycle;

public class i0_2 {
}
