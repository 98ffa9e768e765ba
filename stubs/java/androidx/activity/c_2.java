// Stands in for activity 1.8's BackEventCompat, which activity 1.2.4 lacks.
package androidx.activity;

public final class c_2 {
}
