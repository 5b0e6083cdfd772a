/*
 * Fills the abilities screen for one champion: the passive plus four spells, each with an icon, a
 * name and a description, and each spell also with cost, range and cooldown. The champion ID
 * travels from newInstance through the fragment's argument Bundle to onCreateView. onCreateView
 * looks the champion up in the application's shared ChampionData and binds each block of views in
 * turn. It hides cost or range rows that do not apply to a spell.
 */
package com.sytetor.lolreadyup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.data.SpellTextFormatter;

import net.rithms.riot.api.endpoints.static_data.dto.Champion;

public class ChampionAbilitiesFragment extends Fragment {

    /**
     * Stores the ID in the arguments Bundle under the same key that onCreateView reads back, so
     * the ID is kept when the framework recreates the fragment. Create the fragment through this
     * method, because onCreateView calls getArguments() without a null check.
     */
    public static ChampionAbilitiesFragment newInstance(long championId) {
        ChampionAbilitiesFragment championAbilitiesFragment = new ChampionAbilitiesFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("champion_id_argument", championId);
        championAbilitiesFragment.setArguments(arguments);
        return championAbilitiesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_champion_details_abilities, container, false);

        // Retrieve the champion ID this fragment is supposed to display.
        long championId = getArguments().getLong("champion_id_argument");

        // ChampionData comes from the application object, so every fragment reads the same loaded
        // data. When it is null, the inflated layout is returned with its default contents and no
        // view is filled.
        ChampionData championData = ((LolReadyUpApplication)getActivity().getApplication()).getGameData().getChampionData();
        if (championData == null) {
            return view;
        }
        // The long argument is narrowed to int for the lookup. An ID such as 266 passes through
        // unchanged, but one outside the int range would wrap to a different value. If no champion
        // is found, the layout is left unfilled, as above.
        Champion champion = championData.getChampion((int)championId);
        if (champion == null) {
            return view;
        }

        // Passive
        ImageView passiveIcon = view.findViewById(R.id.champion_passive_iv);
        passiveIcon.setImageBitmap(championData.loadAbilityIcon(champion.getId(), ChampionData.ChampionAbilityType.PASSIVE, getActivity()));
        TextView passiveName = view.findViewById(R.id.champion_passive_name_tv);
        passiveName.setText(champion.getPassive().getName());
        TextView passiveDescription = view.findViewById(R.id.champion_passive_description_tv);
        // The passive description goes through stripHtml before display, as do all four spell
        // descriptions below.
        passiveDescription.setText(SpellTextFormatter.stripHtml(champion.getPassive().getDescription()));

        // Q
        ImageView qIcon = view.findViewById(R.id.champion_q_iv);
        qIcon.setImageBitmap(championData.loadAbilityIcon(champion.getId(), ChampionData.ChampionAbilityType.Q, getActivity()));
        TextView qName = view.findViewById(R.id.champion_q_name_tv);
        // getSpells() is read by position: index 0 feeds the Q views, 1 the W views, 2 the E views
        // and 3 the R views. The list must therefore hold at least four spells in that order.
        qName.setText(champion.getSpells().get(0).getName());
        TextView qCostLabel = view.findViewById(R.id.champion_q_cost_label_tv);
        TextView qCost = view.findViewById(R.id.champion_q_cost_tv);
        // The cost row is hidden when the cost type is null, when it equals "NoCost", or when the
        // resource is null. The null test comes first, so equals is never called on a null cost
        // type. For example, a cost type of "NoCost" hides both label and value even if a resource
        // is present. Any other non-null cost type with a non-null resource shows formatResource's
        // text. The same test is repeated for W, E and R.
        if ((champion.getSpells().get(0).getCostType() == null ||
                champion.getSpells().get(0).getCostType().equals("NoCost")) ||
                (champion.getSpells().get(0).getResource() == null)) {
            // GONE rather than INVISIBLE, so the hidden label and value take up no space in the
            // layout.
            qCostLabel.setVisibility(View.GONE);
            qCost.setVisibility(View.GONE);
        } else {
            qCost.setText(SpellTextFormatter.formatResource(champion.getSpells().get(0)));
        }
        TextView qRangeLabel = view.findViewById(R.id.champion_q_range_label_tv);
        TextView qRange = view.findViewById(R.id.champion_q_range_tv);
        // A range of exactly "self" (case-sensitive) hides the range label and value. Otherwise
        // the text shown comes from getRangeBurn, not getRange. getRange must return a non-null
        // value here.
        if (champion.getSpells().get(0).getRange().equals("self")) {
            qRangeLabel.setVisibility(View.GONE);
            qRange.setVisibility(View.GONE);
        } else {
            qRange.setText(champion.getSpells().get(0).getRangeBurn());
        }
        TextView qCooldown = view.findViewById(R.id.champion_q_cooldown_tv);
        // The cooldown row has no visibility check, so it is shown for every spell.
        qCooldown.setText(champion.getSpells().get(0).getCooldownBurn());
        TextView qDescription = view.findViewById(R.id.champion_q_description_tv);
        // The tooltip is first built by formatTooltip from the activity and the spell, then passed
        // through stripHtml. The stripping is therefore applied to formatTooltip's output, not to
        // the raw tooltip.
        qDescription.setText(SpellTextFormatter.stripHtml(SpellTextFormatter.formatTooltip(getActivity(), champion.getSpells().get(0))));

