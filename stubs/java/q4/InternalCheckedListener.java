// Stand-in for Material's MaterialCheckable.OnCheckedChangeListener (the Material 1.6+ type that
// 1.4.0 lacks). app.chip only holds and casts it.
package q4;

public interface InternalCheckedListener {
}
