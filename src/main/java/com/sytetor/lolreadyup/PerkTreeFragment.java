/*
 * Builds one rune-path panel from its arguments. The icon for the given id goes into the keystone
 * view, and that path's slots fill the row layouts linear_layout_1 to linear_layout_4 with one
 * icon per rune. Runes in the selected id list are drawn at full opacity and the others are
 * dimmed. Tapping any rune icon opens a RuneDetailDialog for it. onCreateView reads the arguments
 * bundle that newInstance writes, so the fragment has to be created through newInstance.
 */
package com.sytetor.lolreadyup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import com.sytetor.lolreadyup.data.RuneData;
import com.sytetor.lolreadyup.ui.RuneDetailDialog;

import net.rithms.riot.api.endpoints.static_data.dto.ReforgedRune;
import net.rithms.riot.api.endpoints.static_data.dto.ReforgedRunePath;
import net.rithms.riot.api.endpoints.static_data.dto.ReforgedRuneSlot;

/**
 * A fragment that shows a perk tree, either primary or secondary, and indicates
 * which perks should be highlighed.
 * 
 */
public class PerkTreeFragment extends Fragment {
	private final static String PERK_TREE_PRIMARY_KEY = "perk_tree_primary_argument";
	private final static String PERK_TREE_KEY = "perk_tree_id_argument";
	private final static String PERKS_KEY = "perks_argument";

	/**
	 * Stores the flag, the path id and the selected rune ids in the arguments bundle, which the
	 * framework keeps when it recreates the fragment. The list is stored as Serializable, which is
	 * why an ArrayList is required.
	 */
	public static PerkTreeFragment newInstance(Boolean primary, long perkId,
			ArrayList<Long> perkIds) {
		PerkTreeFragment fragment = new PerkTreeFragment();
		Bundle args = new Bundle();
		args.putBoolean(PERK_TREE_PRIMARY_KEY, primary);
		args.putLong(PERK_TREE_KEY, perkId);
		args.putSerializable(PERKS_KEY, perkIds);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_perk, container,
				false);

		RuneData runeData = ((LolReadyUpApplication) this.getActivity().getApplication())
				.getGameData().getRuneData();
		// If rune data has not been loaded, the inflated layout is returned with nothing filled
		// in.
		if (runeData == null) {
			return rootView;
		}

		boolean primary = getArguments().getBoolean(PERK_TREE_PRIMARY_KEY);
		long perkId = getArguments().getLong(PERK_TREE_KEY);
		List<Long> perks = (List<Long>) getArguments().getSerializable(PERKS_KEY);

		// Load keystone icon
		ImageView keystoneIV = (ImageView) rootView
				.findViewById(R.id.keystone_iv);
		Bitmap runeIcon = runeData.loadRuneIcon(perkId, getContext());
		keystoneIV.setImageBitmap(runeIcon);

		// Loop through slots and exend the layout
		for (int slotIndex = 1; slotIndex < 5; slotIndex++) {
			// A primary tree maps row 1 to slot 0, while a secondary tree skips slot 0, so its row
			// 1 shows slot 1. Row 4 of a secondary tree gets content only if the path has more
			// than four slots.
			int childIndex = ((primary) ? slotIndex - 1 : slotIndex);
			ReforgedRunePath path = runeData.getRunePath(perkId);
			// A row stays empty when the path is unknown or when its slot index is past the path's
			// slot count.
			if (path != null && childIndex < path.getSlots().size()) {
				ReforgedRuneSlot currentSlot = runeData.getRunePath(perkId)
						.getSlots().get(childIndex);
				String identifier = String.format("linear_layout_%d",
						slotIndex);

				LinearLayout currentLayout = (LinearLayout) rootView
						.findViewById(getResources().getIdentifier(identifier,
								"id", getContext().getPackageName()));
				for (int runeIndex = 0; runeIndex < currentSlot.getRunes()
						.size(); runeIndex++) {
					final ReforgedRune rune = currentSlot.getRunes()
							.get(runeIndex);
					ImageView view = new ImageView(getContext());
					runeIcon = runeData.loadRuneIcon(rune.getId(), getContext());
					view.setImageBitmap(runeIcon);
					// 255 is fully opaque; unselected runes are drawn at 40 out of 255 so the
					// chosen ones stand out.
					view.setImageAlpha(isPerkSelected(rune, perks) ? 255 : 40);

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (rune != null) {
								RuneDetailDialog
										.newInstance(rune)
										.show(PerkTreeFragment.this.getActivity()
												.getSupportFragmentManager(),
												"perk_details_key");
							}
						}
					});

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Equal weights split the row evenly; for example, three runes get a weight of
					// 1/3 each.
					params.weight = (float) 1.0 / currentSlot.getRunes().size();
					view.setLayoutParams(params);
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					view.setAdjustViewBounds(true);
					currentLayout.addView(view);
				}
			}
		}
		return rootView;
	}

	/**
	 * Scans the selected ids in order, returning true at the first match and false for an empty
	 * list.
	 */
	private boolean isPerkSelected(ReforgedRune rune, List<Long> perks) {
		for (Long id : perks) {
			if (id == rune.getId()) {
				return true;
			}
		}
		return false;
	}
}
