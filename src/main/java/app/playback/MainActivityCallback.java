/*
 * Main-screen callback whose branch code picks one job: checking a gateway config's token against
 * the stored cloud session, toasting a load error, clearing the current routine and refreshing the
 * screen, or running a full account-preferences sync. The sync branch holds the coordinator's
 * monitor for its whole run. It settles local and remote preference documents by comparing each
 * against the last synced record, and returns a result carrying the outcome status.
 */
package app.playback;

import android.widget.Toast;

import account.preferences.AccountPreferencesDocument;
import account.preferences.AccountPreferencesRepository;
import account.preferences.AccountPreferencesSyncResult;
import account.preferences.AccountPreferencesSyncState;
import account.preferences.RemoteAccountPreferences;
import account.preferences.SyncStatus;
import app.net.RequestExecutor;
import app.dream.CloudGatewayConfig;
import functions.Action;
import functions.Mapper;
import app.text.StringUtils;
import app.merge.DocumentMerger;
import app.morning.MorningHub;
import app.review.ShareSettingsStore;
import kotlin.Unit;
import app.update.UpdateApi;
import cn.alravio.chenhua.MainActivity;

public final class MainActivityCallback implements Mapper {
   public final int branch;
   public final MainActivity activity;

   public MainActivityCallback(MainActivity activity, int branch) {
      this.branch = branch;
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object input) {
      int branch = this.branch;
      // Starts true and doubles as the literal true returned by branch 0; in the sync branch it
      // becomes false only when the remote revision and document both match the last synced
      // record.
      boolean remoteChanged = true;
      AccountPreferencesDocument noDocument = null;
      MainActivity activity = this.activity;
      switch (branch) {
         case 0: {
            CloudGatewayConfig config = (CloudGatewayConfig) input;
            int defaultState = MainActivity.DEFAULT_STATE;
            config.getClass();
            MorningHub store = activity.cloudGatewayStore;
            if (store == null) {
               StringUtils.throwUninitialized("cloudGatewayStore");
               throw null;
            }
            CloudGatewayConfig current = store.loadCloudSession(false);
            // True only when the stored session has a valid token whose authToken equals the given
            // config's; an invalid stored session gives false whatever the argument holds.
            return !current.hasValidToken() || !current.authToken.equals(config.authToken) ? false : remoteChanged;
         }
         case 1: {
            Exception error = (Exception) input;
            int defaultState = MainActivity.DEFAULT_STATE;
            error.getClass();
            // Branches 1 to 5 each show the same short toast built from the error, and each
            // returns Unit.
            Toast.makeText(activity, MainActivity.describeLoadError(error), 0).show();
            return Unit.INSTANCE;
         }
         case 2: {
            Exception error = (Exception) input;
            int defaultState = MainActivity.DEFAULT_STATE;
            error.getClass();
            Toast.makeText(activity, MainActivity.describeLoadError(error), 0).show();
            return Unit.INSTANCE;
         }
         case 3: {
            Exception error = (Exception) input;
            int defaultState = MainActivity.DEFAULT_STATE;
            error.getClass();
            error.getMessage();
            activity.getClass();
            Toast.makeText(activity, MainActivity.describeLoadError(error), 0).show();
            return Unit.INSTANCE;
         }
         case 4: {
            Exception error = (Exception) input;
            int defaultState = MainActivity.DEFAULT_STATE;
            error.getClass();
            activity.getClass();
            Toast.makeText(activity, MainActivity.describeLoadError(error), 0).show();
            return Unit.INSTANCE;
         }
         case 5: {
            Exception error = (Exception) input;
            int defaultState = MainActivity.DEFAULT_STATE;
            error.getClass();
            activity.getClass();
            Toast.makeText(activity, MainActivity.describeLoadError(error), 0).show();
            return Unit.INSTANCE;
         }
         case 6: {
            Object event = input;
            int defaultState = MainActivity.DEFAULT_STATE;
            event.getClass();
            // The routine and round are cleared first, so the editor stop and the status, greeting
            // and alarm refreshes that follow run with no current routine set.
            activity.currentRoutine = null;
            activity.currentRound = null;
            activity.stopRoutineEditor();
            activity.updateSettingsStatus();
            activity.refreshHomeGreeting();
            activity.rescheduleNextAlarm(true);
            return Unit.INSTANCE;
         }
         default: {
            CloudGatewayConfig config = (CloudGatewayConfig) input;
            int defaultState = MainActivity.DEFAULT_STATE;
            config.getClass();
            RequestExecutor coordinator = activity.accountPreferencesSyncCoordinator;
            if (coordinator == null) {
               StringUtils.throwUninitialized("accountPreferencesSyncCoordinator");
               throw null;
            }
            AccountPreferencesSyncResult result;
            // Holding the coordinator's monitor keeps two syncs from interleaving their load,
            // compare and save of the sync state; a failed fetch returns from inside the block,
            // and the lock is released on exit.
            synchronized (coordinator) {
               if (!config.hasValidToken()) {
                  result = new AccountPreferencesSyncResult(SyncStatus.UNINITIALIZED, 2);
               } else {
                  AccountPreferencesSyncState syncState = ((ShareSettingsStore) coordinator.holder).loadSyncState(config);
                  // Local document captured before the network fetch; when no complete previous
                  // sync record exists, it is compared later to catch edits made while the fetch
                  // ran.
                  AccountPreferencesDocument initialLocal = ((AccountPreferencesRepository) coordinator.executor).currentDocument().normalize();
                  RemoteAccountPreferences remote;
                  try {
                     remote = ((UpdateApi) coordinator.store).getPreferences(config);
                  } catch (Throwable e) {
                     // Any failure while fetching the remote copy goes to handleError, whose
                     // result is returned in place of a sync result.
                     return coordinator.handleError(config, syncState, e);
                  }
                  // When the aux check on the config returns false, the sync stops and reports the
                  // stored status unchanged.
                  if (!(Boolean) ((Mapper) coordinator.aux).invoke(config)) {
                     result = new AccountPreferencesSyncResult(syncState.status, 6);
                  } else {
                     // Local is read again after the fetch so the later comparisons see any edits
                     // made meanwhile.
                     AccountPreferencesDocument local = ((AccountPreferencesRepository) coordinator.executor).currentDocument().normalize();
                     if (!remote.exists) {
                        // No remote copy exists, so syncPreferences gets a null revision and the
                        // current local document in both document slots.
                        result = coordinator.syncPreferences(config, syncState, null, local, local);
                     } else {
                        String revision = remote.revision;
                        // A remote copy that exists must carry both a revision and a document; if
                        // either is missing, the sync aborts with IllegalArgumentException.
                        if (revision == null) {
                           throw new IllegalArgumentException("Required value was null.");
                        }
                        AccountPreferencesDocument document = remote.document;
                        if (document == null) {
                           throw new IllegalArgumentException("Required value was null.");
                        }
                        AccountPreferencesDocument remoteDocument = document.normalize();
                        SyncStatus status = syncState.status;
                        SyncStatus conflict = SyncStatus.CONFLICT;
                        // An unresolved conflict stays a conflict: nothing is pushed, and the
                        // stored state only takes the latest revision and remote document with a
                        // fresh timestamp from the target action.
                        if (status == conflict) {
                           AccountPreferencesSyncState updated = AccountPreferencesSyncState.copy$default(syncState, conflict, null, null, revision, remoteDocument,
                                 ((Number) ((Action) coordinator.target).invoke()).longValue(), 14);
                           ((ShareSettingsStore) coordinator.holder).saveSyncState(config, updated);
                           result = new AccountPreferencesSyncResult(conflict, 6);
                        } else {
                           // A complete previous record needs a revision, a remote document and a
                           // local projection; with all three, each side is judged changed or
                           // unchanged against it.
                           if (syncState.revision != null && syncState.remoteDocument != null) {
                              AccountPreferencesDocument projection = syncState.localProjection;
                              if (projection != null) {
                                 boolean localUnchanged = local.equals(projection.normalize());
                                 // Example: a stored revision r1 and a remote r2 mean the remote
                                 // counts as changed even if the documents match; only the same
                                 // revision with an equal normalized document clears
                                 // remoteChanged.
                                 if (revision.equals(syncState.revision)) {
                                    AccountPreferencesDocument base = syncState.remoteDocument;
                                    if (remoteDocument.equals(base != null ? base.normalize() : noDocument)) {
                                       remoteChanged = false;
                                    }
                                 }
                                 // If both sides changed, it is a conflict; if only the remote
                                 // changed, syncOrFallback handles it; if only the local changed,
                                 // the code merges the last remote base, the last local projection
                                 // and the current local, then pushes against the current
                                 // revision; if neither changed, it just records SYNCED.
                                 if (!localUnchanged && remoteChanged) {
                                    coordinator.markConflict(config, syncState, revision, remoteDocument);
                                    result = new AccountPreferencesSyncResult(conflict, 6);
                                 } else if (remoteChanged) {
                                    result = coordinator.syncOrFallback(config, revision, remoteDocument);
                                 } else if (!localUnchanged) {
                                    AccountPreferencesDocument base = syncState.remoteDocument;
                                    if (base == null) {
                                       throw new IllegalArgumentException("Required value was null.");
                                    }
                                    AccountPreferencesDocument lastProjection = syncState.localProjection;
                                    if (lastProjection == null) {
                                       throw new IllegalArgumentException("Required value was null.");
                                    }
                                    result = coordinator.syncPreferences(config, syncState, revision, DocumentMerger.merge(base, lastProjection, local), local);
                                 } else {
                                    ShareSettingsStore settingsStore = (ShareSettingsStore) coordinator.holder;
                                    SyncStatus synced = SyncStatus.SYNCED;
                                    settingsStore.saveSyncState(config,
                                          AccountPreferencesSyncState.copy$default(syncState, synced, revision, remoteDocument, null, null,
                                          ((Number) ((Action) coordinator.target).invoke()).longValue(), 8));
                                    result = new AccountPreferencesSyncResult(synced, 6);
                                 }
                                 return result;
                              }
                           }
                           // Without a complete previous sync record, any local edit since the start counts as a conflict.
                           if (!local.equals(initialLocal)) {
                              coordinator.markConflict(config, syncState, revision, remoteDocument);
                              result = new AccountPreferencesSyncResult(conflict, 6);
                           } else {
                              result = coordinator.syncOrFallback(config, revision, remoteDocument);
                           }
                        }
                     }
                  }
               }
            }
            return result;
         }
      }
   }
}
