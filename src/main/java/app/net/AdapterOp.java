package app.net;

/**
 * One adapter change queued by RequestExecutor's RecyclerView op queue (as RecyclerView's
 * package-private AdapterHelper.UpdateOp): kind 1 insert, 2 remove, 4 update, 8 move.
 */
public final class AdapterOp {
    public int kind;
    public int position;
    public int count;
}
