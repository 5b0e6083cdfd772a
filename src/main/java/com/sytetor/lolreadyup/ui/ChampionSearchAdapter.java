/*
 * Cursor adapter for champion search results that shows each row's name together with that
 * champion's icon.
 */
package com.sytetor.lolreadyup.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sytetor.lolreadyup.LolReadyUpApplication;
import com.sytetor.lolreadyup.R;
import com.sytetor.lolreadyup.data.ChampionData;

public class ChampionSearchAdapter extends SimpleCursorAdapter {
	
	 private Context context = null;
	 private ChampionData championData;

    public ChampionSearchAdapter(Context context, int layout, Cursor c, 
    		String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        championData = ((LolReadyUpApplication) context.getApplicationContext()).getGameData().getChampionData();
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        TextView tv = (TextView) v.findViewById(R.id.search_item_tv);
        String name = c.getString(2);
        tv.setText(name);
        ImageView iv = (ImageView) v.findViewById(R.id.search_item_iv);
        int championId = Integer.parseInt(c.getString(1));
        Bitmap bm = championData.loadChampionIcon(championId, this.context);
        iv.setImageBitmap(bm);
	}
}
