/*
 * Loads item definitions from a downloaded JSON file into a map keyed by item id, once, at
 * construction. It then answers lookups by id or name and finds each item's icon. A read failure
 * is only logged and leaves the map empty or partly filled, so lookups return null, 0 or short
 * lists instead of throwing.
 */
package com.sytetor.lolreadyup.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sytetor.lolreadyup.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rithms.riot.api.endpoints.static_data.dto.Item;

public class ItemData {
    /**
     * SparseArray keeps its keys sorted, so valueAt walks items in ascending id order.
     */
    SparseArray<Item> items = new SparseArray<Item>();

    public ItemData(Context context) {
        loadItems(context);
    }

    public Item getItem(int itemId) {
        return items.get(itemId);
    }

    public boolean hasItem(int id) {
        return getItem(id) != null;
    }

    /**
     * Builds a new list on each call, ordered by item id.
     */
    public List<Item> getAllItems() {
        List<Item> list = new ArrayList<>();
        for(int i = 0; i < items.size(); i++) {
            list.add(items.valueAt(i));
        }
        return list;
    }

    /**
     * A downloaded file under the app's files directory wins over the bundled asset of the same
     * path. The unknown-item drawable replaces a missing bitmap only for ids above 0, so id 0 can
     * return null.
     */
    public Bitmap loadItemIcon(int itemId, Context context) {
        String itemImage = String.format("resources/items/item_%d.png", itemId);
        File imageFile = new File(context.getFilesDir().getAbsolutePath(), itemImage);
        Bitmap bitmap;
        if (imageFile.exists()) {
            bitmap = ImageLoader.loadBitmapFromFile(imageFile.getAbsolutePath());
        } else {
            bitmap = ImageLoader.loadBitmapFromAssets(context, itemImage);
        }
        if(bitmap == null && itemId > 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.unknown_item);
        }
        return bitmap;
    }

    public List<String> getItemNames() {
        if(items == null) {
            return null;
        }
        List<String> itemNames = new ArrayList<>(items.size());
        for(int i = 0; i < items.size(); i++) {
            itemNames.add(items.valueAt(i).getName());
        }

        return itemNames;
    }

    /**
     * Returns the id of the first item whose name is exactly this one, in ascending id order, or 0
     * when none matches.
     */
    public int getItemIdByName(String name) {
        if(items == null) {
            return 0;
        }

        for(int i = 0; i < items.size(); i++) {
            if(items.valueAt(i).getName() != null && items.valueAt(i).getName().equals(name)) {
                return items.valueAt(i).getId();
            }
        }
        return 0;

    }

    private void loadItems(Context context) {
        try {
            FileInputStream inputStream = new FileInputStream(context.getFilesDir().getAbsoluteFile() + "/resources/items/items.json");

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            JsonNode node = mapper.readTree(inputStream);

            // Each value under "data" is one item object. Unknown fields are ignored, and put
            // overwrites any earlier item with the same id.
            Iterator<JsonNode> dataItr = node.get("data").elements();
            while (dataItr.hasNext()) {
                JsonNode itemNode = dataItr.next();
                Item item = mapper.treeToValue(itemNode, Item.class);
                // cache it
                items.put(item.getId(), item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
