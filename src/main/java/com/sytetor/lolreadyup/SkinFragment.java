/*
 * Shows one skin as a page: its name as a title, its image loaded from a URL with a progress bar
 * until the load completes, and an "n/total" position label. newInstance packs the four values
 * into the argument bundle, and onCreateView reads them back under the same keys after inflating
 * the layout and looking up the views, so the private helpers run only once the view fields are
 * set.
 */
package com.sytetor.lolreadyup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.SmartImageTask;

public class SkinFragment extends Fragment {
    private SmartImageView skinImageView;
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView pageIndicatorView;

    /**
     * Values go into the arguments bundle, which the framework restores when it recreates the
     * fragment, so these keys must match the ones read in onCreateView.
     */
    public static SkinFragment newInstance(String skinName, String skinImageUrl, int skinNumber, int skinNumberTotal) {
        SkinFragment f = new SkinFragment();

        Bundle args = new Bundle();

        args.putString("skin_name_argument", skinName);
        args.putString("skin_image_url_argument", skinImageUrl);
        args.putInt("skin_number_argument", skinNumber);
        args.putInt("skin_total_argument", skinNumberTotal);

        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_skins, container, false);

        this.skinImageView = view.findViewById(R.id.skin_imageView);
        this.titleView = view.findViewById(R.id.skin_title);
        this.progressBar = view.findViewById(R.id.progress_bar);
        this.pageIndicatorView = view.findViewById(R.id.page_indicator);

        String skinName = getArguments().getString("skin_name_argument");
        // A name of "default" in any letter case is swapped for the localized skin_default string
        // before capitalization.
        if (skinName.equalsIgnoreCase("default")) {
            skinName = this.getString(R.string.skin_default);
        }
        // Only the first character is upper-cased, so for example "dark star" becomes "Dark star".
        setTitle(skinName.substring(0, 1).toUpperCase() + skinName.substring(1));
        loadImage(getArguments().getString("skin_image_url_argument"));
        setPageIndicator(getArguments().getInt("skin_number_argument"), getArguments().getInt("skin_total_argument"));

        return view;
    }

    /**
     * With a null URL nothing is requested and the progress bar stays visible, since hideProgress
     * runs only from the load's completion callback.
     */
    private void loadImage(final String imageLink) {
        if (imageLink != null) {
            skinImageView.setImageUrl(imageLink, new SmartImageTask.OnCompleteListener() {
                @Override
                public void onComplete() {
                    hideProgress();
                }
            });
        }
    }

    private void setTitle(final String title) {
        if (title != null) {
            titleView.setText(title);
        }
    }

    private void setPageIndicator(final int index, final int total) {
        // Zero or negative values leave the label as the layout set it; for skin 3 of 12 it shows
        // "3/12".
        if (index > 0 && total > 0) {
            pageIndicatorView.setText(String.format("%d/%d", index, total));
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }
}
