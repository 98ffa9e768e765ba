package app.dispatch;

/** A shared task slot chosen by kind (NetworkSession keeps one of kind 14), with its target. */
public final class SelectorTask {
    public final Object target;
    public final int kind;

    public SelectorTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
