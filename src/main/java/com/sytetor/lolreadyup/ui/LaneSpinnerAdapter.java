/*
 * Supplies a spinner with one lane icon per row, and no text. The closed spinner and its drop-down
 * both go through bindView, which reuses the passed view when there is one. It then picks a
 * drawable by switching on the Lane at that position.
 */
package com.sytetor.lolreadyup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sytetor.lolreadyup.R;
import com.sytetor.lolreadyup.data.dto.Lane;

import java.util.List;

public class LaneSpinnerAdapter extends ArrayAdapter<Lane> {

    private List<Lane> lanes;

    public LaneSpinnerAdapter(Context context, int resourceId, List<Lane> lanes) {
        super(context, resourceId, lanes);
        // Kept so bindView can index by position; it is the same list handed to ArrayAdapter.
        this.lanes = lanes;
    }

    @Override
    public View getDropDownView(int position, View cachedView, ViewGroup parent) {
        return bindView(position, cachedView, parent);
    }

    @Override
    public View getView(int position, View cachedView, ViewGroup parent) {
        return bindView(position, cachedView, parent);
    }

    /**
     * Construct/bind view for the spinner.
     *
     * @param position The position.
     * @param cachedView The cached view.
     * @param parent The parent.
     * @return The bound view.
     */
    public View bindView(int position, View cachedView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // A recycled view is reused as is. Only the icon is reset below.
        if (cachedView == null) {
            cachedView = inflater.inflate(R.layout.lane_spinner_icons, parent, false);
        }

        // Set the icon for the lane.

        Lane lane = lanes.get(position);
        ImageView icon = cachedView.findViewById(R.id.builds_lane_icon);
        // A Lane value with no case here leaves the icon unchanged, and on a recycled view that is
        // the icon of whichever row last used it.
        switch (lane) {
            case ALL:
                icon.setImageResource(R.drawable.lane_any);
                break;

            case TOP:
                icon.setImageResource(R.drawable.lane_top);
                break;

            case MID:
                icon.setImageResource(R.drawable.lane_mid);
                break;

            case JUNGLE:
                icon.setImageResource(R.drawable.lane_jungle);
                break;

            case BOT_CARRY:
                icon.setImageResource(R.drawable.lane_bot_carry);
                break;

            case BOT_SUPPORT:
                icon.setImageResource(R.drawable.lane_bot_support);
                break;
        }

        return cachedView;
    }
}
