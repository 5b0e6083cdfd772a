/*
 * Base fragment whose host activity must hand out the current summoner through SummonerAware, and
 * which subclasses update via setSummoner.
 */
package com.sytetor.lolreadyup;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.SummonerCachedData;

public abstract class SummonerAwareFragment extends Fragment {
    
    protected SummonerAware summonerAware;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails at attach time, with a message naming the offending activity.
        try {
            summonerAware = (SummonerAware) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SummonerAware");
        }
    }
    
    public abstract void setSummoner(SummonerCachedData summoner);
    
    public interface SummonerAware {
        SummonerCachedData getSummoner();
    }
}
