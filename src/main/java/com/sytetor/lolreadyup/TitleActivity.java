/*
 * Runs the start screen: a four-page pager kept in step with action bar tabs, a left sliding menu
 * that opens other screens, billing for an ad-free donation, and routing of deep links. Tab clicks
 * move the pager through onTabSelected, and page swipes move the tabs back through onPageSelected.
 * Billing listeners are set before setup starts, and purchase results are packed into a Message
 * and delivered through a pausable handler that onResume and onPause control. Deep links either
 * start another activity or leave a champion id in pendingChampionId, which the pager adapter uses
 * when it creates the matching tab's fragment.
 */
package com.sytetor.lolreadyup;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.sytetor.lolreadyup.billing.BillingChecker;
import com.sytetor.lolreadyup.billing.BillingProvider;
import com.sytetor.lolreadyup.billing.BillingStateListener;
import com.sytetor.lolreadyup.billing.Feature;
import com.sytetor.lolreadyup.billing.PurchaseListener;
import com.sytetor.lolreadyup.billing.PurchaseResult;
import com.sytetor.lolreadyup.billing.BillingManager;
import com.sytetor.lolreadyup.data.DeepLinkParser;
import com.sytetor.lolreadyup.ui.AboutDialogFragment;
import com.sytetor.lolreadyup.ui.DonateDialogFragment;
import com.sytetor.lolreadyup.ui.GenericFragmentDialog;
import com.sytetor.lolreadyup.ui.PausableMessageHandler;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Locale;

/**
 * Acts as the tab listener for the action bar and as the donate dialog's listener, so purchase and
 * restore requests from that dialog come back here.
 */
