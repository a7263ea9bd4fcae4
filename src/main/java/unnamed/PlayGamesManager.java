/*
 * Connects the app to Google Play Games through a GameHelper. It tracks sign-in state for a
 * listener, reports achievement progress and keeps the user's progress in one cloud snapshot.
 * Activity lifecycle calls feed the helper, and the intro flag in the settings store decides
 * whether onActivityResume() passes the activity to the helper's onStart(); a successful sign-in
 * sets that flag, and a failure or sign-out clears it. Loads and saves requested while
 * disconnected are recorded, and onSignInSucceeded() replays one of them. A save is written only
 * after loaded is set, and snapshot reads and writes block on await() inside AsyncTasks, reporting
 * back through weakly held callbacks.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.GameHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PlayGamesManager implements GameHelper.GameHelperListener
{

    /**
     * Every load, conflict reopen and save targets this one snapshot name.
     */
    final private String snapshotName = "Snapshot-pt";



    private GpsStatus status;
    /**
     * Listeners and callbacks are held weakly, so each use checks get() and silently skips one
     * that was collected.
     */
    private WeakReference<StatusListener> statusListener;

    private WeakReference<LoadCallback> loadCallback;
    private WeakReference<SaveCallback> saveCallback;

    /**
     * The last started or resumed activity, used to place Games popups once sign-in succeeds.
     */
    private WeakReference<Activity> activityRef;

    private GameHelper gamesClient;
    /**
     * True while a sign-in began with UI. It is passed as the notify flag so the listener hears
     * the outcome even when the status does not change, and it is cleared after each outcome.
     */
    private boolean showingUi;

    private final Context context;
    /**
     * These are set when a load or save is requested while disconnected, and onSignInSucceeded()
     * replays one of them.
     */
    private boolean pendingLoad;
    private boolean pendingSave;


    /**
     * The last account name read without error; getAccountName() falls back to it.
     */
    private String cachedAccountName;



    //cloud save status:
    private boolean loaded = false;





    /**
     * Play Services availability is checked once here to pick the starting status.
     */
    public PlayGamesManager(Context context)
    {
        this.context = context;

        if(isPlayServicesAvailable())
        {
            this.status = GpsStatus.GPS_SIGNED_OUT;
        }
        else
        {
            this.status = GpsStatus.GPS_UNAVAILABLE;
        }

        this.showingUi = false;

        this.pendingLoad = false;
        this.pendingSave = false;

        this.cachedAccountName = "";

        this.loaded = false;
    }



    public void signIn(final Activity activity)
    {
        // Without Play Services no client is made, which turns onActivityStart, onActivityResume
        // and onActivityResult into no-ops; the achievement tracker is released as well.
        if(!isPlayServicesAvailable())
        {
            AppGlobal.getInstance().getAchievementTracker().release();

            this.gamesClient = null;
        }
        else
        {
            // Each call builds a fresh helper, replacing any earlier one.
            this.gamesClient = new GameHelper(activity, 11);

            this.gamesClient.setGamesApiOptions(Games.GamesOptions.builder().setShowConnectingPopup(true).build());

            this.gamesClient.enableDebugLog(true);
            this.gamesClient.setConnectOnStart(false);
            this.showingUi = true;

            // Registers this object so the helper calls onSignInSucceeded() and onSignInFailed().
            this.gamesClient.setup(this);
        }
    }

    public void setStatusListener(StatusListener listener)
    {
        this.statusListener = new WeakReference<>(listener);
    }


    public void showPopup(Activity activity)
    {
        if(this.gamesClient != null && this.gamesClient.getApiClient().isConnected())
        {
            Games.setViewForPopups(this.gamesClient.getApiClient(),
                    activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content));
        }
    }

    /**
     * With notify false, only a real change reaches the listener; notify true reports even a
     * repeated status. A collected listener still lets the field update.
     */
    private void setStatus(GpsStatus status, boolean notify)
    {
        if(notify || this.status != status)
        {
            this.status = status;
            if(this.statusListener != null && this.statusListener.get() != null)
            {
                this.statusListener.get().onGPStatusChanged(this.status);
            }
        }
    }


    /**
     * Returns an empty string unless signed in with a client. If the read throws, the last
     * successfully read account name is returned instead.
     */
    public String getAccountName()
    {
        String data = "";

        if(this.status == GpsStatus.GPS_SIGNED_IN && this.gamesClient != null)
        {
            try {
                data = Plus.AccountApi.getAccountName(this.gamesClient.getApiClient());

                this.cachedAccountName = data;
            }
            catch(Exception ex) {
                data = this.cachedAccountName;
            }
        }

        return data;
    }


    public GpsStatus getStatus()
    {
        return this.status;
    }

    public boolean isConnected()
    {
        return this.gamesClient != null && this.gamesClient.isSignedIn();
    }

    public boolean isAvailable()
    {
        return this.status != GpsStatus.GPS_UNAVAILABLE;
    }






    // Life cycle functions ****

    // called by accounts permissions handling:
    public void onActivityStart(Activity activity)
    {
        if (this.gamesClient == null) return;

        // Stored before the permission check so that onSignInSucceeded() can show the popup on this
        // activity once signed in.
        this.activityRef = new WeakReference<>(activity);

        if (!AppUtils.ensureAccountsPermission(activity))
        {
            //permissions handler will callback onActivityStart when granted
            return;
        }

        // A session that is already signed in keeps its status; any other shows signing-in while
        // the attempt runs.
        if (this.status != GpsStatus.GPS_SIGNED_IN)
        {
            this.setStatus(GpsStatus.GPS_SIGNING_IN, false);
        }

        //call sign in if not started yet
        if(AppGlobal.getInstance().getDataStore().hasSeenIntroFlag() == false)
        {
            // With the intro flag unset (first run, or after a failure or sign-out), the helper is
            // rebuilt for this activity before the attempt.
            signIn(activity);
        }

        // Runs on every start that passes the permission check, whether or not the user is already
        // signed in.
        this.gamesClient.beginUserInitiatedSignIn();
    }


    /**
     * Clears the intro flag too, so the next onActivityResume() skips the helper's onStart() and
     * the next onActivityStart() rebuilds the helper.
     */
    public void signOut()
    {
        if(this.gamesClient != null)
        {
            this.gamesClient.signOut();
        }

        this.setStatus(GpsStatus.GPS_SIGNED_OUT, false);

        AppGlobal.getInstance().getDataStore().setHasSeenIntro(false);
    }

    // sign-in failed
    @Override
    public void onSignInFailed()
    {
        this.setStatus(GpsStatus.GPS_SIGNED_OUT, this.showingUi);
        this.showingUi = false;

        AppGlobal.getInstance().getDataStore().setHasSeenIntro(false);
    }

    // sign-in succeeded
    @Override
    public void onSignInSucceeded()
    {
        // Setting the intro flag here lets later resumes pass the activity to the helper's
        // onStart().
        this.setStatus(GpsStatus.GPS_SIGNED_IN, this.showingUi);
        this.showingUi = false;

        AppGlobal.getInstance().getDataStore().setHasSeenIntro(true);

        if(this.activityRef != null && this.activityRef.get() != null)
        {
            showPopup(this.activityRef.get());
        }

        // Achievement tracking is registered only after a successful sign-in.
        AppGlobal.getInstance().getAchievementTracker().register();

        // Only one deferred request is replayed: a pending load with a stored callback wins, and
        // its replay always uses silent false. Both flags are cleared afterwards, so a save
        // pending alongside such a load is dropped.
        if(this.pendingLoad && this.loadCallback != null)
        {
            loadGame(this.loadCallback.get(), false);
        }
        else if(this.pendingSave && this.saveCallback != null)
        {
            saveGame(this.saveCallback.get());
        }

        this.pendingLoad = false;
        this.pendingSave = false;
    }





    public void onActivityResume(Activity activity)
    {
        if (this.gamesClient == null) return;

        if(AppGlobal.getInstance().getDataStore().hasSeenIntroFlag() == true)
        {
            // showingUi follows the tracker's pending updates, so when there are updates the next
            // sign-in outcome is forced through to the listener.
            this.showingUi = AppGlobal.getInstance().getAchievementTracker().hasPendingUpdates();

            this.gamesClient.onStart(activity);
        }

        // Stored even when the helper is not started, so a later sign-in can place its popup on
        // this activity.
        this.activityRef = new WeakReference<>(activity);
    }


    public void onActivityStop()
    {
        if(this.gamesClient != null)
        {
            this.gamesClient.onStop();

            if(this.activityRef != null)
            {
                // Cleared so that a sign-in finishing after the stop does not place a popup on a
                // stopped activity.
                this.activityRef.clear();
            }
        }
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        if (this.gamesClient == null) return false;

        // Returns whether the helper consumed the result; false lets the caller handle it.
        return this.gamesClient.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
            {
                // An empty result array, as when the request is cancelled, counts as a denial and
                // leaves the user signed out.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    this.onActivityStart(activity);
                }
                else
                {
                    this.setStatus(GpsStatus.GPS_SIGNED_OUT, false);
                }

                // True tells the caller that this request code was handled here; any other code
                // returns false.
                return true;
            }
        }

        return false;
    }



    /**
     * requestCode is passed through so the caller's onActivityResult can recognise the return from
     * the achievements screen.
     */
    public void showAchievements(Activity activity, int requestCode)
    {
        if(this.gamesClient != null && isConnected())
        {
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(this.gamesClient.getApiClient()), requestCode);

            //track if the user entered game center
            AnalyticsTracker.trackUserAction(AnalyticsTracker.UserAction.EUA_GAME_CENTER);
        }
        else
        {
            // When not connected, the user is signed out and the intro flag is cleared instead of
            // the screen being shown.
            signOut();
        }
    }


    //utilities achievements >>

    public void loadAchievements(final AchievementsListener listener)
    {
        // The failure callback runs synchronously here; otherwise the listener is called later
        // from the result callback.
        if (this.gamesClient == null || !isConnected())
        {
            listener.onAchievementsLoadFailed();

            return;
        }

        Games.Achievements.load(this.gamesClient.getApiClient(), false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
            @Override
            public void onResult(Achievements.LoadAchievementsResult achievementsResult) {
                // Only status code 0 counts as loaded; any other code is reported as a failure.
                if (achievementsResult.getStatus().getStatusCode() == 0)
                {
                    listener.onAchievementsLoaded(achievementsResult);
                }
                else
                {
                    listener.onAchievementsLoadFailed();
                }
            }
        });
    }

    /**
     * Does nothing unless the API client is connected. Completion and incremental progress
     * are both reported when both apply.
     */
    public void updateAchievement(AchievementGoal achievement)
    {
        if(this.gamesClient == null || !this.gamesClient.getApiClient().isConnected())
        {
            return;
        }

        if(achievement.isCompleted() == true)
        {
            Games.Achievements.unlock(
                    this.gamesClient.getApiClient(),
                    achievement.getAchievementId());
        }

        if(achievement.isIncremental() == true)
        {
            // Progress is sent in whole percent. For example, current 3 of target 8 gives 3/8*100
            // = 37.5, truncated to 37; with 20 already reported, 17 steps are sent, and
            // applySteps(37, 100) records the new level.
            int percent = (int)(achievement.getCurrentValue() * 1.0 / achievement.getTargetValue() * 100.0);

            // Nothing is sent unless the percentage has risen above both the reported value and 0,
            // so the steps sent are always positive.
            if(percent > achievement.getReportedPercent() && percent > 0)
            {
                Games.Achievements.increment(
                        this.gamesClient.getApiClient(),
                        achievement.getAchievementId(),
                        percent - achievement.getReportedPercent());
                achievement.applySteps(percent, 100);
            }
        }
    }

    // << utilities achievements


    //SnapshotListener Stuff >>

    public void loadGame(LoadCallback callback, boolean silent) {
        // The callback is stored even when the load is deferred, so the replay after sign-in
        // reports to it.
        this.loadCallback = new WeakReference<>(callback);

        if (!isConnected())
        {
            this.pendingLoad = true;
        } else
        {
            loadGameAsync(silent);
        }
    }

    public void setLoadCallback(LoadCallback callback) {
        this.loadCallback = new WeakReference<>(callback);
    }

    public void saveGame(SaveCallback callback) {
        this.saveCallback = new WeakReference<>(callback);

        // A disconnected save is deferred to onSignInSucceeded(), and the callback is not told.
        if (!isConnected())
        {
            this.pendingSave = true;
        }
        else if(this.loaded == false)
        {
            // Saving is refused until a load has succeeded or resolveConflicts has seen status
            // 4000, so the cloud copy is not overwritten before it was read. A collected callback
            // (a deferred save replayed by onSignInSucceeded()) is told nothing.
            if (callback != null) callback.onSavingGameError("no save initialized");
        }
        else
        {
            // Gathers the records, stats table entries, word stats and both statistics sets into
            // one object to upload.
            SaveGameData data = new SaveGameData(
                    AppGlobal.getInstance().getUserDataManager().getRecords(),
                    AppGlobal.getInstance().getStatsTable().getEntries(),
                    AppGlobal.getInstance().getUserDataManager().getWordStats(),
                    AppGlobal.getInstance().getStatisticsManager().getDefaultStats(),
                    AppGlobal.getInstance().getStatisticsManager().getReviewStats());
            saveSnapshotAsync(data);
        }
    }


    //open Snapshot and read it in background:
    private void loadGameAsync(final Boolean silent) {
        // await() blocks until the Games API answers, so the open and read happen in
        // doInBackground, and the callbacks run in onPostExecute on the main thread.
        new AsyncTask<Void, Void, Pair<SaveGameData, Exception>>() {

            @Override
            protected Pair<SaveGameData, Exception> doInBackground(Void... params) {
                SaveGameData data = null;
                Exception error = null;
                Pair<SaveGameData, Exception> result = null;

                // A null pair means the client was no longer connected by the time the task ran.
                if (isConnected()) {
                    // Opened without create, so a load never creates a missing snapshot.
                    Snapshots.OpenSnapshotResult snapshot =
                            Games.Snapshots.open(gamesClient.getApiClient(),
                                    snapshotName, false).await();

                    try
                    {
                        // A null snapshot leaves both data and error null, which onPostExecute
                        // reports as no saved data found.
                        Snapshot loadedSnapshot = resolveConflicts(snapshot, 0);
                        if(loadedSnapshot != null) {
                            data = new SaveGameData(loadedSnapshot.getSnapshotContents().readFully());
                        }
                    }
                    catch(Exception ex)
                    {
                        // This also catches the exception resolveConflicts throws after too many
                        // conflicts.
                        error = ex;
                    }

                    result = new Pair<>(data, error);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Pair<SaveGameData, Exception> result)
            {
                if (result == null)
                {
                    if (loadCallback != null && loadCallback.get() != null)
                    {
                        loadCallback.get().onLoadingGameError("not signed in", silent);
                        // Each failure path sets pendingLoad, but only while the callback is
                        // alive, so the next sign-in retries the load.
                        pendingLoad = true;
                    }
                }
                else if (result.first != null)
                {
                    // The data is applied before the callback check, so a load whose callback was
                    // collected still applies its data but leaves loaded false and saving blocked.
                    result.first.apply();

                    if (loadCallback != null && loadCallback.get() != null)
                    {
                        loaded = true;
                        loadCallback.get().onLoadingGameSuccess(silent);
                    }
                }
                else if (result.second != null)
                {
                    if (loadCallback != null && loadCallback.get() != null)
                    {
                        loadCallback.get().onLoadingGameError(
                                result.second.getMessage(), silent);
                        pendingLoad = true;
                    }
                }
                else
                {
                    if (loadCallback != null && loadCallback.get() != null)
                    {
                        loadCallback.get().onLoadingGameError("No saved data found", silent);
                        pendingLoad = true;
                    }
                }



            }

        }.execute();
    }

    /**
     * Codes 0 and 4002 return the snapshot and 4004 resolves a conflict. Any other code returns
     * null, and code 4000 sets loaded first, which unblocks saving although nothing was read.
     */
    private Snapshot resolveConflicts(Snapshots.OpenSnapshotResult snapshot, int iteration) throws Exception
    {
        iteration++;

        Snapshot result = null;

        switch (snapshot.getStatus().getStatusCode())
        {
            //no error
            case 0:
                result = snapshot.getSnapshot();
                break;

            case 4002:
                result = snapshot.getSnapshot();
                break;

            //conflict found:
            case 4004:
                Snapshot local = snapshot.getSnapshot();
                Snapshot remote = snapshot.getConflictingSnapshot();

                Snapshot resultSnapshot = local;

                long localLength = local.getMetadata().m();
                long remoteLength = remote.getMetadata().m();

                // The remote copy is chosen only when its m() value is larger; a tie keeps the
                // local copy.
                if(remoteLength > localLength)
                {
                    resultSnapshot = remote;
                }

                // The conflict is resolved with the chosen copy, and the result of this call is
                // what the recursion below inspects.
                Snapshots.OpenSnapshotResult conflictResult = Games.Snapshots.resolveConflict(gamesClient.getApiClient(),
                        snapshot.getConflictId(), resultSnapshot).await();

                // The main snapshot is reopened without create. The local and remote data are merged
                // and committed there, only when that open succeeded.
                Snapshots.OpenSnapshotResult mainSnapshot =
                        Games.Snapshots.open(gamesClient.getApiClient(),
                                snapshotName, false).await();

                if(mainSnapshot.getStatus().isSuccess())
                {
                    try
                    {
                        SaveGameData localSnapshot =
                                new SaveGameData(local.getSnapshotContents().readFully());

                        SaveGameData remoteSnapshot =
                                new SaveGameData(remote.getSnapshotContents().readFully());

                        //merge them into another snapshot:
                        localSnapshot.merge(remoteSnapshot);

                        //commit the merged snapshot:
                        mainSnapshot.getSnapshot().getSnapshotContents().writeBytes(localSnapshot.toBytes());

                        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                .setDescription(localSnapshot.getDescription()).build();

                        Games.Snapshots.commitAndClose(gamesClient.getApiClient(),
                                mainSnapshot.getSnapshot(), metadataChange).await();
                    }
                    catch (IOException ex)
                    {
                        // A read or write error during the merge is only printed; resolution still
                        // continues with the recursion.
                        ex.printStackTrace();
                    }
                }

                // The first call passes 0, so iteration runs 1, 2 and so on; a ninth consecutive
                // conflict ends in the exception instead of another call.
                if(iteration < 9)
                {
                    result = resolveConflicts(conflictResult, iteration);
                }
                else
                {
                    Log.e("GPS", "Could not resolve snapshot conflicts");

                    throw new Exception("Could not resolve snapshot conflicts");
                }

                break;

            default:
                if (snapshot.getStatus().getStatusCode() == 4000)
                {
                    this.loaded = true;
                }

                break;
        }

        return result;
    }

    private void saveSnapshotAsync(final SaveGameData data)
    {
        // Serialized on the calling thread before the task starts, so the snapshot holds the data
        // as it was when saveGame() ran.
        final byte[] buffer = data.toBytes();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute()
            {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
            // The connection is checked again because it may have dropped between saveGame() and
            // the task running.
            if (!isConnected()) {
                return false;
            }

            // Open our pre-defined snapshot. We want to create
            // it if it doesn't exist, so we pass in `true` for
            // the last parameter.
            Snapshots.OpenSnapshotResult result =
                    Games.Snapshots.open(gamesClient.getApiClient(),
                            snapshotName,
                            true).await();

            if (!result.getStatus().isSuccess()) {
                Log.w("GPS", "Could not open Snapshot for update.");
                return false;
            }

            Snapshot snapshot = result.getSnapshot();

            snapshot.getSnapshotContents().writeBytes(buffer);

            // Create the change operation
            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                    .setDescription(data.getDescription()).build();

            Snapshots.CommitSnapshotResult commitResult = Games.Snapshots.commitAndClose(gamesClient.getApiClient(), snapshot,
                            metadataChange).await();

            if (!commitResult.getStatus().isSuccess()) {
                Log.w("GPS", "Failed to commit Snapshot.");
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Every failure path, whether lost connection, failed open or failed commit, reaches
            // the callback as the same "Error" message.
            if (result == true)
            {
                if(saveCallback != null && saveCallback.get() != null)
                {
                    saveCallback.get().onSavingGameSuccess();
                }
            }
            else
            {
                if(saveCallback != null && saveCallback.get() != null)
                {
                    saveCallback.get().onSavingGameError("Error");
                }
            }
        }
        }.execute();
    }


    private boolean isPlayServicesAvailable()
    {
        // 0 is the success result of isGooglePlayServicesAvailable; any other code counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == 0;
    }


    public enum GpsStatus
    {
        GPS_UNAVAILABLE, //play services not available on this device
        GPS_SIGNED_IN, //connected to google play
        GPS_SIGNING_IN, //connecting or starting connection attempt
        GPS_SIGNED_OUT //not connected
    }

    public interface StatusListener
    {
        void onGPStatusChanged(GpsStatus status);
    }

    public interface LoadCallback
    {
        /**
         * silent is the value given to loadGame(), or false for a load replayed after sign-in.
         */
        void onLoadingGameSuccess(Boolean silent);
        void onLoadingGameError(String message, Boolean silent);
    }

    public interface SaveCallback
    {
        void onSavingGameSuccess();
        void onSavingGameError(String message);
    }

    public interface AchievementsListener
    {
        void onAchievementsLoaded(Achievements.LoadAchievementsResult achievementsResult);
        void onAchievementsLoadFailed();
    }



}
