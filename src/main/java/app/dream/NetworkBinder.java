/*
 * Keeps one bound network in step with the newest entry of a pending map. lock guards changeCount,
 * pendingNetworks and requestedGeneration, which syncNetworkBinding reads as a snapshot. It then
 * calls bindHandler outside the lock to unbind or bind, and repeats until changeCount stays the
 * same across a full pass. boundNetwork and appliedGeneration record what has actually been
 * applied.
 */
package app.dream;

import app.briefing.ActionDispatcher;
import functions.Mapper;
import app.logging.Logger;
import app.runtime.Checks;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NetworkBinder {
    public final ActionDispatcher bindHandler;
    public final Mapper networkBindingCallback;
    public final ExecutorService executor;
    public final Object lock;
    /**
     * A requestedGeneration above appliedGeneration forces an unbind first, even for the same
     * network: with requested 3, applied 2, bound N and latest N, it unbinds, rebinds N and sets
     * applied to 3.
     */
    public long requestedGeneration;
    public long appliedGeneration;
    public Object boundNetwork;
    public long changeCount;
    /**
     * Insertion-ordered, so the latest network is the value of the most recently added key;
     * putting an existing key again keeps its old position.
     */
    public final LinkedHashMap pendingNetworks;
    public NetworkBinder(final ActionDispatcher bindHandler, final Mapper callback) {
        ExecutorService service = Executors.newSingleThreadExecutor(new NetworkThreadFactory(0));
        this.bindHandler = bindHandler;
        this.executor = service;
        this.networkBindingCallback = callback;
        this.lock = new Object();
        this.pendingNetworks = new LinkedHashMap();
    }

    // Binds the most recently added pending network, repeating while new changes arrive meanwhile
    public static final Object syncNetworkBinding(NetworkBinder networkBinder) {
        while (true) {
            Object latestNetwork;
            boolean unchanged;
            long observedChangeCount;
            long requested;
            synchronized (networkBinder.lock) {
                observedChangeCount = networkBinder.changeCount;
                Collection pendingCollection = networkBinder.pendingNetworks.values();
                Iterable pendingIterable = pendingCollection;
                boolean pendingHasItems;
                // LinkedHashMap.values() is not a List, so in practice the iterator branch walks
                // to the last value.
                if (pendingIterable instanceof List) {
                    pendingHasItems = !((List<?>) pendingIterable).isEmpty();
                } else {
                    Iterator valuesIterator = ((Iterable) pendingIterable).iterator();
                    pendingHasItems = valuesIterator.hasNext();
                }
                if (pendingHasItems) {
                    if (!(pendingIterable instanceof List)) {
                        java.util.Iterator iterator = ((Iterable) pendingIterable).iterator();
                        Object last = iterator.next();
                        while (iterator.hasNext()) {
                            last = iterator.next();
                        }
                        latestNetwork = last;
                    } else {
                        List pendingList = (List) pendingIterable;
                        latestNetwork = pendingList.get(pendingList.size() - 1);
                    }
                } else {
                    // An empty map makes null the target, so a bound network is then released
                    // through bindHandler(null).
                    latestNetwork = null;
                }
                requested = networkBinder.requestedGeneration;
            }
            if (requested > networkBinder.appliedGeneration && networkBinder.boundNetwork != null) {
                if (((Boolean) networkBinder.bindHandler.invoke(null)).booleanValue()) {
                    networkBinder.boundNetwork = null;
                } else {
                    Logger.log("process_network_unbind_rejected");
                    // Returning before appliedGeneration moves leaves the generation pending, so a
                    // later call tries again.
                    return null;
                }
            }
            if (!Checks.areEqual(networkBinder.boundNetwork, latestNetwork)) {
                boolean bindSuccess;
                bindSuccess = ((Boolean) networkBinder.bindHandler.invoke(latestNetwork)).booleanValue();
                if (bindSuccess) {
                    networkBinder.boundNetwork = latestNetwork;
                } else {
                    Logger.log("process_network_bind_rejected");
                    return null;
                }
            }
            networkBinder.appliedGeneration = Math.max(networkBinder.appliedGeneration, requested);
            synchronized (networkBinder.lock) {
                unchanged = networkBinder.changeCount == observedChangeCount;
            }
            // Another change arrived during the handler calls, so the pass is repeated with a
            // fresh snapshot.
            if (!unchanged) {
                continue;
            } else {
                return networkBinder.boundNetwork;
            }
        }
    }
}