        // W
        ImageView wIcon = view.findViewById(R.id.champion_w_iv);
        wIcon.setImageBitmap(championData.loadAbilityIcon(champion.getId(), ChampionData.ChampionAbilityType.W, getActivity()));
        TextView wName = view.findViewById(R.id.champion_w_name_tv);
        wName.setText(champion.getSpells().get(1).getName());
        // W sets up its range row before its cost row, the reverse of Q, E and R. Each row touches
        // only its own views, so the order does not change what is displayed.
        TextView wRangeLabel = view.findViewById(R.id.champion_w_range_label_tv);
        TextView wRange = view.findViewById(R.id.champion_w_range_tv);
        if (champion.getSpells().get(1).getRange().equals("self")) {
            wRangeLabel.setVisibility(View.GONE);
            wRange.setVisibility(View.GONE);
        } else {
            wRange.setText(champion.getSpells().get(1).getRangeBurn());
        }
        TextView wCostLabel = view.findViewById(R.id.champion_w_cost_label_tv);
        TextView wCost = view.findViewById(R.id.champion_w_cost_tv);
        if ((champion.getSpells().get(1).getCostType() == null ||
                champion.getSpells().get(1).getCostType().equals("NoCost")) ||
                (champion.getSpells().get(1).getResource() == null)) {
            wCostLabel.setVisibility(View.GONE);
            wCost.setVisibility(View.GONE);
        } else {
            wCost.setText(SpellTextFormatter.formatResource(champion.getSpells().get(1)));
        }
        TextView wCooldown = view.findViewById(R.id.champion_w_cooldown_tv);
        wCooldown.setText(champion.getSpells().get(1).getCooldownBurn());
        TextView wDescription = view.findViewById(R.id.champion_w_description_tv);
        wDescription.setText(SpellTextFormatter.stripHtml(SpellTextFormatter.formatTooltip(getActivity(), champion.getSpells().get(1))));

        // E
        ImageView eIcon = view.findViewById(R.id.champion_e_iv);
        eIcon.setImageBitmap(championData.loadAbilityIcon(champion.getId(), ChampionData.ChampionAbilityType.E, getActivity()));
        TextView eName = view.findViewById(R.id.champion_e_name_tv);
        eName.setText(champion.getSpells().get(2).getName());
        TextView eCostLabel = view.findViewById(R.id.champion_e_cost_label_tv);
        TextView eCost = view.findViewById(R.id.champion_e_cost_tv);
        if ((champion.getSpells().get(2).getCostType() == null ||
                champion.getSpells().get(2).getCostType().equals("NoCost")) ||
                (champion.getSpells().get(2).getResource() == null)) {
            eCostLabel.setVisibility(View.GONE);
            eCost.setVisibility(View.GONE);
        } else {
            eCost.setText(SpellTextFormatter.formatResource(champion.getSpells().get(2)));
        }
        TextView eRangeLabel = view.findViewById(R.id.champion_e_range_label_tv);
        TextView eRange = view.findViewById(R.id.champion_e_range_tv);
        if (champion.getSpells().get(2).getRange().equals("self")) {
            eRangeLabel.setVisibility(View.GONE);
            eRange.setVisibility(View.GONE);
        } else {
            eRange.setText(champion.getSpells().get(2).getRangeBurn());
        }
        TextView eCooldown = view.findViewById(R.id.champion_e_cooldown_tv);
        eCooldown.setText(champion.getSpells().get(2).getCooldownBurn());
        TextView eDescription = view.findViewById(R.id.champion_e_description_tv);
        eDescription.setText(SpellTextFormatter.stripHtml(SpellTextFormatter.formatTooltip(getActivity(), champion.getSpells().get(2))));

        // R
        ImageView rIcon = view.findViewById(R.id.champion_r_iv);
        rIcon.setImageBitmap(championData.loadAbilityIcon(champion.getId(), ChampionData.ChampionAbilityType.R, getActivity()));
        TextView rName = view.findViewById(R.id.champion_r_name_tv);
        rName.setText(champion.getSpells().get(3).getName());
        TextView rCostLabel = view.findViewById(R.id.champion_r_cost_label_tv);
        TextView rCost = view.findViewById(R.id.champion_r_cost_tv);
        if ((champion.getSpells().get(3).getCostType() == null ||
                champion.getSpells().get(3).getCostType().equals("NoCost")) ||
                (champion.getSpells().get(3).getResource() == null)) {
            rCostLabel.setVisibility(View.GONE);
            rCost.setVisibility(View.GONE);
        } else {
            rCost.setText(SpellTextFormatter.formatResource(champion.getSpells().get(3)));
        }
        TextView rRangeLabel = view.findViewById(R.id.champion_r_range_label_tv);
        TextView rRange = view.findViewById(R.id.champion_r_range_tv);
        if (champion.getSpells().get(3).getRange().equals("self")) {
            rRangeLabel.setVisibility(View.GONE);
            rRange.setVisibility(View.GONE);
        } else {
            rRange.setText(champion.getSpells().get(3).getRangeBurn());
        }
        TextView rCooldown = view.findViewById(R.id.champion_r_cooldown_tv);
        rCooldown.setText(champion.getSpells().get(3).getCooldownBurn());
        TextView rDescription = view.findViewById(R.id.champion_r_description_tv);
        rDescription.setText(SpellTextFormatter.stripHtml(SpellTextFormatter.formatTooltip(getActivity(), champion.getSpells().get(3))));


        // When a champion was found, the passive and all four spell blocks have been filled before
        // the view is returned.
        return view;
    }
}
