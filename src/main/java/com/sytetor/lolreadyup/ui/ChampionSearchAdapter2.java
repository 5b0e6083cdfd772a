/*
 * Binds each search-result row from a cursor, using column 2 as the row's text and column 1,
 * parsed as an integer id, to load the row's icon bitmap from the application's item data.
 */
package com.sytetor.lolreadyup.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.R;
import com.sytetor.lolreadyup.data.ItemData;

public class ChampionSearchAdapter2 extends SimpleCursorAdapter {
    private ItemData itemData = null;
    private Context context = null;

    public ChampionSearchAdapter2(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);

        this.context = context;
        // The item data is fetched once from the application object, so the context's application
        // must be a LolReadyUpApplication or this cast throws.
        itemData = ((LolReadyUpApplication) context.getApplicationContext()).getGameData().getItemData();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tv = (TextView) view.findViewById(R.id.search_item_tv);
        tv.setText(cursor.getString(2));

        ImageView iv = (ImageView) view.findViewById(R.id.search_item_iv);
        // Column 1 is read as a string and parsed, so a non-numeric value throws
        // NumberFormatException while the row is bound.
        iv.setImageBitmap(itemData.loadItemIcon(Integer.parseInt(cursor.getString(1)), this.context));
    }
}
