/*
 * Builds the overview page of one champion's detail screen from the champion id passed in the
 * fragment's arguments. onCreateView looks the champion up in the application's ChampionData and
 * fills in the icon, name, title and a table of base stats. It tints each stat row blue or red
 * when the value lies above or below a fixed band. It then builds one styled text block of ally
 * and opponent tips, and a list of skin entries that the inner SkinPagerAdapter turns into child
 * pages of a ViewPager. If the data or the champion is missing, the inflated layout is returned
 * unfilled.
 */
package com.sytetor.lolreadyup;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.data.SpellTextFormatter;

import java.util.ArrayList;
import java.util.List;

import net.rithms.riot.api.endpoints.static_data.dto.Champion;
import net.rithms.riot.api.endpoints.static_data.dto.Skin;

/**
 * Create this through newInstance, because onCreateView reads the champion id from the arguments
 * bundle that newInstance sets.
 */
public class ChampionOverviewFragment extends Fragment {

    /**
     * Filled in onCreateView. Each element is itself a two-element list, with the skin image URL
     * at index 0 and the skin name at index 1. SkinPagerAdapter.getItem reads it by those same
     * indexes.
     */
    private ArrayList skinImages;
    private ViewPager skinPager;
    private SkinPagerAdapter skinAdapter;

    public static ChampionOverviewFragment newInstance(long championId) {

        ChampionOverviewFragment fragment = new ChampionOverviewFragment();

        // Set the arguments
        Bundle arguments = new Bundle();
        // The key string must match the one onCreateView reads back. ChampionsFragment uses the
        // same string for its intent extra.
        arguments.putLong("champion_id_argument", championId);
        fragment.setArguments(arguments);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_champion_details_overview, container, false);

        // Get the arguments
        final Bundle arguments = getArguments();
        // Bundle.getLong returns 0 when the key is absent.
        final long championId = arguments.getLong("champion_id_argument");

        // Get a reference to the champion data
        ChampionData data = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getChampionData();
        if (data == null) {
            return view;
        }

        // Get the champion object
        Champion champion = data.getChampion((int) championId);
        if (champion == null) {
            return view;
        }

        // Present the champion image icon
        ((ImageView) view.findViewById(R.id.champion_iv)).setImageBitmap(data.loadChampionIcon(champion.getId(), getActivity()));

        // Present the champion name
        ((TextView) view.findViewById(R.id.champion_name_tv)).setText(champion.getName());

        // Present the champion title
        ((TextView) view.findViewById(R.id.champion_title_tv)).setText(champion.getTitle());

        // Configure the stat high and low ranges
        float championHPLow = 553 -(.33f * 86);
        float championHPHigh = 553 + (.33f * 78);
        float championHPRegenLow = 7 - (.33f * (7 - 2.5f));
        float championHPRegenHigh = 7 + (.33f * 4);
        // Mana low = 266 - 0.33 × 266 = 178.22, so any champion below that gets red. Mana regen
        // low = 7.8 × 0.67 ≈ 5.23.
        float championMPLow = 266 - (.33f * 266);
        float championMPHigh = 266 + (.33f * 143);
        float championMPRegenLow = 7.8f - (.33f * (7.8f));
        float championMPRegenHigh = 7.8f + (.33f * (50 - 7.8f));
        float championADLow = 55 - (.33f * 15);
        float championADHigh = 55 + (.33f * 8);
        float championASLow = 0.62689996f;
        float championASHigh = 0.6665f;
        float championArmorLow = 24 - (.33f * 8);
        float championArmorHigh = 24 + (.33f * 7);
        float championMRLow = 31 - (.33f *1);
        float championMRHigh = 31 + (.33f*1);
        float championRLow = 315 - (.33f * 190);
        float championRHigh = 315 + (.33f * 335);
        float championMvtLow = 337- (.33f * 12);
        float championMvtHigh = 337 + (.33f * 18);

        // See if the champion uses mana
        if (champion.getStats().getMp() == 0) {
            TableRow row = (TableRow)view.findViewById(R.id.mana_row);
            row.setVisibility(View.GONE);
        }

        // Health
        final TextView healthTV = ((TextView) view.findViewById(R.id.health_tv));
        // Each value is shown through String.valueOf of what the stats object returns,
        // unformatted. Attack speed is the only stat rounded.
        healthTV.setText(String.valueOf(champion.getStats().getHp()));

        // Health regen
        final TextView healthRegenTV = ((TextView) view.findViewById(R.id.health_regen_tv));
        healthRegenTV.setText(String.valueOf(champion.getStats().getHpregen()));

        // Mana
        final TextView manaTV = ((TextView) view.findViewById(R.id.mana_tv));
        manaTV.setText(String.valueOf(champion.getStats().getMp()));

