/*
 * Renders spinner rows from a list of names, for both the closed spinner and its drop-down. Both
 * view callbacks route to one row builder, which reuses or inflates a single layout, sets the name
 * text and picks an icon. The icon is either a fixed empty-slot drawable or the bitmap for the
 * item id that the application's item data returns for the name.
 */
package com.sytetor.lolreadyup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.R;
import com.sytetor.lolreadyup.data.ItemData;

import java.util.List;

public class ChampionSpinnerAdapter extends ArrayAdapter<String> {
    private List<String> itemNames;
    private ItemData itemData;
    /**
     * Set once in the constructor and read on every bind.
     */
    private boolean showEmptyFirstSlot;

    public ChampionSpinnerAdapter(Context context, int resource, List<String> itemNames, boolean showEmptyFirstSlot) {
        super(context, resource, itemNames);
        this.itemNames = itemNames;
        // The application object must be a LolReadyUpApplication, or this cast throws.
        this.itemData = ((LolReadyUpApplication) context.getApplicationContext()).getGameData().getItemData();
        this.showEmptyFirstSlot = showEmptyFirstSlot;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // The drop-down reuses the closed view's row builder, so the selected value looks exactly
        // like its entry in the list.
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    public View getRowView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (v == null) {
            v = inflater.inflate(R.layout.champion_builds_spinner_icons,
                    parent, false);
        }

        String name = "";
        // With a null list the name stays empty, and the row gets the empty-slot icon below.
        if (itemNames != null)
            name = itemNames.get(position);

        TextView nameTv = (TextView) v.findViewById(R.id.my_builds_champion_name);
        nameTv.setText(name);

        ImageView iv = (ImageView) v.findViewById(R.id.my_builds_champion_icon);
        // With showEmptyFirstSlot set, position 0 always gets the empty-slot drawable whatever its
        // name, and so does any entry with an empty name, so a recycled row keeps no other icon.
        if ((showEmptyFirstSlot && position == 0) || name.equals("")) {
            iv.setImageResource(R.drawable.unused_item_slot_01);
        } else if (!name.equals("")) {
            // The icon depends on the shown name mapping back to an item id, so the names in the
            // list have to match the names the item data knows.
            int itemId = itemData.getItemIdByName(name);
            iv.setImageBitmap(itemData.loadItemIcon(itemId, getContext()));
        }
        
        return v;
    }
}
