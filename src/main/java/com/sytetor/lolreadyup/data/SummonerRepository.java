package com.sytetor.lolreadyup.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.SummonerListener;
import com.sytetor.lolreadyup.data.async.LeagueEntriesTask;
import com.sytetor.lolreadyup.data.async.LeagueEntryTask;
import com.sytetor.lolreadyup.data.async.MasteryFetchTask;
import com.sytetor.lolreadyup.data.async.RecentMatchesTask;
import com.sytetor.lolreadyup.data.async.SingleMasteryTask;
import com.sytetor.lolreadyup.data.async.SummonerByIdTask;
import com.sytetor.lolreadyup.data.async.SummonerByNameTask;
import com.sytetor.lolreadyup.data.async.SummonerCallback;
import com.sytetor.lolreadyup.data.async.SummonerListTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rithms.riot.api.endpoints.summoner.dto.Summoner;

/**
 * Manages storage, access to, and retrieval of summoner data
 */
public class SummonerRepository implements SummonerCallback {
    /**
     * Summoner records are kept in a private JSON file, while the selected summoner ID and the
     * favorites list live in the default shared preferences.
     */
    private static final String SUMMONER_CACHE_FILE = "summoner_data_cache.json";
    private static final String KEY_YOUR_SUMMONER = "your_summoner_key";
    private static final String KEY_FAVORITE_SUMMONERS = "favorite_summoners_key";

    private Context context;
    private List<String> favoriteIds;
    private Map<String, SummonerCachedData> cachedSummoners;

    /**
     * Both collections must exist before loadCache runs: if the cache file is missing or
     * unreadable, the empty map created here is what remains.
     */
    public SummonerRepository(Context context) {
        this.favoriteIds = new ArrayList<>();
        this.cachedSummoners = new HashMap<>();
        this.context = context;
        loadCache();
        loadFavorites();
    }

    /**
     * Wipes favorites, the cache file and the selected summoner. The selected ID is reset to an
     * empty string, the same default that getCurrentSummonerId returns when nothing was ever set.
     */
    public void clearAll() {
        favoriteIds.clear();
        cachedSummoners.clear();
        context.deleteFile(SUMMONER_CACHE_FILE);
        setCurrentSummonerId("");
        saveFavorites();
    }

    //
    // YOUR SUMMONER
    //

    /**
     * Sets the specified summoner as "your summoner"
     * @param summoner  Info object for summoner
     */
    public void selectSummoner(SummonerCachedData summoner) {
        // The summoner is cached first so getCurrentSummoner can resolve the new ID straight away.
        // The argument must not be null here.
        cacheSummoner(summoner);
        setCurrentSummonerId(summoner.getId());
    }

    /**
     * Gets the currently set "your summoner" ID
     * @return  ID of current summoner
     */
    public String getCurrentSummonerId() {
        // Returns an empty string when no summoner has been selected.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(KEY_YOUR_SUMMONER, "");
    }

    /**
     * Gets info on the currently set "your summoner"
     * @return  Summoner info object, or null if not found
     */
    public SummonerCachedData getCurrentSummoner() {
        return getSummoner(getCurrentSummonerId());
    }

