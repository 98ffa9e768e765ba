package app.net;

/**
 * The receiver of RequestExecutor's RecyclerView op queue (as RecyclerView's package-private
 * AdapterHelper.Callback); the removes stand for the offsets RecyclerView keeps to itself.
 */
public interface RecyclerUpdater {
    void recordOp(AdapterOp op);

    void onInserted(int position, int count);

    void onUpdated(int position, int count);

    void onMoved(int from, int to);

    void offsetPositionsForRemovingInvisible(int position, int count);

    void offsetPositionsForRemovingLaidOutOrNewView(int position, int count);
}
