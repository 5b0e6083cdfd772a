/*
 * Shows one item's details, looked up by the id passed to newInstance, and lets the user move on
 * to related items. onCreateView fills the header views and the two "builds into" and "builds
 * from" grids. Each grid is backed by a BuildOrderAdapter over the item's list of id strings. A
 * tap in either grid parses the tapped id and passes it to the hosting activity through
 * ItemSelectionListener, which onAttach binds before any view is created.
 */
package com.sytetor.lolreadyup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.ItemData;
import com.sytetor.lolreadyup.data.SpellTextFormatter;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;

import java.util.ArrayList;
import java.util.List;

import net.rithms.riot.api.endpoints.static_data.dto.Item;

public class ItemDetailsFragment extends Fragment {
	
	/**
	 * Callback that the hosting activity must implement; it receives the numeric id of an item
	 * tapped in either grid.
	 */
	public interface ItemSelectionListener {
		public void onItemSelected(long id);
	}
	
	/**
	 * Holds the same list instance given to the "builds into" adapter, so a tapped grid position
	 * indexes the id that row shows.
	 */
	private List<String> buildsInto = new ArrayList<>();
	private List<String> buildsFrom = new ArrayList<>();
	private ItemSelectionListener listener;
	
	/**
	 * The id is stored in the argument bundle under "item_id_argument", which onCreateView reads
	 * back.
	 */
	public static ItemDetailsFragment newInstance(long itemId) {
		final ItemDetailsFragment f = new ItemDetailsFragment();
		final Bundle args = new Bundle();
		args.putLong("item_id_argument", itemId);
		f.setArguments(args);
		return f;
	}
	
    @Override
    public void onAttach(Activity activity) 
    {
	    super.onAttach(activity);
	    // The cast fails when the activity does not implement ItemSelectionListener; it is
	    // rethrown with a message naming the activity, so a wrong host fails at attach time and
	    // not on a later tap.
	    try {
	    	listener = (ItemSelectionListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement ItemSelectionListener");
	    }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_item_details, container, false);
        final long itemId = getArguments().getLong("item_id_argument");
        
        // load all the item info into the views
        final ItemData itemData = ((LolReadyUpApplication) getActivity().getApplication())
				.getGameData().getItemData();

		// Without loaded item data the inflated layout is returned unfilled and no error dialog is
		// shown.
		if (itemData == null) {
			return rootView;
		}
		
		final Item item = (itemData == null) ? null : itemData.getItem((int) itemId);
		// An unknown id hides the top layout and shows an error dialog over the empty screen.
		if (item == null) {
			((ViewGroup) rootView.findViewById(
					R.id.top_layout)).setVisibility(View.INVISIBLE);
			GenericFragmentDialog
					.newErrorDialog(getActivity(), R.string.unknown_item)
					.show(getActivity().getSupportFragmentManager(), "error_dialog");
			
		} else {
			// actual item name and stats will get filled in if we found valid item id
			((ImageView) rootView.findViewById(R.id.item_iv))
					.setImageBitmap(itemData.loadItemIcon((int) itemId, getActivity()));
			((TextView) rootView.findViewById(R.id.item_name_tv)).setText(
					item.getName());
			((TextView) rootView.findViewById(R.id.item_cost_tv)).setText(
					String.valueOf(item.getGold().getTotal()));
			((TextView) rootView.findViewById(R.id.item_description_tv)).setText(
					SpellTextFormatter.stripHtml(item.getDescription()));
			
			// hook up "builds into" items
			final RelativeLayout l_into = (RelativeLayout) rootView.findViewById(R.id.item_builds_into_layout);
	        // When the item has no "into" list, or an empty one, its whole section is hidden, not
	        // left with an empty grid.
	        if (item.getInto() != null && item.getInto().size() > 0) {
	        	buildsInto = item.getInto();
	        	final GridView gv = (GridView)rootView.findViewById(R.id.item_builds_into_title_gv);
	        	gv.setAdapter(new BuildOrderAdapter(getActivity(), buildsInto));
	        	gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						final String itemId = buildsInto.get(position);
						// The id strings are parsed as ints; a string that does not parse, or any
						// other exception here, is swallowed, so the tap does nothing.
						try {
							long idLong = Integer.parseInt(itemId);
							listener.onItemSelected(idLong);
						} catch (Exception e) {}
					}
				});
	        } else {
	        	l_into.setVisibility(View.GONE);
	        }
	        
	        // hook up "builds from" items
	        final RelativeLayout l_from = (RelativeLayout) rootView.findViewById(R.id.item_builds_from_layout);
	        // Mirrors the "builds into" section, but uses the item's "from" list and its own
	        // layout and grid.
	        if (item.getFrom() != null && item.getFrom().size() > 0) {
	        	buildsFrom = item.getFrom();
	        	final GridView gv = (GridView)rootView.findViewById(R.id.item_builds_from_title_gv);
	        	gv.setAdapter(new BuildOrderAdapter(getActivity(), buildsFrom));
	        	gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						final String itemId = buildsFrom.get(position);
						try {
							long idLong = Integer.parseInt(itemId);
							listener.onItemSelected(idLong);
						} catch (Exception e) {}
					}
				});
	        } else {
	        	l_from.setVisibility(View.GONE);
	        }
		}
		
		return rootView;
    }
    
    /**
     * Grid adapter that turns each item id string into a tile with name, icon and total gold cost,
     * taken from the application's item data.
     */
    private class BuildOrderAdapter extends BaseAdapter {

    	private Context context;
		private List<String> itemIds;
		private ItemData repository;
		
		public BuildOrderAdapter(Context ctx, List<String> itemIds) {
			super();
			this.context = ctx;
			this.itemIds = itemIds;
			repository = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getItemData();
		}
		
		@Override
		public int getCount() {
			return itemIds.size();
		}

		@Override
		public Object getItem(int position) {
			return null; // not used
		}

		@Override
		public long getItemId(int position) {
			return 0; // not used
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused as is, and only a null one is inflated, so each
			// tile layout is inflated once per visible cell.
			final LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View ret = convertView;
			if (ret == null) {
				ret = inflater.inflate(R.layout.view_item_build_order_item, parent, false);
			}

			// populate the list item (constructed from view_item_build_order_item.xml)
	        final String id = itemIds.get(position);
	        // A tile is filled only when its id parses and the item is found; otherwise the
	        // exception is ignored and the view is returned without being filled.
	        try {
	        	final long idLong = Integer.parseInt(id);
			
		        final Item item = repository.getItem((int) idLong);
				if (item != null) {
					// change item name
					((TextView) ret.findViewById(R.id.item_boi_name_tv)).setText(
							item.getName());
					
					// change item icon
					((ImageView) ret.findViewById(R.id.item_iv)).setImageBitmap(repository
							.loadItemIcon((int) idLong, context));
					
					// change item cost
					((TextView) ret.findViewById(R.id.item_cost_tv)).setText(
							String.valueOf(item.getGold().getTotal()));
				}
	        } catch (Exception e) {
	        	// do nothing
	        }
	        
			return ret;
		}    	
    }
}
