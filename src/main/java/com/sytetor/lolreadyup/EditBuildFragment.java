package com.sytetor.lolreadyup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.ChampionData;
import com.sytetor.lolreadyup.data.ItemData;
import com.sytetor.lolreadyup.data.SummonerSpellCache;
import com.sytetor.lolreadyup.data.dto.Build;
import com.sytetor.lolreadyup.ui.ChampionFilterAdapter;
import com.sytetor.lolreadyup.ui.ChampionSpinnerAdapter;
import com.sytetor.lolreadyup.ui.ChampionSpinnerAdapter2;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Allows the user to create or edit a build
 */
public class EditBuildFragment extends Fragment {
    /**
     * The same key names the edited build in the result Intent sent back to the activity.
     */
    private static final String BUILD_ARGUMENT = "build_argument";
    private static final String IS_MY_BUILD_ARGUMENT = "is_my_build_argument";

    /** The build being edited in this fragment */
    private Build build;

    /** Whether or not this build is in the user's saved builds; false if it's a pro build */
    private boolean isMyBuild;

    /** A list of all champion names */
    private List<String> championNames;

    /** A list of all summoner spell names */
    private List<String> spellNames;

    /** A list of all item names */
    private List<String> itemNames;

    /** The currently selected position in the first summoner spell spinner */
    private int spell1Position = 0;

    /** The currently selected position in the second summoner spell spinner */
    private int spell2Position = 0;

    /**
     * Constructs a new instance of the fragment with build provided as an argument
     */
    public static EditBuildFragment newInstance(Build build, boolean isMyBuild) {
        EditBuildFragment fragment = new EditBuildFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUILD_ARGUMENT, build);
        args.putBoolean(IS_MY_BUILD_ARGUMENT, isMyBuild);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the build passed in as an argument
        build = (Build) getArguments().getSerializable(BUILD_ARGUMENT);
        // Both arguments come only from newInstance. Creating the fragment another way leaves
        // getArguments() null.
        isMyBuild = getArguments().getBoolean(IS_MY_BUILD_ARGUMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_build, container, false);

        // Get loaded champion/spell/item data from the cache
        Context applicationContext = getActivity().getApplication();
        final ChampionData championData = ((LolReadyUpApplication) applicationContext)
                .getGameData()
                .getChampionData();
        final SummonerSpellCache spellCache = ((LolReadyUpApplication) getActivity().getApplication())
                .getGameData()
                .getSummonerSpellData();
        final ItemData itemData = ((LolReadyUpApplication) getActivity().getApplication())
                .getGameData()
                .getItemData();

        // Set the build name as appropriate - label it by summoner name if we have this info
        TextView buildNameTextView = (TextView) rootView.findViewById(R.id.build_name_tv);
        String buildName = build.getName();
        // A null or empty name gets a generated one. It is written back to the build, so a later
        // save keeps it.
        if (build.getName() == null || build.getName().equals("")) {
            if (build.getSummonerName() != null) {
                // If we have the summoner name, label the build with the summoner name
                buildName = String.format(getString(R.string.build_name_by_summoner_constructor),
                        build.getSummonerName(), getString(R.string.build_name_by_summoner_2_possessive_mark),
                        getActivity().getString(R.string.build));
                build.setName(buildName);
            } else {
                // If we don't have a summoner name, find the champion name from the champion data
                String championName = championData.getChampion(build.getChampionId()).getName();
                // Uses the same format as the summoner case, with the champion name in the first
                // slot.
                buildName = String.format(getString(R.string.build_name_by_summoner_constructor),
                        championName, getString(R.string.build_name_by_summoner_2_possessive_mark),
                        getActivity().getString(R.string.build));
                build.setName(buildName);
            }
        }
        buildNameTextView.setText(buildName);

        // Populate the champion names sorted in the spinner
        championNames = championData.getChampionNames();
        Collections.sort(championNames);

        // Select the build's champion in the spinner
        int selectedChampionPosition = 0;
        long championId = build.getChampionId();
        if (championData.hasChampion((int) championId)) {
            String championName = championData.getChampionName(championId);
            selectedChampionPosition = championNames.indexOf(championName);
        }

        // Initialize the champion spinner, and don't show the filter icon
        Spinner championSpinner = (Spinner) rootView.findViewById(R.id.champion_spinner);
        championSpinner.setAdapter(new ChampionFilterAdapter(getActivity(),
                R.layout.champion_builds_spinner_icons, championNames, false));
        championSpinner.setSelection(selectedChampionPosition);

        // Populate spell names in the spinners
        spellNames = spellCache.getSpellNames();
        // Sorted before the positions are looked up, because the positions index into this order.
        Collections.sort(spellNames);