public class TitleActivity extends BaseActivity implements
    ActionBar.TabListener,
    DonateDialogFragment.DonateListener
{
    // Billing
    private BillingManager billingManager;
    /**
     * Created with no activity; onResume attaches this activity and onDestroy detaches it, so
     * queued purchase results are only handled while a reference is set.
     */
    private PurchaseHandler purchaseHandler = new PurchaseHandler();
    private Handler handler = new Handler();
    /**
     * Champion id from a pro-build or counter-pick deep link that is waiting for tab 2 or tab 3 to
     * build its fragment. Only values above 0 are applied, and getItem resets it to 0 once it has
     * used it.
     */
    private int pendingChampionId = 0;
    
    // UI
    private SlidingMenu slidingMenu;
    private TitlePagerAdapter adapter;
    private ViewPager pager;
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // When the base class flags a redirect, the layout, menu, pager and billing are never set
        // up, so those fields stay null for this instance.
        if ( redirecting )
        {
            return;
        }
        setContentView( R.layout.activity_content );
        
        // Declared final so the page change listener below can capture it; it may be null, and
        // every later use checks for that.
        final ActionBar actionBar = getActionBar();
        if ( actionBar != null )
        {
            actionBar.setDisplayShowTitleEnabled( false );
            actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );
            // Home-as-up and an enabled home button make the icon deliver android.R.id.home to
            // onOptionsItemSelected, which toggles the sliding menu.
            actionBar.setDisplayHomeAsUpEnabled( true );
            actionBar.setHomeButtonEnabled( true );
        }
        
        // Create and configure the SlidingMenu
        slidingMenu = new SlidingMenu( this );
        slidingMenu.setMode( SlidingMenu.LEFT );
        // Margin touch mode only opens the menu when a swipe starts near the screen edge, so
        // horizontal swipes elsewhere still reach the ViewPager.
        slidingMenu.setTouchModeAbove( SlidingMenu.TOUCHMODE_MARGIN );
        slidingMenu.setBehindWidthRes( R.dimen.title_menu_width );
        slidingMenu.setFadeDegree( 0.35f );
        // Attaching in the library's content mode slides only the content view; the menu layout
        // must be set before its buttons can be found below.
        slidingMenu.attachToActivity( this, SlidingMenu.SLIDING_CONTENT );
        slidingMenu.setMenu( R.layout.menu_title );
        
        // Set up clickable menu items
        ((Button)slidingMenu.findViewById( R.id.btn_champions )).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Each of these menu buttons starts its screen with a plain explicit intent and
                // does not close the menu.
                Intent intent = new Intent( TitleActivity.this, ChampionsActivity.class );
                startActivity( intent );
            }
        } );
        ((Button)slidingMenu.findViewById( R.id.btn_items )).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent( TitleActivity.this, ItemsActivity.class );
                startActivity( intent );
            }
        } );
        ((Button)slidingMenu.findViewById( R.id.btn_glossary )).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent( TitleActivity.this, GlossaryActivity.class );
                startActivity( intent );
            }
        } );
        ((Button)slidingMenu.findViewById( R.id.btn_settings )).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent( TitleActivity.this, SettingsActivity.class );
                startActivity( intent );
            }
        } );
        ((Button)slidingMenu.findViewById( R.id.btn_feedback )).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent( TitleActivity.this, FeedbackActivity.class );
                startActivity( intent );
            }
        } );
        
        Button donateButton = ((Button)slidingMenu.findViewById( R.id.btn_donate ));
        // Builds whose default version is OTHER hide the donate entry completely, so
        // onDonateClicked is never reached from the menu there.
        if ( Constants.DEFAULT_VERSION == Constants.Version.OTHER )
        {
            donateButton.setVisibility(View.GONE);
        }
        else
        {
            donateButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DonateDialogFragment donateDialog = DonateDialogFragment.newInstance();
                    // This tag is the one onPurchaseResult looks up, so it can dismiss the dialog
                    // after a successful or already-owned purchase.
                    donateDialog.show(getSupportFragmentManager(), "donate_dialog_tag");
                }
            });
        }
        
        Button privacyButton = ((Button)slidingMenu.findViewById( R.id.btn_privacy ));
        // The label is set in code here, which replaces whatever text the menu layout gives this
        // button.
        privacyButton.setText( R.string.privacy_center );
        privacyButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent( TitleActivity.this, PrivacyCenterActivity.class );
                startActivity( intent );
            }
        } );
        ((Button)slidingMenu.findViewById( R.id.btn_about )).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                AboutDialogFragment aboutDialog = AboutDialogFragment.newInstance();
                aboutDialog.show(getSupportFragmentManager(), "");
            }
        } );
        
        // Set the pager with an adapter
        adapter = new TitlePagerAdapter( getSupportFragmentManager() );
        pager = (ViewPager)findViewById( R.id.pager );
        pager.setAdapter( adapter );
        // Called when the user swipes to a page or when onTabSelected changes the current item.
        pager.setOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected( int position )
            {
                // Selecting the tab fires onTabSelected, which sets the pager to the page that is
                // already current; a ViewPager does not raise another page selection for that, so
                // the two callbacks do not loop.
                if ( actionBar != null ) actionBar.setSelectedNavigationItem( position );

                //notify active fragments when they are selected
                int pageNo = pager.getCurrentItem();
                // FragmentPagerAdapter tags its fragments with this same pattern, so the result is
                // null when the page's fragment has not been created yet.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(buildPagerTag(pager.getId(), pageNo));
                
                // The casts depend on getItem's mapping: page 2 holds a ProBuildsFragment and page
                // 3 a CounterPicksFragment, and each is told to load its data when it becomes
                // visible.
                switch (position)
                {
                    case 2:
                        adapter.getItem(2);
                        if (fragment != null) ((ProBuildsFragment) fragment).ensureBuildsLoaded();
                        break;
                    case 3:
                        adapter.getItem(3);
                        if (fragment != null) ((CounterPicksFragment) fragment).loadBuilds();
                        break;
                    default:
                        break;
                }
                
                if(fragment != null)
                {
                    // Records a screen view under the fragment's class name only if the fragment
                    // exists.
                    AnalyticsTracker.trackScreen(TitleActivity.this, fragment.getClass().getName());
                }
            }
        } );

        int tabCount = adapter.getCount();
        for ( int i = 0; actionBar != null && i < tabCount; i++ )
        {
            // Passing i == 0 as the selected flag selects only the first tab; the tab count comes
            // from the adapter, so tabs and pages always match.
            actionBar.addTab( actionBar.newTab()
                .setText( adapter.getPageTitle( i ) )
                .setTabListener( this ),
                i == 0
                );
        }
        
        // Grab the billing manager and listen
        billingManager = BillingProvider.getBillingManager();
        if ( billingManager != null )
        {
            // Both listeners are set before startSetup so that the setup result and any purchase
            // result reach this activity.
            billingManager.setBillingStateListener( billingStateListener );
            billingManager.setPurchaseListener( purchaseListener );
            billingManager.startSetup(TitleActivity.this);
        }
        
        if ( getIntent().hasExtra( "deeplink_data_argument" ) )
        {
            // Posting to the pager defers the handling until onCreate has returned and the tabs
            // and adapter are in place, which the pro-build and counter-pick cases need.
            final String data = getIntent().getStringExtra( "deeplink_data_argument" );
            // Handle the deep link once setup has finished
            pager.post( new Runnable()
            {
                @Override
                public void run()
                {
                    handleDeepLink( data );
                }
            } );
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // The activity is attached before resume so that any results queued while paused can be
        // handed to it.
        purchaseHandler.setActivity( this );
        purchaseHandler.resume();
        if ( billingManager != null )
        {
            billingManager.resume();
        }
    }
    
    @Override
    public void onPause()
    {
        // Pausing before super.onPause makes purchase results that arrive while the screen is not
        // in front wait in the queue rather than open dialogs.
        purchaseHandler.pause();
        if ( billingManager != null )
        {
            billingManager.pause();
        }
        super.onPause();
    }
    
    @Override
    public void onDestroy()
    {
        // Dropping the reference keeps the static handler from holding a destroyed activity.
        purchaseHandler.setActivity( null );
        super.onDestroy();
    }
    
    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        // A deep link that arrives while this activity already exists is handled at once, since
        // the UI has already been built.
        if ( intent.hasExtra( "deeplink_data_argument" ) )
        {
            handleDeepLink( intent.getStringExtra( "deeplink_data_argument" ) );
        }
    }
    
    @Override
    public void onActivityResult( int requestCode, int resultCode, final Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        if ( billingManager != null )
        {
            // Every result is passed on, and the billing manager checks the request code itself.
            billingManager.handleActivityResult( requestCode, resultCode, data );
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {
            case android.R.id.home :
                // The home icon opens or closes the menu with animation.
                slidingMenu.toggle( true );
                return true;
            default :
                return super.onOptionsItemSelected( item );
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Close the sliding menu if it's open
        if ( slidingMenu.isMenuShowing() )
        {
            slidingMenu.toggle( true );
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onTabSelected( ActionBar.Tab tab, FragmentTransaction ft )
    {
        // Closes the menu first, so picking a tab while the menu is open also shows the chosen
        // page.
        if ( slidingMenu.isMenuShowing() )
        {
            slidingMenu.showContent( true );
        }
        pager.setCurrentItem( tab.getPosition() );
    }

    @Override
    public void onTabReselected( ActionBar.Tab tab, FragmentTransaction ft )
    {
        // nothing
    }

    @Override
    public void onTabUnselected( ActionBar.Tab tab, FragmentTransaction ft )
    {
        // nothing
    }
    
    @Override
    public void onDonateClicked()
    {
        // Starts the purchase of the ad-free feature; the outcome arrives later through
        // purchaseListener.
        billingManager.purchase(Feature.AD_FREE);
    }
    
    @Override
    public void onRestorePurchasesClicked()
    {
        // Restoring works by swapping in a listener that runs only once and then running billing
        // setup again; its result decides whether a success or an error dialog is shown.
        BillingStateListener billingStateListener = new BillingStateListener()
        {
            @Override
            public void onSetupFinished(boolean success)
            {
                GenericFragmentDialog.Builder builder;
                if(success)
                {
                    builder = new GenericFragmentDialog.Builder(TitleActivity.this, GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
                    builder.setTitleRes(R.string.restore_purchases_success_title);
                    
                    // Ownership is read again from the billing manager after setup, so a purchase
                    // made on another install is recorded here.
                    BillingChecker.setFeatureOwned(Feature.AD_FREE, billingManager.isPurchased(Feature.AD_FREE));
                }
                else
                {
                    builder = new GenericFragmentDialog.Builder(TitleActivity.this, GenericFragmentDialog.GenericFragmentDialogType.ERROR_DIALOG_TYPE);
                    builder.setTitleRes(R.string.restore_purchases_failure_title);
                }
                builder.setTitleImage(R.drawable.inset_donate);
                String title = getString(R.string.ok);
                builder.setDismissButton(title);
                GenericFragmentDialog genericFragmentDialog = builder.build();
                genericFragmentDialog.show(getSupportFragmentManager(), "");
                
                // Clearing the listener stops later setups from showing this dialog again, and the
                // default billingStateListener is not put back.
                billingManager.setBillingStateListener((BillingStateListener) null);
                
                // The ad fragment, if it is in the layout, re-checks ownership so a restored
                // purchase removes the ad straight away.
                AdFragment adFragment = (AdFragment) getSupportFragmentManager().findFragmentById(R.id.ad_fragment);
                if (adFragment != null)
                {
                    adFragment.hideAdIfPurchased();
                }
            }
        };
        
        billingManager.setBillingStateListener(billingStateListener);
        billingManager.startSetup(this);
    }
    
    /**
     * Default setup listener: when billing is available it copies the stored ad-free ownership
     * into BillingChecker; when it is not, nothing changes.
     */
    private BillingStateListener billingStateListener = new BillingStateListener()
    {
        @Override
        public void onSetupFinished( boolean available )
        {
            if ( available )
            {
                // Check if the user has donated in the past
                BillingChecker.setFeatureOwned(Feature.AD_FREE, billingManager.isPurchased(Feature.AD_FREE));
            }
        }
    };
    
    private PurchaseListener purchaseListener = new PurchaseListener()
    {
        @Override
        public void onPurchaseFinished( Feature feature, PurchaseResult result )
        {
            // A null feature is treated as the ad-free purchase, as it is in onPurchaseResult.
            Feature newFeature = feature;
            if ( feature == null )
            {
                newFeature = Feature.AD_FREE;
            }
            // Feature and result travel as strings in the Bundle, and handleQueued rebuilds them
            // with valueOf, so these strings must be the enum constant names.
            Message msg = new Message();
            msg.what = PurchaseHandler.MESSAGE_PURCHASE_RESULT;
            Bundle data = new Bundle();
            data.putString( PurchaseHandler.MESSAGE_PURCHASE_FEATURE_KEY, newFeature.toString() );
            data.putString( PurchaseHandler.MESSAGE_PURCHASE_RESULT_KEY, result.toString() );
            msg.setData( data );
            // Sending through the handler moves the result onto its looper and lets pausing hold
            // it until the activity is resumed.
            purchaseHandler.sendMessage( msg );
        }
    };
    
    /**
     * Static so it does not hold the activity implicitly; the activity is instead attached and
     * detached through setActivity.
     */
    private static class PurchaseHandler extends PausableMessageHandler
    {
        public static final int MESSAGE_PURCHASE_RESULT = 10;
        public static final String MESSAGE_PURCHASE_FEATURE_KEY = "purchase_feature_key";
        public static final String MESSAGE_PURCHASE_RESULT_KEY = "purchase_result_key";
        
        /**
         * Called from onResume with this activity and from onDestroy with null.
         */
        final void setActivity( TitleActivity newActivity )
        {
            activity = newActivity;
        }
        
        @Override
        protected void handleQueued( Message msg )
        {
            if ( msg.what == MESSAGE_PURCHASE_RESULT )
            {
                // valueOf throws for any string that is not a constant name, so the keys must hold
                // exactly what purchaseListener wrote.
                Feature purchaseFeature = Feature.valueOf( msg.getData().getString( MESSAGE_PURCHASE_FEATURE_KEY ) );
                PurchaseResult result = PurchaseResult.valueOf( msg.getData().getString( MESSAGE_PURCHASE_RESULT_KEY ) );
                activity.onPurchaseResult( purchaseFeature, result );
            }
        }
        
        @Override
        protected boolean shouldQueue( Message msg )
        {
            // Returns true for every message, so every purchase result takes the queued path and
            // ends up in handleQueued.
            return true;
        }
        
        protected TitleActivity activity;
    }
    
    /**
     * Shows the dialog that matches a purchase result, records ownership, and afterwards always
     * asks the ad fragment to hide its ad if the feature is owned.
     */
    public void onPurchaseResult( Feature feature, PurchaseResult result )
    {
        // Looked up before the switch so both success cases can close the donate dialog shown with
        // this tag.
        DonateDialogFragment dialogFragment = (DonateDialogFragment) getSupportFragmentManager().findFragmentByTag( "donate_dialog_tag" );
        Feature newFeature = feature;
        if ( feature == null )
        {
            newFeature = Feature.AD_FREE;
        }
        
        // We got a purchase result back after a purchase request
        GenericFragmentDialog.Builder builder = new GenericFragmentDialog.Builder(this, GenericFragmentDialog.GenericFragmentDialogType.INFO_DIALOG_TYPE);
        builder.setTitleImage(R.drawable.inset_donate);
        
        // SUCCESS and ALREADY_OWNED both mark the feature owned and differ only in their message,
        // USER_CANCELLED shows nothing, and any other result shows a failure dialog.
        switch ( result )
        {
            case SUCCESS :
            {
                // The user successfully donated
                builder.setTitleRes(R.string.donate_success);
                builder.setMessageRes(R.string.donate_success_message);
                builder.setCancelable(true);
                String title = getString(R.string.close);
                builder.setDismissButton(title);
                GenericFragmentDialog genericFragmentDialog = builder.build();
                genericFragmentDialog.show(getSupportFragmentManager(), "");

                BillingChecker.setFeatureOwned(newFeature, true);

                if ( dialogFragment != null )
                {
                    dialogFragment.dismiss();
                }
            }
            break;

            case USER_CANCELLED:
                break;

            case ALREADY_OWNED : 
            {
                // The user already owned the purchase
                builder.setTitleRes(R.string.donate_success);
                builder.setMessageRes(R.string.donate_owned_message);
                builder.setCancelable(true);
                String title = getString(R.string.close);
                builder.setDismissButton(title);
                GenericFragmentDialog genericFragmentDialog = builder.build();
                genericFragmentDialog.show(getSupportFragmentManager(), "");
                
                BillingChecker.setFeatureOwned(newFeature, true);
                
                if ( dialogFragment != null )
                {
                    dialogFragment.dismiss();
                }
            }
            break;
            
            default :
            {
                // Purchasing failed for some reason so inform the user to try again,
                // except on Amazon builds
                if ( Constants.DEFAULT_VERSION != Constants.Version.AMAZON )
                {
                    // The failure dialog is skipped only for the one build version named in the
                    // condition above; ownership is not changed in this branch.
                    builder.setTitleRes(R.string.donate_failure_title);
                    builder.setMessageRes(R.string.donate_failure_msg);
                    builder.setCancelable(true);
                    String title = getString(R.string.close);
                    builder.setDismissButton(title);
                    GenericFragmentDialog genericFragmentDialog = builder.build();
                    genericFragmentDialog.show(getSupportFragmentManager(), "");
                }
            }
            break;
        }
        
        // This runs for every result, including cancellation, and is a no-op when the layout has
        // no ad fragment.
        AdFragment adFragment = (AdFragment) getSupportFragmentManager().findFragmentById(R.id.ad_fragment);
        if (adFragment != null)
        {
            adFragment.hideAdIfPurchased();
        }
    }
    
    /**
     * Sends a deep link to a detail or list activity, or to a tab in this screen preselected to a
     * champion; actions it does not know are ignored.
     */
    private void handleDeepLink( String data )
    {
        ActionBar actionBar = getActionBar();
        switch ( DeepLinkParser.parseAction( data ) )
        {
            case SHOW_ITEM :
            {
                int id = DeepLinkParser.parseId( data );
                Intent intent = new Intent( this, ItemDetailsActivity.class );
                // The item id is widened to long and the champion id below stays int, so each
                // receiving screen must read its extra with the matching type.
                intent.putExtra( "item_id_argument", (long)id );
                startActivity( intent );
            }
            break;
            
            case SHOW_CHAMPION :
            {
                int id = DeepLinkParser.parseId( data );
                Intent intent = new Intent( this, ChampionDetailsActivity.class );
                intent.putExtra( "champion_id_argument", id );
                startActivity( intent );
            }
            break;
            
            case SHOW_CHAMPIONS :
            {
                Intent intent = new Intent( this, ChampionsActivity.class );
                startActivity( intent );
            }
            break;
            
            case SHOW_PRO_BUILD :
            {
                if ( actionBar != null )
                {
                    // Also kept as pending in case the tab's fragment gets created now
                    int championId = pendingChampionId = DeepLinkParser.parseId( data );
                    // Selecting tab 2 runs onTabSelected and moves the pager; if that makes the
                    // adapter create the fragment, getItem uses and resets pendingChampionId.
                    actionBar.setSelectedNavigationItem( 2 );
                    
                    String tag = buildPagerTag(pager.getId(), 2);
                    // If the fragment already existed, it is told about the champion directly,
                    // since getItem will not be called for it again.
                    Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
                    if ( f != null )
                        ((ProBuildsFragment) f).selectChampion(championId);
                }
            }
            break;
            
            case SHOW_COUNTER_PICK :
            {
                if ( actionBar != null )
                {
                    // Also kept as pending in case the tab's fragment gets created now
                    int championId = pendingChampionId = DeepLinkParser.parseId( data );
                    // Same handoff as for pro builds, but for tab 3 and the counter picks
                    // fragment.
                    actionBar.setSelectedNavigationItem( 3 );
                    
                    String tag = buildPagerTag(pager.getId(), 3);
                    Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
                    if ( f != null )
                        ((CounterPicksFragment) f).selectChampion(championId);
                }
            }
            break;
            
            default :
            break;
        }
    }
    
    /**
     * Rebuilds FragmentPagerAdapter's fragment tag; for example view id 7 and position 2 give
     * "android:switcher:7:2".
     */
    private static String buildPagerTag(int viewId, int position)
    {
        return "android:switcher:" + viewId + ":" + position;
    }
    
    /**
     * Not static, so getItem can read and reset the activity's pendingChampionId and getPageTitle
     * can use the activity's getString.
     */
    public class TitlePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
    {
        public TitlePagerAdapter( FragmentManager fm )
        {
            super( fm );
        }
        
        // Creates the fragment for the given tab
        @Override
        public Fragment getItem( int position )
        {
            // FragmentPagerAdapter calls this only when no fragment with the page's tag exists
            // yet, so a champion id here only affects a newly created fragment.
            Fragment fragment = null;
            switch ( position )
            {
                case 1 :
                    fragment = MyBuildsFragment.newInstance();
                    break;
                case 2 :
                    // A pending id from a deep link becomes the new fragment's starting champion;
                    // resetting it to 0 stops the id from being applied to a later recreation.
                    if (pendingChampionId > 0)
                    {
                        fragment = ProBuildsFragment.newInstanceForChampion(pendingChampionId);
                        pendingChampionId = 0;
                    }
                    else
                    {
                        fragment = ProBuildsFragment.newInstance();
                    }
                    break;
                case 3 :
                    if (pendingChampionId > 0)
                    {
                        fragment = CounterPicksFragment.newInstance(pendingChampionId);
                        pendingChampionId = 0;
                    }
                    else
                    {
                        fragment = CounterPicksFragment.newInstance();
                    }
                    break;
                case 0 :
                // Position 0 and any position outside 0 to 3 produce the summoner list.
                default :
                    fragment = SummonerListFragment.newInstance();
                    break;
            }
            return fragment;
        }
        
        // Tab title for the given position
        @Override
        public CharSequence getPageTitle( int position )
        {
            // Titles are uppercased with the device's default locale.
            Locale l = Locale.getDefault();
            switch ( position )
            {
                case 1 :
                    return getString( R.string.my_builds_tab ).toUpperCase( l );
                case 2 :
                    return getString( R.string.pro_builds_tab ).toUpperCase( l );
                case 3 :
                    return getString( R.string.counter_picks_tab ).toUpperCase( l );
                case 0 :
                    return getString( R.string.summoners_tab ).toUpperCase( l );
            }
            // Positions outside 0 to 3 have no title.
            return null;
        }
        
        // Number of tabs
        @Override
        public int getCount()
        {
            // Must stay in step with the cases in getItem and getPageTitle, since onCreate builds
            // one action bar tab for each page.
            return 4;
        }
    }
}
