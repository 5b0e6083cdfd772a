/*
 * Holds the app's game data: champion, item, summoner spell and rune tables, the chosen region and
 * the current free champion rotation. loadAll starts a background task that builds the four tables
 * in turn and reports progress to a LoadListener, while a rotation request runs alongside it. The
 * table getters can return null before that task has assigned them. When a rotation arrives,
 * onRotationLoaded compares it with the stored list, posts a notification if a previous champion
 * has dropped out, saves the new list in preferences and schedules the next check.
 */
package com.sytetor.lolreadyup.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.TimingLogger;

import com.sytetor.lolreadyup.NotificationHelper;
import com.sytetor.lolreadyup.R;
import com.sytetor.lolreadyup.remote.ChampionRotationTask;
import com.sytetor.lolreadyup.remote.RotationListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.rithms.riot.constant.Platform;

public class GameDataManager implements RotationListener {
    private Context context;

    private SummonerRepository summonerRepository;
    private BuildCache userData;
    private Platform region;

    private ChampionData championData;
    private ItemData itemData;
    private SummonerSpellCache summonerSpellData;
    private RuneData runeData;

    private boolean loaded = false;

    /**
     * Never null once the constructor has run. setFreeChampionIds replaces the whole list and
     * saves it in the text form that loadFreeChampionIds parses.
     */
    List<Integer> freeChampionIds;

    public GameDataManager(Context context) {
        this.context = context;

        // The stored text, uppercased, must equal a Platform constant name or valueOf throws.
        // setRegion writes name(), which keeps that true, and NA is used when nothing is stored.
        String strRegion = PreferenceManager.getDefaultSharedPreferences(context).getString("region_key", Platform.NA.name()).toUpperCase();
        region = Platform.valueOf(strRegion);

        // Loaded before any refresh, so onRotationLoaded has the previous rotation to compare
        // against.
        loadFreeChampionIds();

        summonerRepository = new SummonerRepository(context);
        userData = new BuildCache(context);
    }

    public SummonerRepository getSummonerRepository() {
        return summonerRepository;
    }

    public BuildCache getUserData() {
        return userData;
    }

    public ItemData getItemData() { return itemData; }

    public ChampionData getChampionData() {
        return championData;
    }

    public SummonerSpellCache getSummonerSpellData() { return summonerSpellData; }

    public RuneData getRuneData() { return runeData; }

    /**
     * The load task and the rotation refresh start together, and neither waits for the other.
     */
    public void loadAll(LoadListener listener) {
        LoadDataTask task = new LoadDataTask(context, listener);
        task.execute();
        refreshFreeRotation();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public Platform getRegion() {
        return region;
    }

    public void setRegion(Platform region) {
        this.region = region;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("region_key", region.name());
        editor.apply();
    }

    public List<Integer> getFreeChampionIds() {
        return freeChampionIds;
    }

    public void refreshFreeRotation() {
        // This manager is passed as the RotationListener, and onRotationLoaded is its callback.
        ChampionRotationTask task = new ChampionRotationTask(context, this, region.toString());
        task.execute();
    }

    public void handleNotificationAlarm() {
        refreshFreeRotation();
    }

    public void loadFreeChampionIds() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String rotationIds = preferences.getString("free_champion_rotation_key", null);
        freeChampionIds = new ArrayList<Integer>();
        if(rotationIds != null) {
            // Reads the List.toString form written by setFreeChampionIds. "[12, 7]" becomes "12,
            // 7", splits into "12" and " 7", and trims to 12 and 7, while "[]" leaves an empty
            // string and an empty list.
            rotationIds = rotationIds.substring(1, rotationIds.length() - 1);
            if(!rotationIds.isEmpty()) {
                String[] ids = rotationIds.split(",");
                for (String id : ids) {
                    id = id.trim();
                    freeChampionIds.add(Integer.parseInt(id));
                }
            }
        }
    }

    public void setFreeChampionIds(List<Integer> championIds) {
        this.freeChampionIds = championIds;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // apply updates memory at once and writes to disk in the background.
        editor.putString("free_champion_rotation_key", freeChampionIds.toString());
        editor.apply();
    }

