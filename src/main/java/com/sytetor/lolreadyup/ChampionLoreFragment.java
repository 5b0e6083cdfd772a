/*
 * Shows one champion's lore text, using the same argument Bundle and shared ChampionData lookup as
 * the abilities screen.
 */
package com.sytetor.lolreadyup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.data.SpellTextFormatter;

import net.rithms.riot.api.endpoints.static_data.dto.Champion;

public class ChampionLoreFragment extends Fragment {

    /**
     * Uses the same argument key as ChampionAbilitiesFragment, so both screens can be built from
     * one ID. onCreateView reads these arguments without a null check.
     */
    public static ChampionLoreFragment newInstance(long championId) {
        ChampionLoreFragment championLoreFragment = new ChampionLoreFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("champion_id_argument", championId);
        championLoreFragment.setArguments(arguments);
        return championLoreFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_champion_details_lore, container, false);

        // Retrieve the champion ID this fragment is supposed to display.
        long championId = getArguments().getLong("champion_id_argument");

        ChampionData championData = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getChampionData();
        if (championData == null) {
            return view;
        }
        // The ID is narrowed to int for the lookup. If ChampionData or the champion is missing,
        // the lore view keeps its layout default text.
        Champion champion = championData.getChampion((int)championId);
        if (champion == null) {
            return view;
        }

        TextView textView = view.findViewById(R.id.champion_lore_tv);
        // The lore text is passed through stripHtml before it is set.
        textView.setText(SpellTextFormatter.stripHtml(champion.getLore()));

        return view;
    }
}
