package com.sytetor.lolreadyup;

import android.app.Activity;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.sytetor.lolreadyup.data.dto.Build;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;

/**
 *         This activity allows users to edit a build.
 *
 */
public class EditBuildActivity extends BaseActivity implements GenericFragmentDialog.GenericFragmentDialogListener {
    private Build build;
    private boolean isMyBuild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirecting) {
            return;
        }

        setContentView(R.layout.activity_single_content);

        // Show the Up button in the action bar, and remove default title
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Retrieves argument
        build = (Build) getIntent().getExtras().getSerializable("build_argument");
        // False when the extra is missing.
        isMyBuild = getIntent().getExtras().getBoolean("is_my_build_argument");

        EditBuildFragment fragment = EditBuildFragment.newInstance(build, isMyBuild);
        FragmentManager fragmentManager  = getSupportFragmentManager();
        // Only on a fresh start; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.content_layout, fragment, "edit_build_fragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Reports a cancel, so the caller's onActivityResult, which only acts on
                // RESULT_OK, leaves its build unchanged.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onButtonClick(String callId, GenericFragmentDialog.GenericFragmentDialogButton which) {
        // Only the success dialog's button closes the activity; callbacks from other dialogs are
        // ignored.
        if (callId.equals("add_build_success_dialog")) {
            finish();
        }
    }
}
