/*
 * Reads rune paths, each holding slots of runes, from a downloaded JSON file into a list, once, at
 * construction. Callers look up a path by id, load a rune's icon, or split a build's rune ids into
 * those in its primary path and the rest.
 */
package com.sytetor.lolreadyup.data;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.rithms.riot.api.endpoints.static_data.dto.ReforgedRune;
import net.rithms.riot.api.endpoints.static_data.dto.ReforgedRunePath;
import net.rithms.riot.api.endpoints.static_data.dto.ReforgedRuneSlot;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuneData {
    /**
     * Filled only by loadRunePaths, and lookups scan it in file order.
     */
    private List<ReforgedRunePath> runePaths;

    public RuneData(Context context) {
        loadRunePaths(context);
    }

    private void loadRunePaths(Context context) {
        // Created before reading, so a read or parse failure leaves an empty list (or the paths
        // read before a later failure), and lookups find nothing instead of throwing.
        runePaths = new ArrayList<>();
        try {
            InputStream is = new FileInputStream(context.getFilesDir().getAbsoluteFile() + "/resources/runes_reforged/runes_reforged.json");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");

            // The top level is an array of paths. Each path has id, key, name, icon and a slots
            // array, and each slot has a runes array whose entries carry id, key, name, shortDesc,
            // longDesc and icon.
            JSONArray mRunePaths = new JSONArray(json);

            for (int mCounter = 0; mCounter < mRunePaths.length(); mCounter++) {
                JSONObject mBook = mRunePaths.getJSONObject(mCounter);

                // getInt and getString throw when a key is missing, which ends parsing at that
                // point through the catch below.
                int id = mBook.getInt("id");
                String key = mBook.getString("key");
                String name = mBook.getString("name");
                String icon = mBook.getString("icon");

                JSONArray mSlots = mBook.getJSONArray("slots");
                List<ReforgedRuneSlot> slots = new ArrayList<>();
                for (int slotCounter = 0; slotCounter < mSlots.length(); slotCounter++) {
                    JSONObject mSlotBook = mSlots.getJSONObject(slotCounter);

                    JSONArray mRunes = mSlotBook.getJSONArray("runes");
                    List<ReforgedRune> runes = new ArrayList<>();
                    for (int mRuneCounter = 0; mRuneCounter < mRunes.length(); mRuneCounter++) {
                        JSONObject mRuneBook = mRunes.getJSONObject(mRuneCounter);

                        int runeId = mRuneBook.getInt("id");
                        String runeKey = mRuneBook.getString("key");
                        String runeName = mRuneBook.getString("name");
                        String runeShort = mRuneBook.getString("shortDesc");
                        String runeLong = mRuneBook.getString("longDesc");
                        String runeIcon = mRuneBook.getString("icon");

                        ReforgedRune rune = new ReforgedRune(runeId, runeKey, runeName, runeShort, runeLong, runeIcon);
                        runes.add(rune);
                    }

                    ReforgedRuneSlot slot = new ReforgedRuneSlot(runes);
                    slots.add(slot);
                }

                ReforgedRunePath runePath = new ReforgedRunePath(id,key,name,icon,slots);
                runePaths.add(runePath);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A linear scan that returns the first path whose id equals pathId, or null.
     */
    public ReforgedRunePath getRunePath(Long pathId) {
        for(ReforgedRunePath runePath : runePaths) {
            if(runePath.getId() == pathId) {
                return runePath;
            }
        }
        return null;
    }

    /**
     * Tries the bundled asset under perks first, then a downloaded file under runes_reforged, then
     * the bundled unknown-rune image, each only when the attempt before gave null.
     */
    public Bitmap loadRuneIcon(long runeId, Context context) {
        String runeImageRef = String.format("resources/perks/runes_reforged_%d.png", runeId);
        String runeImage = String.format("resources/runes_reforged/runes_reforged_%d.png", runeId);

        File imageFile = new File(context.getFilesDir().getAbsolutePath(), runeImage);
        Bitmap bitmap;

        //try default first
        bitmap = ImageLoader.loadBitmapFromAssets(context, runeImageRef);

        if(bitmap == null && imageFile.exists()) {
            bitmap = ImageLoader.loadBitmapFromFile(imageFile.getAbsolutePath());
        }
        if(bitmap == null) {
            bitmap = ImageLoader.loadBitmapFromAssets(context, "resources/perks/unknown_rune.png");
        }
        return bitmap;
    }

    /**
     * Appends to the caller's lists without clearing them and keeps the order of runeIds. An id
     * goes to mainRunes when the path with id runeStyleId contains it. For ids 1, 2 and 3 where
     * only 2 is in that path, mainRunes gains 2 and otherRunes gains 1 and 3. When no path has
     * that id, every id goes to otherRunes.
     */
    public void partitionRunes(List<Long> runeIds, long runeStyleId, List<Long> mainRunes, List<Long> otherRunes) {
        ReforgedRunePath primaryRunePath = getRunePath(runeStyleId);
        for(Long runeId : runeIds) {
            if(containsRune(runeId, primaryRunePath)) {
                mainRunes.add(runeId);
            } else {
                otherRunes.add(runeId);
            }
        }
    }

    /**
     * Checks every rune in every slot, and a null path contains nothing.
     */
    private boolean containsRune(Long runeId, ReforgedRunePath primaryRunePath) {
        if(primaryRunePath != null) {
            for (ReforgedRuneSlot slot : primaryRunePath.getSlots()) {
                for (ReforgedRune rune : slot.getRunes()) {
                    if (rune.getId() == runeId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
