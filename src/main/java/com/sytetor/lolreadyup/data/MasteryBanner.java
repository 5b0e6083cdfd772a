package com.sytetor.lolreadyup.data;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sytetor.lolreadyup.R;

/**
 * Used only through the static helper below; no fragment state is involved.
 */
public class MasteryBanner extends Fragment {
    //Returns the mastery banner to use for the user's mastery on a particular champ. Levels
    //outside 1 to 7 get the level 0 banner
    public static Drawable getMasteryBanner(int level, Context context) {
        //The drawable to return
        Drawable banner = context.getResources().getDrawable(R.drawable.championmastery_banner_0);

        //Determine the right banner drawable
        switch (level) {
            // Level n maps to championmastery_banner_n, so adding a level needs both a case here
            // and a matching drawable.
            case 1:
                banner = context.getResources().getDrawable(R.drawable.championmastery_banner_1);
                break;
            case 2:
                banner = context.getResources().getDrawable(R.drawable.championmastery_banner_2);
                break;
            case 3:
                banner = context.getResources().getDrawable(R.drawable.championmastery_banner_3);
                break;
            case 4:
                banner = context.getResources().getDrawable(R.drawable.championmastery_banner_4);
                break;
            case 5:
                banner = context.getResources().getDrawable(R.drawable.championmastery_banner_5);
                break;
            case 6:
                banner = context.getResources().getDrawable(R.drawable.championmastery_banner_6);
                break;
            case 7:
                banner = context.getResources().getDrawable(R.drawable.championmastery_banner_7);
                break;
        }

        //Return banner
        return banner;
    }
}