        // Find the spell positions for matching up the default spells to this build
        long spell1Id = build.getSpell1Id();
        long spell2Id = build.getSpell2Id();
        if (spellCache.hasSpell((int) spell1Id)) {
            String spellName = spellCache.getSpell((int) spell1Id).getName();
            spell1Position = spellNames.indexOf(spellName);
        }
        if (spellCache.hasSpell((int) spell2Id)) {
            String spellName = spellCache.getSpell((int) spell2Id).getName();
            spell2Position = spellNames.indexOf(spellName);
        }

        // Set up the spell spinners with all available summoner spells
        final Spinner spellSpinner1 = (Spinner) rootView.findViewById(R.id.summoner_spell_spinner_1);
        final Spinner spellSpinner2 = (Spinner) rootView.findViewById(R.id.summoner_spell_spinner_2);
        spellSpinner1.setAdapter(new ChampionSpinnerAdapter2(getActivity(),
                R.layout.champion_builds_spinner_icons, spellNames));
        // Both positions are set before either listener is attached. The first reported selections
        // then match the stored positions and cause no swap.
        spellSpinner1.setSelection(spell1Position);
        spellSpinner2.setAdapter(new ChampionSpinnerAdapter2(getActivity(),
                R.layout.champion_builds_spinner_icons, spellNames));
        spellSpinner2.setSelection(spell2Position);
        spellSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // If we selected the same spell as in the other spinner, switch around the spells
                if (i == spell2Position) {
                    spell2Position = spell1Position;
                    spellSpinner1.setSelection(i);
                    spellSpinner2.setSelection(spell2Position);
                }
                spell1Position = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        spellSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // If we selected the same spell as in the other spinner, switch around the spells
                if (i == spell1Position) {
                    // Mirror of the first spinner: the first spinner takes the second's old
                    // position before spell2Position changes.
                    spell1Position = spell2Position;
                    spell2Position = i;
                    spellSpinner1.setSelection(spell1Position);
                    spellSpinner2.setSelection(spell2Position);
                }
                spell2Position = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // Populate item names in the spinners
        itemNames = itemData.getItemNames();

        // Remove items without a name
        for (ListIterator<String> iter = itemNames.listIterator(); iter.hasNext(); ) {
            String str = iter.next();
            // Nulls are removed before sorting, because Collections.sort on Strings throws
            // NullPointerException on a null element.
            if (str == null) {
                iter.remove();
            }
        }

        Collections.sort(itemNames);
        // Added after sorting so the empty entry stays at position 0. That position is the default
        // for items the build does not have.
        itemNames.add(0, getString(R.string.empty));

        // Populate item spinners with the build's items
        setupItemSpinner(build.getItem1Id(), rootView, R.id.build_item_spinner_1);
        setupItemSpinner(build.getItem2Id(), rootView, R.id.build_item_spinner_2);
        setupItemSpinner(build.getItem3Id(), rootView, R.id.build_item_spinner_3);
        setupItemSpinner(build.getItem4Id(), rootView, R.id.build_item_spinner_4);
        setupItemSpinner(build.getItem5Id(), rootView, R.id.build_item_spinner_5);
        setupItemSpinner(build.getItem6Id(), rootView, R.id.build_item_spinner_6);
        setupItemSpinner(build.getItem7Id(), rootView, R.id.build_item_spinner_7);

        // Add an on-click listener for the save button
        Button saveButton = (Button) rootView.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save the selected champion ID
                Spinner championSpinner = (Spinner) getView().findViewById(R.id.champion_spinner);
                // Names are read by spinner position from the same sorted lists the adapters were
                // built from. Any reordering after setup would save the wrong IDs.
                String championName = championNames.get(championSpinner.getSelectedItemPosition());
                int championId = championData.getChampionIdByName(championName);
                // Changes are written into the same Build object that came from the arguments, and
                // then saved.
                build.setChampionId(championId);

                // Save the selected spell IDs
                Spinner spellSpinner1 = (Spinner) getView().findViewById(R.id.summoner_spell_spinner_1);
                Spinner spellSpinner2 = (Spinner) getView().findViewById(R.id.summoner_spell_spinner_2);
                String spellName1 = spellNames.get(spellSpinner1.getSelectedItemPosition());
                String spellName2 = spellNames.get(spellSpinner2.getSelectedItemPosition());
                int spellId1 = spellCache.getSpellIdByName(spellName1);
                int spellId2 = spellCache.getSpellIdByName(spellName2);
                build.setSpell1Id(spellId1);
                build.setSpell2Id(spellId2);