    @Override
    public void onRotationLoaded(List<Integer> championIds) {
        if(championIds != null) {
            // With no stored rotation, as on first run, the list is saved without a notification.
            if(freeChampionIds.size() > 0) {
                boolean anyChanged = false;
                // Only an old id missing from the new list counts as a change, so a new list that
                // merely adds ids posts nothing.
                for (int i : freeChampionIds) {
                    if (!championIds.contains(i)) {
                        anyChanged = true;
                        break;
                    }
                }

                // show notification of new free champions
                if (anyChanged) {
                    // Built here when the rotation arrives before the load task has assigned it.
                    if (championData == null) {
                        championData = new ChampionData(context);
                    }

                    // Each champion adds one line after the heading, such as "Name - TagA / TagB".
                    // Champions without data or a name are skipped.
                    StringBuilder message = new StringBuilder(context.getString(R.string.champion_rotation_notification));
                    for (int id : championIds) {
                        if (championData.getChampion(id) == null || championData.getChampion(id).getName() == null) {
                            continue;
                        }

                        message.append(championData.getChampion(id).getName()).append(" - ");
                        List<String> tags = championData.getChampion(id).getTags();
                        for (int t = 0; t < tags.size(); t++) {
                            message.append(tags.get(t));
                            if (t < tags.size() - 1) {
                                message.append(" / ");
                            }
                        }
                        message.append("\n");
                    }
                    NotificationHelper.showNotification(context, 0, message.toString(), "notification", false);
                }
            }

            // save new champion ids
            setFreeChampionIds(championIds);
        }

        // schedule a check every four hours
        Calendar nowPlusChecks = Calendar.getInstance();
        // 60 * 60 * 4 = 14400 seconds, four hours from now.
        nowPlusChecks.add(Calendar.SECOND, 60 * 60 * 4);
        // The repeat interval is 1000 * 60 * 60 * 4 = 14,400,000 ms, the same four hours. This is
        // reached even when championIds is null.
        NotificationHelper.scheduleNotification(context, 1000, nowPlusChecks.getTime(), 1000L * 60 * 60 * 4, "", "", "notification", true);
    }

    /**
     * One load step: a percent from 0 to 100 and the text for that step.
     */
    public class ProgressUpdate {
        private int progress = 0;
        private String message = "";

        public ProgressUpdate(int progress, String message) {
            this.progress = progress;
            this.message = message;
        }

        public int getProgress() {
            return progress;
        }

        public String getMessage() { return message; }
    }

    private class LoadDataTask extends AsyncTask<Void, ProgressUpdate, Void> {
        private Context context;
        private LoadListener listener;

        public LoadDataTask(Context context, LoadListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadInBackground(params);

        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        @Override
        protected void onProgressUpdate(ProgressUpdate... progress) {
            onProgress(progress);
        }

        /**
         * Runs off the UI thread and builds the tables in a fixed order, publishing 0, 25, 50 and
         * 75 percent before each step and 100 at the end. The fields it assigns are the ones the
         * outer getters return. dumpToLog prints the splits only when verbose logging is enabled
         * for the tag.
         */
        protected Void loadInBackground(Void... params) {
            TimingLogger timings = new TimingLogger("LoLReadyUp", "Load Time");

            publishProgress(new ProgressUpdate(0, context.getString(R.string.loading_champion_data)));
            championData = new ChampionData(context);
            timings.addSplit("Champion Data");

            publishProgress(new ProgressUpdate(25, context.getString(R.string.loading_item_data)));
            itemData = new ItemData(context);
            timings.addSplit("Item Data");

            publishProgress(new ProgressUpdate(50, context.getString(R.string.loading_summoner_spell_data)));
            summonerSpellData = new SummonerSpellCache(context);
            timings.addSplit("Summoner Spell Data");

            publishProgress(new ProgressUpdate(75, context.getString(R.string.loading_rune_data)));
            runeData = new RuneData(context);
            timings.addSplit("Rune Data");

            publishProgress(new ProgressUpdate(100, context.getString(R.string.loading_complete)));

            timings.dumpToLog();

            return null;
        }

        /**
         * Each publishProgress call passes one update, so only index 0 is read.
         */
        protected void onProgress(ProgressUpdate... progress) {
            ProgressUpdate progressUpdate = progress[0];
            listener.onDataProgress(progressUpdate);
        }

        /**
         * Runs on the UI thread after loadInBackground returns, so loaded turns true only once
         * every table is assigned.
         */
        protected void onLoadFinished(Void result) {
            loaded = true;
            listener.onDataLoaded();
        }
    }
}
