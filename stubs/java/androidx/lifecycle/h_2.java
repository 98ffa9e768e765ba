// Stands in for lifecycle 2.5's HasDefaultViewModelProviderFactory (c: default creation extras),
// which lifecycle 2.3.1 lacks.
package androidx.lifecycle;

import extras.ExtrasBundle;

public interface h_2 {
    ExtrasBundle c();
}
