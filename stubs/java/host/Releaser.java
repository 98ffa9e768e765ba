// Stands in for a library lock holder that q_2 mode 7 releases after its runnable (no caller in
// the app builds that mode): only the member q_2 calls.
package host;

public interface Releaser {
    void release();
}