        // Mana regen
        final TextView manaRegenTV = ((TextView) view.findViewById(R.id.mana_regen_tv));
        manaRegenTV.setText(String.valueOf(champion.getStats().getMpregen()));

        // Attack damage
        final TextView adTV = ((TextView) view.findViewById(R.id.attack_damage_tv));
        adTV.setText(String.valueOf(champion.getStats().getAttackdamage()));

        // Attack speed
        final TextView asTV = ((TextView) view.findViewById(R.id.attack_speed_tv));
        // Derived from the offset as 1 / ((offset + 1) × 1.6). Offset 0 gives 0.625, which is
        // below the 0.62689996 low bound and is tinted red. Offset -0.05 gives 1 / 1.52 ≈ 0.658,
        // which is inside the band and gets no tint.
        double attackSpeed = 1.0 / ((champion.getStats().getAttackspeedoffset() + 1.0) * 1.6);
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        asTV.setText(String.format("%.3f", attackSpeed));

        // Armor
        final TextView armorTV = ((TextView) view.findViewById(R.id.armor_tv));
        armorTV.setText(String.valueOf(champion.getStats().getArmor()));

        // Magic resist
        final TextView magicResistTV = ((TextView) view.findViewById(R.id.magic_resist_tv));
        magicResistTV.setText(String.valueOf(champion.getStats().getSpellblock()));

        // Range
        final TextView rangeTV = ((TextView) view.findViewById(R.id.range_tv));
        rangeTV.setText(String.valueOf(champion.getStats().getAttackrange()));

        // Movement Speed
        final TextView movementTV = ((TextView) view.findViewById(R.id.movement_speed_tv));
        movementTV.setText(String.valueOf(champion.getStats().getMovespeed()));

        // Label cells are fetched so each row's left (label) and right (value) cell can get
        // matching left and right backgrounds.
        TextView healthLabelTV = ((TextView) view.findViewById(R.id.health_label));
        TextView healthRegenLabelTV = ((TextView) view.findViewById(R.id.health_regen_label));
        TextView manaLabelTV = ((TextView) view.findViewById(R.id.mana_label));
        TextView manaRegenLabelTV = ((TextView) view.findViewById(R.id.mana_regen_label));
        TextView adLabelTV = ((TextView) view.findViewById(R.id.attack_damage_label));
        TextView asLabelTV = ((TextView) view.findViewById(R.id.attack_speed_label));
        TextView armorLabelTV = ((TextView) view.findViewById(R.id.armor_label));
        TextView magicResistLabelTV = ((TextView) view.findViewById(R.id.magic_resist_label));
        TextView rangeLabelTV = ((TextView) view.findViewById(R.id.range_label));
        TextView movementLabelTV = ((TextView) view.findViewById(R.id.movement_speed_label));