    /**
     * Associates a summoner with your state
     * @param summonerId  ID of the summoner
     */
    private void setCurrentSummonerId(String summonerId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_YOUR_SUMMONER, summonerId);
        // apply() writes to disk in the background, but reads through the preferences see the new
        // value at once.
        editor.apply();
    }

    //
    // FAVORITES
    //

    /**
     * Adds a summoner to favorites
     * @param summoner  Info object for summoner
     */
    public void addFavorite(SummonerCachedData summoner) {
        // A null summoner is ignored, and adding an ID that is already listed does nothing.
        if (summoner != null && !favoriteIds.contains(summoner.getId())) {
            favoriteIds.add(summoner.getId());
            saveFavorites();
        }
    }

    /**
     * Removes a summoner from favorites
     * @param summoner  Info object for summoner
     */
    public void removeFavorite(SummonerCachedData summoner) {
        if (summoner != null) {
            // Removing an ID that is not listed still rewrites the stored favorites.
            favoriteIds.remove(summoner.getId());
            saveFavorites();
        }
    }

    /**
     * Indicates if a summoner is in favorites
     * @param summoner  Info object for the summoner
     * @return  True if summoner is in favorites
     */
    public boolean isFavorite(SummonerCachedData summoner) {
        if (summoner != null) {
            return favoriteIds.contains(summoner.getId());
        } else {
            return false;
        }
    }

    /**
     * Returns list of favorited summoner IDs
     * @return  List of favorited summoner IDs
     */
    public List<String> getFavoriteIds() {
        // Returns a copy, so callers cannot change the repository's own list.
        List<String> result = new ArrayList<>();
        for (String favorite : favoriteIds) {
            result.add(favorite);
        }
        return result;
    }

    /**
     * Returns a list of favorited summoner info
     * @return  List of favorited summoner info
     */
    public List<SummonerCachedData> getFavorites() {
        List<SummonerCachedData> result = new ArrayList<>();
        // IDs with no cached entry are skipped, so this list can be shorter than getFavoriteIds.
        for (String favorite : favoriteIds) {
            SummonerCachedData summoner = getSummoner(favorite);
            if (summoner != null) {
                result.add(summoner);
            }
        }
        return result;
    }

    //
    // CACHE AND LOOKUP
    //

    /**
     * Returns cached summoner data
     *
     * @param summonerId ID of the summoner
     * @return Associated summoner data
     */
    public SummonerCachedData getSummoner(String summonerId) {
        return cachedSummoners.get(summonerId);
    }

    /**
     * Scans the whole cache for an exact, case-sensitive name match. If several entries share a
     * name, the last one seen wins, in HashMap order. Returns null when nothing matches.
     */
    public SummonerCachedData findSummonerByName(String displayName) {
        SummonerCachedData result = null;
        for (SummonerCachedData sum : cachedSummoners.values()) {
            if (sum.getSummoner().getName().equals(displayName)) {
                result = sum;
            }
        }
        return result;
    }

    /**
     * Stores a group of summoners in the cache
     *
     * @param summoners Set of summoners to store
     */
    public void cacheAll(List<SummonerCachedData> summoners) {
        // An entry with an existing ID replaces the old one. The cache file is rewritten once,
        // after the loop.
        for (SummonerCachedData s : summoners) {
            cachedSummoners.put(s.getId(), s);
        }
        saveCache();
    }

    /**
     * Stores individual summoner in cache
     *
     * @param summoner Summoner to store
     */
    public void cacheSummoner(SummonerCachedData summoner) {
        // Every call rewrites the full cache file.
        cachedSummoners.put(summoner.getId(), summoner);
        saveCache();
    }

    /**
     * Starts a chain: the name task reports to onSummonerLoaded below, which starts three more
     * tasks before the listener is called.
     */
    public void loadSummonerByName(String summonerName, SummonerListener callback) {
        // Get summoner data from the API
        GameDataManager gameData = ((LolReadyUpApplication)context.getApplicationContext()).getGameData();
        // First grab the summoner
        new SummonerByNameTask(context, gameData.getRegion(), this, new SummonerLookup(callback)).execute(summonerName);
    }

    public void loadSummonerById(String summonerId, SummonerListener callback) {
        // Get summoner data from the API
        GameDataManager gameData = ((LolReadyUpApplication)context.getApplicationContext()).getGameData();
        // First grab the summoner
        new SummonerByIdTask(context, gameData.getRegion(), this, new SummonerLookup(callback)).execute(summonerId);
    }

    /**
     * Defaults to a full refresh that includes league and mastery data.
     */
    public void refreshSummoners(List<String> targets, SummonerListener callback) {
        refreshSummoners(targets, callback, false);
    }

    /**
     * basicOnly is handed on to the batch. When it is true, only summoner records are
     * fetched; see onSummonersLoaded.
     */
    public void refreshSummoners(List<String> targets, SummonerListener callback, boolean basicOnly) {
        // Get summoner data from the API
        GameDataManager gameData = ((LolReadyUpApplication)context.getApplicationContext()).getGameData();
        // First grab the summoner
        BatchLookup lookup = new BatchLookup(callback, basicOnly);
        new SummonerListTask(context, gameData.getRegion(), this, lookup).execute(targets);
    }

    //
    // FILE I/O
    //

    private void loadFavorites() {
        // Favorites
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString(KEY_FAVORITE_SUMMONERS, "");
        if (value.length() > 0) {
            // Favorites are stored as one comma-joined string, so IDs must not contain commas. For
            // example, "a,b" loads as two IDs.
            String[] favorites = value.split(",");
            for (String f : Arrays.asList(favorites)) {
                favoriteIds.add(f);
            }
        }
    }

    private void saveFavorites() {
        // Favorites
        StringBuilder builder = new StringBuilder();
        for (String f : favoriteIds) {
            builder.append(f);
            builder.append(",");
        }
        if (builder.length() > 0) {
            // Drops the trailing comma, so IDs a and b give "a,b". An empty list gives an empty
            // string, which loads back as no favorites.
            builder.deleteCharAt(builder.length() - 1);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_FAVORITE_SUMMONERS, builder.toString());
        editor.apply();
    }

    private void loadCache() {
        // Summoner Cache
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            TypeReference<HashMap<String, SummonerCachedData>> typeRef = new TypeReference<HashMap<String, SummonerCachedData>>() {};
            // The map is replaced only on success. Any failure, including a missing file on first
            // run, leaves the empty map from the constructor.
            cachedSummoners = objectMapper.readValue(context.openFileInput(SUMMONER_CACHE_FILE), typeRef);
            // Entries loaded from the cache file are only partial, need to mark each of these as such
            for (SummonerCachedData sum : cachedSummoners.values()) {
                sum.setPartialEntry(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveCache() {
        // Save it out to a local file
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // MODE_PRIVATE overwrites the file, so it always holds the full in-memory map. Only
            // IOException is caught here.
            objectMapper.writeValue(context.openFileOutput(SUMMONER_CACHE_FILE, Context.MODE_PRIVATE), cachedSummoners);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //
    // CALLBACK METHODS
    //

    @Override
    public void onSummonerLoaded(Summoner summoner, SummonerLookup lookup, int statusCode) {
        GameDataManager gameData = ((LolReadyUpApplication)context.getApplicationContext()).getGameData();
        // Handle response
        if (statusCode == 200 && summoner != null) {
            // Do the next step of loading (gets league info and recent games)
            lookup.getSummoner().setSummoner(summoner);
            lookup.getSummoner().setId(summoner.getId());
            lookup.getSummoner().setAccountId(summoner.getAccountId());
            lookup.getSummoner().setCachedTimestamp(System.currentTimeMillis());
            lookup.getSummoner().setPartialEntry(false);  // That's for the summoner portion.
            // Look up everything else
            lookup.setPendingCount(3);
            new LeagueEntryTask(context, gameData.getRegion(), lookup).execute(summoner.getId());
            new RecentMatchesTask(context, gameData.getRegion(), lookup).execute(summoner.getAccountId());
            new SingleMasteryTask(context, gameData.getRegion(), lookup).execute(summoner.getId());
        } else {
            // A non-200 code or a null summoner ends the lookup here, and no follow-up tasks run.
            lookup.getCallback().onSummonerFetchError(statusCode);
        }
    }

    @Override
    public void onSummonersLoaded(List<Summoner> summoners, BatchLookup lookup, int statusCode) {
        GameDataManager gameData = ((LolReadyUpApplication)context.getApplicationContext()).getGameData();
        // Handle response
        if (statusCode == 200 && summoners != null) {

            // Store each partial summoner
            for (int i = 0; i < summoners.size(); i++) {
                Summoner summoner = summoners.get(i);
                // Every entry in the batch gets the same fresh timestamp and starts out partial.
                lookup.addSummoner(summoner.getId(), summoner, System.currentTimeMillis(), true);
            }

            // If this was a basic/partial request, we're done with it
            if (lookup.isBasicOnly()) {
                // basicOnly comes from refreshSummoners, so the listener
                // receives partial entries.
                lookup.getCallback().onSummonersLoaded(lookup.getSummoners());
            } else {
                // Do the next step of loading (gets league info and mastery)
                // Look up everything else
                lookup.setPendingCount(2);
                new LeagueEntriesTask(context, gameData.getRegion(), lookup).execute(summoners);
                new MasteryFetchTask(context, gameData.getRegion(), lookup).execute(summoners);
            }
        } else {
            lookup.getCallback().onSummonerFetchError(statusCode);
        }
    }

}