                // Save the selected item IDs
                Spinner itemSpinner1 = (Spinner) getView().findViewById(R.id.build_item_spinner_1);
                Spinner itemSpinner2 = (Spinner) getView().findViewById(R.id.build_item_spinner_2);
                Spinner itemSpinner3 = (Spinner) getView().findViewById(R.id.build_item_spinner_3);
                Spinner itemSpinner4 = (Spinner) getView().findViewById(R.id.build_item_spinner_4);
                Spinner itemSpinner5 = (Spinner) getView().findViewById(R.id.build_item_spinner_5);
                Spinner itemSpinner6 = (Spinner) getView().findViewById(R.id.build_item_spinner_6);
                Spinner itemSpinner7 = (Spinner) getView().findViewById(R.id.build_item_spinner_7);
                String itemName1 = itemNames.get(itemSpinner1.getSelectedItemPosition());
                String itemName2 = itemNames.get(itemSpinner2.getSelectedItemPosition());
                String itemName3 = itemNames.get(itemSpinner3.getSelectedItemPosition());
                String itemName4 = itemNames.get(itemSpinner4.getSelectedItemPosition());
                String itemName5 = itemNames.get(itemSpinner5.getSelectedItemPosition());
                String itemName6 = itemNames.get(itemSpinner6.getSelectedItemPosition());
                String itemName7 = itemNames.get(itemSpinner7.getSelectedItemPosition());
                // Position 0 is the empty entry, so an empty slot is looked up by that string.
                int itemId1 = itemData.getItemIdByName(itemName1);
                int itemId2 = itemData.getItemIdByName(itemName2);
                int itemId3 = itemData.getItemIdByName(itemName3);
                int itemId4 = itemData.getItemIdByName(itemName4);
                int itemId5 = itemData.getItemIdByName(itemName5);
                int itemId6 = itemData.getItemIdByName(itemName6);
                int itemId7 = itemData.getItemIdByName(itemName7);
                build.setItem1Id(itemId1);
                build.setItem2Id(itemId2);
                build.setItem3Id(itemId3);
                build.setItem4Id(itemId4);
                build.setItem5Id(itemId5);
                build.setItem6Id(itemId6);
                build.setItem7Id(itemId7);

                // Mark the build as edited and save it
                build.setEdited(true);
                ((LolReadyUpApplication) getActivity().getApplication())
                        .getGameData()
                        .getUserData()
                        .updateBuild(build);

                Intent intent = new Intent();
                intent.putExtra(BUILD_ARGUMENT, build);
                // The result is set before the branch, so the activity gets RESULT_OK with the
                // build whether it finishes now or later.
                getActivity().setResult(Activity.RESULT_OK, intent);

                // For a pro build the activity stays open and only the confirmation dialog is
                // shown.
                if (!isMyBuild) {
                    // For pro builds, tell the user it was added
                    GenericFragmentDialog.Builder infoDialogBuilder = new GenericFragmentDialog.Builder(
                            getActivity(), GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
                    infoDialogBuilder.setTitleRes(R.string.build_added);
                    infoDialogBuilder.setMessageRes(R.string.build_added_successfully);
                    infoDialogBuilder.setNeutralButton(getString(R.string.ok));
                    GenericFragmentDialog infoDialog = infoDialogBuilder.build();
                    infoDialog.show(getActivity().getSupportFragmentManager(),
                            "add_build_success_dialog");
                } else {
                    // For user builds, just quit
                    getActivity().finish();
                }
            }
        });

        // Add an on-click listener for the cancel button
        Button cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit without attempting to save
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });

        return rootView;
    }

    /**
     * Sets up an item spinner
     *
     * @param itemId Item ID to select
     * @param rootView Root view of the layout
     * @param spinnerId View ID of the spinner to set up
     */
    private void setupItemSpinner(long itemId, View rootView, int spinnerId) {
        ItemData itemData = ((LolReadyUpApplication) getActivity().getApplication())
                .getGameData()
                .getItemData();

        int selectedItemPosition = 0;
        // Unknown items select position 0, the empty entry.
        if (itemData.hasItem((int) itemId)) {
            String itemName = itemData.getItem((int) itemId).getName();
            selectedItemPosition = itemNames.indexOf(itemName);
        }
        Spinner itemSpinner = (Spinner) rootView.findViewById(spinnerId);
        itemSpinner.setAdapter(new ChampionSpinnerAdapter(getActivity(),
                R.layout.champion_builds_spinner_icons, itemNames, true));
        // The adapter is built over the shared itemNames list, so all seven spinners index the
        // same names.
        itemSpinner.setSelection(selectedItemPosition);
    }
}