        // Set up the coloring
        if (champion.getStats().getHp() > championHPHigh) {
            healthLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_blue));
            healthTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_blue));
        } else if (champion.getStats().getHp() < championHPLow) {
            healthLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_red));
            healthTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_red));
        }

        if (champion.getStats().getHpregen() > championHPRegenHigh) {
            healthRegenLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_blue));
            healthRegenTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_blue));
        } else if (champion.getStats().getHpregen() < championHPRegenLow) {
            healthRegenLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_red));
            healthRegenTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_red));
        }

        if (champion.getStats().getMp() > championMPHigh) {
            manaLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_blue));
            manaTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_blue));
        } else if (champion.getStats().getMp() < championMPLow) {
            manaLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_red));
            manaTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_red));
        }

        if (champion.getStats().getMpregen() > championMPRegenHigh) {
            manaRegenLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_blue));
            manaRegenTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_blue));
        } else if (champion.getStats().getMpregen() < championMPRegenLow) {
            manaRegenLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_red));
            manaRegenTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_red));
        }

        if (champion.getStats().getAttackdamage() > championADHigh) {
            adLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_blue));
            adTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_blue));
        } else if (champion.getStats().getAttackdamage() < championADLow) {
            adLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_red));
            adTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_red));
        }

        // Compares the derived attackSpeed value computed above, not the raw offset, against the
        // two constant bounds.
        if (attackSpeed > championASHigh) {
            asLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_blue));
            asTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_blue));
        } else if (attackSpeed < championASLow) {
            asLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_red));
            asTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_red));
        }

        if (champion.getStats().getArmor() > championArmorHigh) {
            armorLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_blue));
            armorTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_blue));
        } else if (champion.getStats().getArmor() < championArmorLow) {
            armorLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_red));
            armorTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_red));
        }

        if (champion.getStats().getSpellblock() > championMRHigh) {
            magicResistLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_blue));
            magicResistTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_blue));
        } else if (champion.getStats().getSpellblock() < championMRLow) {
            magicResistLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_red));
            magicResistTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_red));
        }

        if (champion.getStats().getMovespeed() > championMvtHigh) {
            movementLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_blue));
            movementTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_blue));
        } else if (champion.getStats().getMovespeed() < championMvtLow) {
            movementLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_red));
            movementTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_red));
        }

        if (champion.getStats().getAttackrange() > championRHigh) {
            rangeLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_blue));
            rangeTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_blue));
        } else if (champion.getStats().getAttackrange() < championRLow) {
            rangeLabelTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_left_red));
            rangeTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_table_cell_right_red));
        }

        // Create the champion and opponent tips
        SpannableStringBuilder championTipsBuilder = new SpannableStringBuilder();

        // Create the header
        String allyTipsString = getString(R.string.ally_tips);
        championTipsBuilder.append(allyTipsString);
        championTipsBuilder.append("\n");

        // Create the style span
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // The span ends at length - 1, so it covers the header but not its trailing newline. With
        // SPAN_INCLUSIVE_INCLUSIVE, text inserted at the span's end would join the bold run.
        // Keeping the end before the newline means the tips appended after it stay regular weight.
        championTipsBuilder.setSpan(styleSpan, 0, championTipsBuilder.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Add the tips for allies
        List<String> allyTips = champion.getAllytips();
        // Each tip becomes a bullet line with its HTML removed by SpellTextFormatter.stripHtml. An
        // empty list leaves only the header followed by the blank line.
        for (String tip : allyTips) {
            championTipsBuilder.append("•");
            championTipsBuilder.append(SpellTextFormatter.stripHtml(tip));
            championTipsBuilder.append("\n");
        }

        // Add a blank line
        championTipsBuilder.append("\n");

        // Create the opponent tip header
        String opponentTipsHeader = getString(R.string.opponent_tips);
        championTipsBuilder.append(opponentTipsHeader);
        championTipsBuilder.append("\n");

        // Add a style span
        styleSpan = new StyleSpan(Typeface.BOLD);
        // The start is counted back from the end: after the header and a newline are appended, the
        // header begins at length - header length - 1. Example: with 40 characters in the builder
        // and a 14-character header, the span runs from 25 to 39, which again leaves out the
        // newline at index 39.
        championTipsBuilder.setSpan(styleSpan, championTipsBuilder.length() - opponentTipsHeader.length() - 1, championTipsBuilder.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Add the tips for opponents
        List<String> opponentTips = champion.getEnemytips();
        for (String tip : opponentTips) {
            championTipsBuilder.append("•");
            championTipsBuilder.append(SpellTextFormatter.stripHtml(tip));
            championTipsBuilder.append("\n");
        }

        ((TextView) view.findViewById(R.id.champion_tips_tv)).setText(championTipsBuilder);

        // Skins title
        ((TextView) view.findViewById(R.id.champion_skins_title)).setText(R.string.skins);

        // Skins with a null name are skipped, and each remaining one is logged. The image URL is
        // formed from the champion id and the skin number. For example, champion 12 with skin 3
        // gives a path ending in 12_3.jpg.
        skinImages = new ArrayList();
        List<Skin> skins = champion.getSkins();
        for (Skin skin : skins) {
            if (skin.getName() != null) {
                Log.d("Skin: ", skin.getName());
                String url = String.format("http://data.skins-cdn.example/data/current/resizedSkins/%d_%d.jpg", champion.getId(), skin.getNum());
                ArrayList skinItem = new ArrayList();
                skinItem.add(0, url);
                skinItem.add(1, skin.getName());
                skinImages.add(skinItem);
            }
        }

        skinPager = (ViewPager) view.findViewById(R.id.skin_pager);
        // The adapter keeps this same list object. Its pages are managed by this fragment's child
        // FragmentManager.
        skinAdapter = new SkinPagerAdapter(ChampionOverviewFragment.this, skinImages);
        skinPager.setAdapter(skinAdapter);


        return view;

    }

    /**
     * Supplies one SkinFragment per skin entry. getCount follows the size of the list, and is 0
     * when the list is null.
     */
    private class SkinPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        private ArrayList items;

        public SkinPagerAdapter(Fragment fragment, ArrayList skinImages) {
            super(fragment.getChildFragmentManager());
            items = skinImages;
        }

        @Override
        public Fragment getItem(int i) {
            SkinFragment fragment = null;
            // A negative or too-large position, or a null entry, leaves fragment as null, and null
            // is what getItem returns.
            if (null != items && i < items.size() && i >= 0) {
                if (null != items.get(i)) {
                    ArrayList item = (ArrayList)items.get(i);
                    String url = (String)item.get(0);
                    // Passes the skin name, its URL, a 1-based position and the total count. For
                    // example, the first of five skins gets 1 and 5.
                    fragment = SkinFragment.newInstance((String)item.get(1), url, i+1, getCount());
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return null != items ? items.size() : 0;
        }
    }
}
