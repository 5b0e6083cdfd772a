/*
 * Lists every known item sorted by name and opens a detail screen for the tapped row. onCreateView
 * loads and sorts the item list and binds it to an ItemListAdapter. filterByTags narrows the rows
 * to items that carry all of the requested tags. visibleItems always refers to the list the
 * adapter is currently showing, so a click position maps to the right item.
 */
package com.sytetor.lolreadyup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytetor.lolreadyup.data.ItemData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.rithms.riot.api.endpoints.static_data.dto.Item;

public class ItemsFragment extends Fragment {
	
	private ItemListAdapter adapter;
	private List<Item> allItems = new ArrayList<>();
	/**
	 * Must stay the same list the adapter shows; the click handler indexes it with the row
	 * position.
	 */
	private List<Item> visibleItems;
	
	public static ItemsFragment newInstance() {
		return new ItemsFragment();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_items, container, false);

        final ItemData itemData = ((LolReadyUpApplication) getActivity().getApplication())
				.getGameData().getItemData();
        
        // With no item data the list is never bound and adapter stays null.
        if (itemData == null) {
        	return rootView;
        }
        
        // load item info into the view
		allItems.clear();
		allItems = itemData.getAllItems();
		// Sorts the list returned by the item data in place, by name, with nameless items put
		// first.
		Collections.sort(allItems, new Comparator<Item>() {
		    public int compare(Item i1, Item i2) {
		    	// null safe compare
		    	if (i1.getName() == null) return -1;
		    	if (i2.getName() == null) return 1;
		    	
		        return i1.getName().compareTo(i2.getName());
		    }
		});
		// Until a filter is applied, visibleItems and the adapter share allItems itself.
		visibleItems = allItems;
		
		final ListView lv = (ListView) rootView.findViewById(R.id.items_lv);
        adapter = new ItemListAdapter(getActivity(), allItems);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// get item ID for this position
				final long itemId = visibleItems.get(position).getId();
				
				// go to item details activity
	            Intent intent = new Intent(getActivity(), ItemDetailsActivity.class);
	            // Passes the id as a long under the same key that ItemDetailsFragment uses for its
	            // argument.
	            intent.putExtra("item_id_argument", itemId);
	            getActivity().startActivity(intent);
			}
        });
		
		return rootView;
    }

	/**
	 * Keeps an item only if its tags contain every requested tag, so the tags are combined with
	 * AND. For tags [A, B], an item tagged only [A] reaches count 1, not 2, and is dropped. Items
	 * with null tags are dropped whenever any tag is given.
	 */
	public void filterByTags(List<String> tags) {
		// 0 means there's no filter - so we show all items
		if (tags.size() > 0) {
			final List<Item> filtered = new ArrayList<Item>();
			for (Item i : allItems) {
				int count = 0;
				for (String tag : tags) {
					if (i.getTags() != null && i.getTags().contains(tag)) {
						count++;
					} else {
						// The first missing tag ends the check early, since count can then never
						// reach tags.size().
						break;
					}
				}
				
				if (count == tags.size()) {
					filtered.add(i);
				}
			}
			
			visibleItems = filtered;
			adapter.setItems(filtered);
		} else {
			// Clearing the filter binds a fresh copy of the full sorted list, not allItems itself.
			final List<Item> all = new ArrayList<Item>(allItems);
			visibleItems = all;
			adapter.setItems(all);
		}
	}
	
    /**
     * List adapter showing icon, name and total gold cost for each item; setItems replaces its
     * rows.
     */
    private class ItemListAdapter extends BaseAdapter {
    	
		private Context context;
		private List<Item> items;
		private ItemData repository;
		
		public ItemListAdapter(Context ctx, List<Item> items) {
			super();
			this.context = ctx;
			this.items = items;
			repository = ((LolReadyUpApplication) getActivity().getApplication()).getGameData().getItemData();
		}
		
		@Override
		public int getCount() {
			return items.size();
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
			final LayoutInflater inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only a null convertView is inflated; a recycled row is rewritten field by field
			// below.
			View ret = convertView;
			if (ret == null) {
				ret = inflater.inflate(R.layout.view_items_list_item, parent, false);
			}
			
			final Item item = items.get(position);
			if (item != null) {
				// change item icon
				((ImageView) ret.findViewById(R.id.item_iv)).setImageBitmap(repository
						.loadItemIcon(item.getId(), context));
				
				// change item name
				final TextView nameTv = (TextView) ret.findViewById(R.id.item_name_tv);
				// A null name is written as empty text so a recycled row does not keep an earlier
				// item's name.
				if (item.getName() != null) {
					nameTv.setText(item.getName());
				} else {
					nameTv.setText("");
				}
				
				// change item cost
				final TextView costTv = (TextView) ret.findViewById(R.id.item_cost_tv);
				// With no gold data the cost view is emptied, so a recycled row shows no other price.
				if (item.getGold() != null) {
					costTv.setText(String.valueOf(item.getGold().getTotal()));
				} else {
					costTv.setText("");
				}
			}
			
			return ret;
		}
		
		/**
		 * Swaps the backing list and triggers a redraw; callers must update visibleItems to the
		 * same list.
		 */
		public void setItems(List<Item> items) {
			this.items = items;
			notifyDataSetChanged();
		}
    }
}
