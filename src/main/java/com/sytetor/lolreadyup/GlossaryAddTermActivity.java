/*
 * Hosts the add-term fragment for a glossary lookup, giving it the search string and language from
 * the launching intent's extras. The activity closes from the up button, or once the
 * "term_added_dialog" gets a button click.
 */
package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.sytetor.lolreadyup.data.dto.GlossaryLanguage;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;

public class GlossaryAddTermActivity extends BaseActivity implements GenericFragmentDialog.GenericFragmentDialogListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         // redirecting comes from BaseActivity; when it is set, no layout or fragment is created
         // here.
         if (redirecting)
            return;

        setContentView(R.layout.activity_single_content);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Both extras are required: getExtras() must be non-null, and the language string must
        // exactly match a GlossaryLanguage constant name, or valueOf throws.
        String searchString = getIntent().getExtras().getString("glossary_string_argument");
        GlossaryLanguage lookupLanguage = GlossaryLanguage.valueOf(getIntent().getExtras().getString("glossary_language_argument"));

        AddGlossaryTermFragment addTermFragment = AddGlossaryTermFragment.newInstance(searchString, lookupLanguage);
        // Only on a fresh start; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, addTermFragment, "glossary_add_term_fragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onButtonClick(String dialogId, GenericFragmentDialog.GenericFragmentDialogButton button) {

        // The dialog is looked up by the id passed in, so it must have been shown under that same
        // tag; if none is found, the dismiss step is skipped.
        GenericFragmentDialog dialog = (GenericFragmentDialog)getSupportFragmentManager().findFragmentByTag(dialogId);
        if (dialog != null)
            dialog.dismiss();

        //Term has been added.  Navigate back.
        if (dialogId.equals("term_added_dialog"))
            finish();

    }
}
