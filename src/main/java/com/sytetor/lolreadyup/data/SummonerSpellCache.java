/*
 * Loads summoner spell definitions once, at construction, from a JSON file in app files storage
 * into a SparseArray keyed by spell ID, then answers lookups by ID and by name. Icons come from a
 * per-ID PNG in files storage when it exists, otherwise from the same relative path in the bundled
 * assets. If the JSON cannot be opened or parsed, the array stays empty, so name lists come back
 * empty and ID lookups return null or 0.
 */
package com.sytetor.lolreadyup.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rithms.riot.api.endpoints.static_data.dto.SummonerSpell;

/**
 * Provides access to summoner spell assets
 */
public class SummonerSpellCache {
    SparseArray<SummonerSpell> spellsById;

    public SummonerSpellCache(Context context) {
        spellsById = new SparseArray<>();

        loadSpells(context);
    }

    public SummonerSpell getSpell(int id) {
        return spellsById.get(id);
    }

    public boolean hasSpell(int id) {
        return getSpell(id) != null;
    }

    public Bitmap loadSpellIcon(int id, Context context) {
        // For id 4 the relative path is resources/summoner_spells/summoner_spell_4.png; a copy in
        // files storage takes precedence over the asset.
        String filePath = String.format("resources/summoner_spells/summoner_spell_%d.png", id);
        File file = new File(context.getFilesDir().getAbsolutePath(), filePath);
        if (file.exists()) {
            return ImageLoader.loadBitmapFromFile(file.getAbsolutePath());
        } else {
            return ImageLoader.loadBitmapFromAssets(context, filePath);
        }
    }

    public List<String> getSpellNames() {
        if (spellsById == null) {
            return null;
        }

        // Names come out in ascending spell ID order, because SparseArray keeps its keys sorted.
        List<String> result = new ArrayList<>(spellsById.size());
        for (int i = 0; i < spellsById.size(); i++) {
            SummonerSpell s = spellsById.valueAt(i);
            result.add(s.getName());
        }

        return result;
    }

    public int getSpellIdByName(String name) {
        if (spellsById == null) {
            return 0;
        }

        // Linear scan with an exact, case-sensitive match; the first hit in ascending ID order
        // wins, and 0 means no spell has that name.
        for (int i = 0; i < spellsById.size(); i++) {
            SummonerSpell s = spellsById.valueAt(i);
            if (s.getName().equals(name)) {
                return spellsById.valueAt(i).getId();
            }
        }

        return 0;
    }

    private void loadSpells(Context context) {
        try {
            FileInputStream fis = new FileInputStream(context.getFilesDir().getAbsoluteFile() + "/resources/summoner_spells/summoner-spells.json");

            ObjectMapper mapper = new ObjectMapper();
            // Lets the JSON carry fields that SummonerSpell has no property for without failing
            // the mapping.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            JsonNode root = mapper.readTree(fis);

            JsonNode data = root.get("data");
            // Walks the values under data; their keys are ignored, and each spell is indexed by
            // its own id field.
            Iterator<JsonNode> nodes = data.elements();

            while (nodes.hasNext()) {
                SummonerSpell s = mapper.treeToValue(nodes.next(), SummonerSpell.class);
                spellsById.put(s.getId(), s);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
