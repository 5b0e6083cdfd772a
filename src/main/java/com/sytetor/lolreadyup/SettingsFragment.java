/*
 * Settings screen where the user picks a region, a language, a summoner and whether loading music
 * is muted. onCreateView fills both spinners from Platform values and the language string array,
 * preselects the entries in effect and wires the listeners. Region and language changes take two
 * steps: a spinner listener shows a yes/no dialog, then onRegionChangeResult or
 * onLanguageChangeResult either commits the choice or puts the spinner back. Three index fields
 * carry the committed and pending choices between those steps.
 */
package com.sytetor.lolreadyup;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.BuildCache;
import com.sytetor.lolreadyup.data.GameDataManager;
import com.sytetor.lolreadyup.data.SettingsPrefs;
import com.sytetor.lolreadyup.data.SummonerRepository;
import com.sytetor.lolreadyup.data.dto.RegionHelper;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.SummonerChangeDialog;
import com.sytetor.lolreadyup.ui.SummonerChangeDialog.FetchCompleteListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.rithms.riot.constant.Platform;

public class SettingsFragment extends Fragment {

    /**
     * Position in platforms of the region in effect; it changes only once a region change is
     * confirmed, and the spinner returns here when one is declined.
     */
    private int selectedRegionIndex = 0;
    /**
     * Language position picked but not yet confirmed; set when the confirm dialog is shown and
     * applied by onLanguageChangeResult.
     */
    private int selectedLanguageIndex = 0;
    /**
     * Language position in effect; if the current language name is not in the array, this and the
     * pending index both stay 0.
     */
    private int currentLanguageIndex = 0;
    /**
     * Positions here match region spinner positions one-to-one, since the labels are built in the
     * same loop from the same Platform order.
     */
    private List<Platform> platforms;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Relabels the summoner button when the summoner dialog completes; it goes through getView(),
     * so it relies on the fragment's view still existing.
     */
    private FetchCompleteListener summonerDialogListener = new FetchCompleteListener() {
        @Override
        public void onComplete() {
            updateSummonerButton(getView());
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_settings, viewGroup, false);

        LolReadyUpApplication myApp = (LolReadyUpApplication)getActivity().getApplication();
        GameDataManager gameDataManager = myApp.getGameData();

        // find the currently selected region and language
        String currentLanguage = LanguageUtils.getLanguageName(getActivity());
        String languageNames[] = getActivity().getResources().getStringArray(R.array.language_array);
        Platform currentRegion = gameDataManager.getRegion();
        List<String> regions = new ArrayList<String>();
        platforms = Arrays.asList(Platform.values());

        // Builds translated labels in Platform order and records the index of the region in
        // effect; with no match the index keeps its earlier value.
        for (int i = 0; i < platforms.size(); ++i) {
            Platform region = platforms.get(i);
            if (currentRegion == region) {
                selectedRegionIndex = i;
            }
            regions.add(RegionHelper.getTranslatedStringForRegion(getActivity(), region));
        }

        // Exact string match against the display names; the first match sets both the pending and
        // the current index, so no language change is pending at start.
        for (int i = 0; i < languageNames.length; ++i) {
            String languageName = languageNames[i];
            if (languageName.equals(currentLanguage)) {
                selectedLanguageIndex = i;
                currentLanguageIndex = i;
                break;
            }
        }

        // Closed spinner text is black and dropdown rows white, both at normal_font_size; that
        // size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled again. The
        // TextView casts rely on simple_spinner_item, which also serves the dropdown because no
        // separate dropdown resource is set.
        ArrayAdapter<String> regionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, regions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                ((TextView) view).setTextColor(Color.BLACK);
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.normal_font_size));

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.normal_font_size));

                return view;
            }
        };

        Spinner regionSpinner = (Spinner) view.findViewById(R.id.region_spinner);
        Spinner languageSpinner = (Spinner) view.findViewById(R.id.language_spinner);

        regionSpinner.setAdapter(regionAdapter);
        // Passing false skips the animation; should the spinner still report this initial
        // position, the listener's position check keeps the confirm dialog closed.
        regionSpinner.setSelection(selectedRegionIndex, false);
        regionAdapter.notifyDataSetChanged();
        regionSpinner.setOnItemSelectedListener(regionSpinnerListener);

        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, languageNames) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                ((TextView) view).setTextColor(Color.BLACK);
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.normal_font_size));

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.normal_font_size));

                return view;
            }
        };

        languageSpinner.setAdapter(languageAdapter);
        languageSpinner.setSelection(selectedLanguageIndex, false);
        languageAdapter.notifyDataSetChanged();
        languageSpinner.setOnItemSelectedListener(languageSpinnerListener);

        Button summonerButton = (Button) view.findViewById(R.id.summoner_button);
        // make it display the currently saved summoner
        updateSummonerButton(view);

        summonerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SummonerChangeDialog dialog = SummonerChangeDialog.newInstance();
                dialog.setListener(summonerDialogListener);
                dialog.show(getActivity().getSupportFragmentManager(), "");
            }
        });

        CheckBox muteMusicCheckbox = (CheckBox)view.findViewById(R.id.mute_music_checkbox);

        // The checkbox starts from the stored value and writes each toggle back at once, with no
        // separate save step.
        muteMusicCheckbox.setChecked(SettingsPrefs.isLoadingMusicMuted(getActivity()));
        muteMusicCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPrefs.setLoadingMusicMuted(getActivity(), isChecked);
            }
        });

        return view;
    }

    /**
     * Commits or reverts a pending region pick and needs the fragment's view to exist. Example:
     * region 2 in effect, user picks 5, the dialog shows and selectedRegionIndex stays 2. With
     * true, position 5 is read from the spinner, summoner and builds are cleared, the region
     * becomes platforms.get(5) and the index 5; with false the spinner returns to 2.
     */
    public void onRegionChangeResult(boolean doChange) {
        Spinner regionSpinner = (Spinner) getView().findViewById(R.id.region_spinner);
        Button summonerButton = (Button)getView().findViewById(R.id.summoner_button);

        if (doChange) {
            LolReadyUpApplication myApp = (LolReadyUpApplication)getActivity().getApplication();
            GameDataManager gameDataManager = myApp.getGameData();
            SummonerRepository summonerRepository = gameDataManager.getSummonerRepository();
            BuildCache buildCache = gameDataManager.getUserData();

            // The spinner already shows the new pick, so its position, not a stored field, is the
            // region to commit.
            int newRegionIndex = regionSpinner.getSelectedItemPosition();

            // reset summoner
            summonerRepository.clearAll();
            buildCache.clearBuilds();
            summonerButton.setText(R.string.summoner_not_set);

            // The region is set only after summoner and builds are cleared, and the index is
            // updated last so later picks compare against the new region.
            gameDataManager.setRegion(platforms.get(newRegionIndex));
            selectedRegionIndex = newRegionIndex;
        } else {
            // The listener is detached while reverting so that moving the spinner back does not
            // fire onItemSelected and open the confirm dialog again.
            regionSpinner.setOnItemSelectedListener(null);
            regionSpinner.setSelection(selectedRegionIndex, false);
            regionSpinner.setOnItemSelectedListener(regionSpinnerListener);
        }
    }

    /**
     * Takes the view as a parameter because onCreateView calls it before getView() can return that
     * view; shows the current summoner's name, or summoner_not_set when the repository has none.
     */
    private void updateSummonerButton(View v) {
        Button summonerButton = (Button) v.findViewById(R.id.summoner_button);

        LolReadyUpApplication myApp = (LolReadyUpApplication)getActivity().getApplication();
        GameDataManager gameDataManager = myApp.getGameData();
        SummonerRepository summonerRepository = gameDataManager.getSummonerRepository();

        String summonerString = getString(R.string.summoner_not_set);

        if (summonerRepository.getCurrentSummoner() != null) {
            summonerString = summonerRepository.getCurrentSummoner().getSummoner().getName();
        }

        summonerButton.setText(summonerString);
    }

    /**
     * On true, locale_array is read as parallel to language_array, and a pending index with no
     * matching locale code changes nothing. On false the spinner goes back to the language in
     * effect; the listener stays attached, but its position check shows no dialog since the
     * position now equals currentLanguageIndex.
     */
    public void onLanguageChangeResult(boolean doChange) {
        if (doChange) {
            String languageCodes[] = getActivity().getResources().getStringArray(R.array.locale_array);
            if (selectedLanguageIndex < languageCodes.length) {
                currentLanguageIndex = selectedLanguageIndex;
                changeLanguage(languageCodes[currentLanguageIndex]);
            }
        } else {
            // revert the spinner to the current language
            Spinner languageSpinner = (Spinner) getView().findViewById(R.id.language_spinner);
            languageSpinner.setSelection(currentLanguageIndex, false);
        }
    }

    /**
     * Shows the region confirm dialog for any position other than the committed one; it records
     * nothing, as onRegionChangeResult reads the spinner's position itself.
     */
    private AdapterView.OnItemSelectedListener regionSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position != selectedRegionIndex) {
                GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(getActivity(), GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
                builder.setTitleImage(R.drawable.inset_error_dialog);
                builder.setTitleRes(R.string.warning);
                builder.setMessage(getString(R.string.dialog_change_region_msg));
                builder.setPositiveButton(getString(R.string.yes));
                builder.setNegativeButton(getString(R.string.no));
                GenericFragmentDialog dialog = builder.build();
                dialog.show(getActivity().getSupportFragmentManager(), "change_region_dialog_tag");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener languageSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position != currentLanguageIndex) {
                GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(getActivity(), GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
                builder.setTitleImage(R.drawable.inset_error_dialog);
                builder.setTitleRes(R.string.warning);
                builder.setMessage(getString(R.string.language_change_confirmation));
                builder.setPositiveButton(getString(R.string.yes));
                builder.setNegativeButton(getString(R.string.no));
                GenericFragmentDialog dialog = builder.build();
                dialog.show(getActivity().getSupportFragmentManager(), "change_language_dialog_tag");

                // Holds the pick until onLanguageChangeResult applies it; reselecting the language
                // in effect stores nothing and shows no dialog.
                selectedLanguageIndex = position;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Applies the locale code to the JVM default and to the base context's resources, copying the
     * current configuration so only the locale field changes.
     */
    private void changeLanguage(String localeCode) {
        // switch the locale to whatever language was selected
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(getActivity().getResources().getConfiguration());
        configuration.locale = locale;

        getActivity().getBaseContext().getResources().updateConfiguration(configuration, null);
        // Saves version_key and current_language to the default shared preferences; commit writes
        // synchronously and its success result is not checked.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("version_key", "0.0.0");
        prefsEditor.putString("current_language", localeCode);
        prefsEditor.commit();

        // Closes with an info dialog that has only a dismiss button, shown after the new locale is
        // already applied and stored.
        GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(getActivity(), GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
        builder.setTitleRes(R.string.warning);
        builder.setMessage(getString(R.string.language_change_warning));
        builder.setDismissButton(getString(R.string.ok));
        GenericFragmentDialog dialog = builder.build();
        dialog.show(getActivity().getSupportFragmentManager(), "change_region_dialog_tag");
    }
}
