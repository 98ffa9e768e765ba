// Stands in for a library result owner whose dispatcher n_2 kind 2 delivers to (no caller in the
// app builds that kind): only the members n_2 uses.
package delivery;

public abstract class ResultHolder {
    public Dispatcher dispatcher;

    public abstract static class Dispatcher {
        public abstract void deliver(int requestCode, Object result);
    }
}
