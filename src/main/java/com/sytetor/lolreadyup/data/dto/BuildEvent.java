/*
 * Items are added singly or replaced as a whole list, and found by item id.
 */
package com.sytetor.lolreadyup.data.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//Serializable snapshot of build items at one point in time
public class BuildEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private long timestamp;
    private List<BuildItem> itemIdList;

    /**
     * Leaves the timestamp at 0, as no setter exists to change it later.
     */
    public BuildEvent() {
        itemIdList = new ArrayList<>();
    }

    public BuildEvent(long timestamp) {
        itemIdList = new ArrayList<>();
        this.timestamp = timestamp;
    }

    /**
     * A linear scan returns the first item with this id, or null if none match, so a duplicate
     * after the first is never returned.
     */
    public BuildItem getItem(int itemId) {
        for (Iterator<BuildItem> iterator = itemIdList.iterator(); iterator.hasNext(); ) {
            BuildItem i = iterator.next();

            if (i.getItemId() == itemId) {
                return i;
            }
        }
        return null;
    }

    /**
     * Keeps the given list itself, and passing null makes later adds and lookups throw.
     */
    public void setItemIdList(List<BuildItem> itemIdList) {
        this.itemIdList = itemIdList;
    }

    public void addItemId(BuildItem item) {
        this.itemIdList.add(item);
    }

    public List<BuildItem> getItemIdList() {
        return itemIdList;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
