/*
 * Holds champion static data keyed by champion id and finds champion icons. The constructor reads
 * resources/champions/champions.json under the app's files directory once and turns each element
 * of its data object into a Champion stored under that champion's own id. If the read throws an
 * IOException, the error is printed and the table stays empty, so lookups return null, 0 or empty
 * lists. The icon loaders look for a PNG under the files directory first and fall back to the same
 * relative path in the app's assets.
 */
package com.sytetor.lolreadyup.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rithms.riot.api.endpoints.static_data.dto.Champion;

public class ChampionData {
    public enum ChampionAbilityType {
        PASSIVE,
        Q,
        W,
        E,
        R
    }

    //Champion data
    SparseArray <Champion> champions = new SparseArray<>();

    //Construction
    public ChampionData(Context context) {
        loadChampions(context);
    }

    /**
     * Returns null for an unknown id, and hasChampion relies on that.
     */
    public Champion getChampion(int id) {
        return champions.get(id);
    }

    public boolean hasChampion(int id) {
        if(getChampion(id) != null) {
            return true;
        }

        return false;
    }

    public List<Integer> getChampionIds() {
        if(champions == null) {
            return null;
        }

        List<Integer> championIds = new ArrayList<>(champions.size());

        // SparseArray indices run in ascending key order, so the ids come out sorted and match
        // getChampionNames index by index.
        for(int i = 0; i < champions.size(); i++) {
            championIds.add(champions.keyAt(i));
        }

        return championIds;
    }

    public List<String> getChampionNames() {
        if(champions == null) {
            return null;
        }

        List<String> championNames = new ArrayList<>(champions.size());

        for(int i = 0; i < champions.size(); i++) {
            championNames.add(champions.valueAt(i).getName());
        }

        return championNames;
    }

    public int getChampionIdByName(String name) {
        if(champions == null) {
            return 0;
        }

        for(int i = 0; i < champions.size(); i++) {
            // The name must match exactly, including case. The first match wins, and 0 means no
            // champion has that name.
            if(champions.valueAt(i).getName().equals(name)) {
                return champions.valueAt(i).getId();
            }
        }

        return 0;
    }

    public String getChampionName(long id) {
        // The long id is narrowed to int to index the table.
        if(champions.get((int)id) != null) {
            return champions.get((int)id).getName();
        } else {
            return null;
        }
    }

    public Bitmap loadChampionIcon(int championId, Context context) {
        //Determine filename for the particular champion's icon
        String filename = String.format("resources/champions/champion_%d.png", championId);

        //Load bitmap from file
        Bitmap icon = null;
        // For champion 266 this checks resources/champions/champion_266.png in the files directory
        // before looking in the assets.
        File imgFile = new File(context.getFilesDir().getAbsolutePath(), filename);
        if(imgFile.exists()) {
            icon = ImageLoader.loadBitmapFromFile(imgFile.getAbsolutePath());
        }else {
            icon = ImageLoader.loadBitmapFromAssets(context, filename);
        }

        return icon;
    }

    public Bitmap loadAbilityIcon(int championId, ChampionAbilityType ability, Context context) {
        //Determine ability string
        String abilityStr = "";
        switch(ability) {
            case Q:
                abilityStr = "q";
                break;
            case W:
                abilityStr = "w";
                break;
            case E:
                abilityStr = "e";
                break;
            case R:
                abilityStr = "r";
                break;
            // PASSIVE is the only other constant, so it lands here and uses the letter p, as in
            // champion_266_p.png.
            default:
                abilityStr = "p";
        }

        //Determine filename for the particular champion's ability icon
        String filename = String.format("resources/champions/champion_%d_%s.png", championId, abilityStr);

        //Load bitmap from file
        Bitmap icon = null;
        File imgFile = new File(context.getFilesDir().getAbsolutePath(), filename);
        if(imgFile.exists()) {
            icon = ImageLoader.loadBitmapFromFile(imgFile.getAbsolutePath());
        }else {
            icon = ImageLoader.loadBitmapFromAssets(context, filename);
        }

        return icon;
    }

    private void loadChampions(Context context)  {
        //Used to read data
        InputStream is = null;
        InputStreamReader isr = null;

        //Attempt to read in the data file
        try {
            is = new FileInputStream(context.getFilesDir().getAbsoluteFile() + "/resources/champions/champions.json");
            isr = new InputStreamReader(is);

            ObjectMapper m = new ObjectMapper();
            // Champion properties that the Champion class does not declare are skipped instead of
            // failing the read.
            m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            JsonNode rootNode = m.readTree(is);

            // The keys under data are not used, because each champion is stored by the id read
            // from its own fields.
            JsonNode dataNode = rootNode.get("data");
            Iterator<JsonNode> iterator = dataNode.elements();
            while(iterator.hasNext()) {
                JsonNode c = iterator.next();
                Champion champion = m.treeToValue(c, Champion.class);
                // When an id appears twice, the champion read last is kept.
                champions.put(champion.getId(), champion);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally { //Close streams after reading is finished
            try {
                if(is != null) {
                    is.close();
                }
                if(isr != null) {
                    isr.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }
}
