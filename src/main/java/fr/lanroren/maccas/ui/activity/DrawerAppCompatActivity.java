/*
 * Base activity for screens with a left navigation drawer. It binds the toolbar toggle, slides the
 * content along with the drawer, and refills the drawer header from the user saved in shared
 * preferences each time the drawer settles. A tap on a drawer entry does one of four things: it
 * toggles a submenu, starts an activity or outside link directly, logs out through the user API,
 * or first asks the maintenance service whether the module is closed. In that last case a closed
 * module shows its message in a dialog, and any other result opens the module's activity. The
 * click listeners and the progress bar are looked up only when the drawer settles, so logout can
 * only be reached after that point.
 */
package fr.lanroren.maccas.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.ApplicationMaintenance;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.network.DeviceRegister;
import fr.lanroren.maccas.network.api.UserApi;
import fr.lanroren.maccas.network.interfaces.RestDelegate;
import fr.lanroren.maccas.network.retrofit.Api;
import fr.lanroren.maccas.ui.MaCcasApplication;
import fr.lanroren.maccas.ui.activity.stay.StayFavoritesActivity;
import fr.lanroren.maccas.ui.activity.stay.StayMyBookingListActivity;
import fr.lanroren.maccas.ui.activity.stay.StaySearchActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own listener for menu items, drawer events and view clicks, so all three kinds of
 * callback come to this one instance.
 */
public class DrawerAppCompatActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener, View.OnClickListener {

    private final static String TAG = "DrawerAppCompatActivity";

    /**
     * Kept from onCreate so that the progress overlay can fade the whole drawer layout.
     */
    private DrawerLayout drawerLayout;
    /**
     * Filled on each settle, and initListeners needs it to be set before it runs.
     */
    private TextView userInitials;
    /**
     * Null until the drawer first settles. showProgressBar relies on it, and this holds because
     * the logout listener is wired in that same step.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before the lookups. The subclass layout, with toolbar,
        // drawer_layout, nav_view and coordinator_layout, must already be in place, or
        // findViewById returns null.
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle listens to drawer events so its icon follows open and close, and syncState
        // matches it to the drawer's current state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);
        // Registered as a second drawer listener after the toggle, so both receive slide and state
        // events.
        drawerLayout.addDrawerListener(this);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer, and the default back behaviour runs only when the
        // drawer is already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }



    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        View mContent = this.findViewById(R.id.coordinator_layout);
        // Moves the content by the visible width of the drawer. For example, a 300 px drawer at
        // offset 0.5 shifts it 150 px, so content and drawer slide together; the transparent scrim
        // keeps the content from being dimmed.
        float moveFactor = (drawerView.getWidth() * slideOffset);
        mContent.setTranslationX(moveFactor);
        // Keeps the drawer drawn above the shifted content, then asks for a new layout pass.
        drawerLayout.bringChildToFront(drawerView);
        drawerLayout.requestLayout();
        drawerLayout.setScrimColor(Color.TRANSPARENT);
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

        // SETTLING fires whenever the drawer animates toward open or closed, so the header and
        // listeners are refreshed on every open and close, not just once.
        if (newState == DrawerLayout.STATE_SETTLING) {
            userInitials = findViewById(R.id.my_profile_initials);
            initListeners();

            // With no saved user, the header keeps whatever text it already had.
            User user = User.getFromSharedPreferences(getApplicationContext());

            if (user != null) {
                userInitials.setText(user.getInitials());
                TextView userNameTV = findViewById(R.id.my_profile_user_name);
                userNameTV.setText(user.FirstNameLowerCaseLastNameUpperCase());

                TextView userEmailTV = findViewById(R.id.my_profile_user_email);
                userEmailTV.setText(user.getEmail());
            }

            progressBar = findViewById(R.id.progressBar);
        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Every menu item only closes the drawer, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Methode pour ajouter un listener au click
     */
    private void initListeners() {
        // Runs on each settle, so the listeners are set again each time; setOnClickListener
        // replaces the earlier listener rather than adding a second one.
        findViewById(R.id.logout).setOnClickListener(this);
        userInitials.setOnClickListener(this);
        findViewById(R.id.menu_stays).setOnClickListener(this);
        findViewById(R.id.menu_stays_image).setOnClickListener(this);
        findViewById(R.id.nav_book_a_stay).setOnClickListener(this);
        findViewById(R.id.nav_my_bookings).setOnClickListener(this);
        findViewById(R.id.nav_my_favorite_stays).setOnClickListener(this);
        findViewById(R.id.menu_ticketing).setOnClickListener(this);
        findViewById(R.id.menu_ticketing_image).setOnClickListener(this);
        findViewById(R.id.nav_ticketing).setOnClickListener(this);
        findViewById(R.id.nav_my_tickets).setOnClickListener(this);
        findViewById(R.id.nav_catering).setOnClickListener(this);
        findViewById(R.id.nav_insurances).setOnClickListener(this);
        findViewById(R.id.nav_my_cmcas).setOnClickListener(this);
        findViewById(R.id.nav_legale_notice).setOnClickListener(this);
        findViewById(R.id.nav_facebook).setOnClickListener(this);
        findViewById(R.id.nav_vimeo).setOnClickListener(this);
        findViewById(R.id.nav_twitter).setOnClickListener(this);
        findViewById(R.id.nav_web).setOnClickListener(this);
        findViewById(R.id.nav_sound_cloud).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;

        // Module entries go through the maintenance check, which opens their activity itself, and
        // submenu headers toggle in place. Only the remaining entries set intent, which is started
        // after the drawer closes.
        switch (id) {
            case R.id.my_profile_initials:
                // Null views: no loader is toggled for the profile entry.
                checkIfModuleIsInMaintenance(ModuleType.PROFIL,null,null);
                break;
            case R.id.logout:
                this.logout();
                break;
            case R.id.menu_stays:
            case R.id.menu_stays_image:
                // Both the header text and its arrow image toggle the same submenu.
                openOrCloseSubMenu(R.id.submenu_stays, R.id.menu_stays_image);
                break;
            case R.id.menu_ticketing:
            case R.id.menu_ticketing_image:
                openOrCloseSubMenu(R.id.submenu_ticketing, R.id.menu_ticketing_image);
                break;
            case R.id.nav_book_a_stay:
                // The entry and its loading indicator swap visibility while the maintenance
                // request is running.
                checkIfModuleIsInMaintenance(ModuleType.STAYS, R.id.nav_book_a_stay, R.id.nav_book_a_stay_loading_indicator);
                break;
            case R.id.nav_my_bookings:
                checkIfModuleIsInMaintenance(ModuleType.MY_STAYS, R.id.nav_my_bookings, R.id.nav_my_bookings_loading_indicator);
                break;
            case R.id.nav_my_favorite_stays:
                checkIfModuleIsInMaintenance(ModuleType.FAVORITE_STAYS, R.id.nav_my_favorite_stays, R.id.nav_my_favorite_stays_loading_indicator);
                break;
            case R.id.nav_ticketing:
                checkIfModuleIsInMaintenance(ModuleType.TICKETS, R.id.nav_ticketing, R.id.nav_ticketing_loading_indicator);
                break;
            case R.id.nav_my_tickets:
                checkIfModuleIsInMaintenance(ModuleType.MY_TICKETS, R.id.nav_my_tickets, R.id.nav_my_tickets_loading_indicator);
                break;
            case R.id.nav_catering:
                checkIfModuleIsInMaintenance(ModuleType.CATERING, R.id.nav_catering, R.id.nav_catering_loading_indicator);
                break;
            case R.id.nav_insurances:
                checkIfModuleIsInMaintenance(ModuleType.INSURANCES, R.id.nav_insurances, R.id.nav_insurances_loading_indicator);
                break;
            case R.id.nav_my_cmcas:
                intent = new Intent(this, MaCmcasActivity.class);
                break;
            case R.id.nav_legale_notice:
                intent = new Intent(this, LegalNoticeActivity.class);
                break;
            case R.id.nav_facebook:
                // Social and web entries build an ACTION_VIEW intent from a string resource, to be
                // handled by whatever app accepts that URI.
                String facebookLink = getString(R.string.menu_facebook_link);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookLink));
                break;
            case R.id.nav_vimeo:
                String vimeoLink = getString(R.string.menu_vimeo_link);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vimeoLink));
                break;
            case R.id.nav_twitter:
                String twitterLink = getString(R.string.menu_twitter_link);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterLink));
                break;
            case R.id.nav_web:
                String webLink = getString(R.string.menu_web_link);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
                break;
            case R.id.nav_sound_cloud:
                String soundCloudLink = getString(R.string.menu_sound_cloud);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(soundCloudLink));
                break;
        }

        // Stays null for profile, logout, submenu and module entries, and for any id not listed,
        // so nothing is started here for them.
        if (intent != null) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            startActivity(intent);
        }

    }


    /**
     * Toggles a collapsible section. GONE becomes VISIBLE with an up arrow; any other state,
     * VISIBLE or INVISIBLE, becomes GONE with a down arrow.
     */
    private void openOrCloseSubMenu(int subMenuLinearLayoutID, int imageViewID) {
        ImageView imageView = findViewById(imageViewID);
        LinearLayout linearLayout = findViewById(subMenuLinearLayoutID);

        if (linearLayout.getVisibility() == View.GONE) {
            linearLayout.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.arrow_up);
        } else {
            linearLayout.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.arrow_down);
        }
    }


    /**
     * methode pour déconnecter l'utilisateur
     */
    private void logout() {

        // Blocks touches and dims the screen before the request, so no other entry can be tapped
        // while it runs.
        this.showProgressBar();

        Retrofit retrofit = Api.getClient(this);
        UserApi userApi = retrofit.create(UserApi.class);
        User user = User.getFromSharedPreferences(getApplicationContext());
        // Sends the saved token and device id, which requires a user stored in shared preferences.
        Call<Void> call = userApi.disconnect(user.getToken(), user.getDeviceId());

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any HTTP status, success or error, counts as a response here, and the local
                // logout runs either way.
                Log.d(TAG, "onResponse: " + response.code());
                hideProgressBar();
                MaCcasApplication.getInstance().logoutUser(DrawerAppCompatActivity.this);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                // On a network failure the user is still logged out locally, so both callbacks end
                // in the same logout.
                Log.e(TAG, "onFailure: ", t);
                hideProgressBar();

                call.cancel();

                MaCcasApplication.getInstance().logoutUser(DrawerAppCompatActivity.this);
            }
        });
    }

    private void showProgressBar() {
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches until hideProgressBar clears
        // it, so every show must be paired with a hide on each callback path.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // To make the screen dark
        drawerLayout.setAlpha(0.5f);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // For resetting the screen back from dark
        drawerLayout.setAlpha(1f);
        progressBar.setVisibility(View.GONE);
    }



    /**
     * Resolves the entry and loader ids to views. An id missing from the current layout gives a
     * null view, which turns the loader swap into a no-op.
     */
    protected void checkIfModuleIsInMaintenance(ModuleType moduleType, int viewId, int loadingIndicatorId) {
        checkIfModuleIsInMaintenance(moduleType, findViewById(viewId), findViewById(loadingIndicatorId));
    }
    /**
     * Hides the entry and shows its spinner, then asks DeviceRegister for the maintenance state.
     * On success the result chooses between the dialog and the module activity; on error the
     * module opens as if no maintenance were set. Being protected, subclasses can call it too.
     */
    protected void checkIfModuleIsInMaintenance(final ModuleType moduleType, final View mainView, final View loaderView) {
        showLoaderViewForMainView(true, mainView, loaderView);
        DeviceRegister deviceRegister = new DeviceRegister();
        deviceRegister.getMaintenance(new RestDelegate() {




            @Override
            public void onSuccess(Object object) {
                // Casts the delegate's result to ApplicationMaintenance. A null result takes the
                // else branch and opens the module.
                redirectByModuleTypeAndApplicationMaintenance(moduleType, (ApplicationMaintenance) object, null);
                // The loader is restored after the redirect in both callbacks, so the entry is
                // visible again when the user comes back.
                showLoaderViewForMainView(false, mainView, loaderView);
            }

            @Override
            public void onError(String errorMessage) {
                redirectToIntent(moduleType);
                showLoaderViewForMainView(false, mainView, loaderView);
            }
        });
    }

    /**
     * Acts only when both views exist. For example, show=true hides the entry and shows its
     * loader, and show=false does the reverse; with the null views from the profile call it does
     * nothing.
     */
    private static void showLoaderViewForMainView(boolean show, View mainView, View loaderView) {
        if (mainView != null && loaderView != null) {
            mainView.setVisibility(show ? View.GONE : View.VISIBLE);
            loaderView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Redirige vers le module, ou affiche le message de maintenance si le module est en maintenance
     */
    private void redirectByModuleTypeAndApplicationMaintenance(ModuleType moduleType, ApplicationMaintenance applicationMaintenance , String errorMessage) {
        // Le webservice a répondu.
        if (applicationMaintenance != null) {
            // The three stay entries share the stays section, the two ticket entries share the
            // tickets section, and BOOKSTORE reads the libraries section. A missing section counts
            // as not in maintenance and opens the module.
            switch (moduleType) {
                case STAYS:
                case MY_STAYS:
                case FAVORITE_STAYS:
                    if (applicationMaintenance.getStays() != null &&
                            applicationMaintenance.getStays().isUnderMaintenance()) {
                        showAlertDialog(applicationMaintenance.getStays().getMaintenanceMessage());
                    } else {
                        redirectToIntent(moduleType);
                    }
                    break;
                case TICKETS:
                case MY_TICKETS:
                    if (applicationMaintenance.getTickets() != null
                            && applicationMaintenance.getTickets().isUnderMaintenance()) {
                        showAlertDialog(applicationMaintenance.getTickets().getMaintenanceMessage());
                    } else {
                        redirectToIntent(moduleType);
                    }
                    break;
                case INSURANCES:
                    if (applicationMaintenance.getInsurances() != null
                            && applicationMaintenance.getInsurances().isUnderMaintenance()) {
                        showAlertDialog(applicationMaintenance.getInsurances().getMaintenanceMessage());
                    } else {
                        redirectToIntent(moduleType);
                    }
                    break;
                case CATERING:
                    if (applicationMaintenance.getCatering() != null
                            && applicationMaintenance.getCatering().isUnderMaintenance()) {
                        showAlertDialog(applicationMaintenance.getCatering().getMaintenanceMessage());
                    } else {
                        redirectToIntent(moduleType);
                    }
                    break;
                case BOOKSTORE:
                    if (applicationMaintenance.getLibraries() != null
                            && applicationMaintenance.getLibraries().isUnderMaintenance()) {
                        showAlertDialog(applicationMaintenance.getLibraries().getMaintenanceMessage());
                    } else {
                        redirectToIntent(moduleType);
                    }
                    break;
                case JOURNAL:
                    if (applicationMaintenance.getJournal() != null
                            && applicationMaintenance.getJournal().isUnderMaintenance()) {
                        showAlertDialog(applicationMaintenance.getJournal().getMaintenanceMessage());
                    } else {
                        redirectToIntent(moduleType);
                    }
                    break;
                case PROFIL:
                    if (applicationMaintenance.getProfil() != null
                            && applicationMaintenance.getProfil().isUnderMaintenance()) {
                        showAlertDialog(applicationMaintenance.getProfil().getMaintenanceMessage());
                    } else {
                        redirectToIntent(moduleType);
                    }
                    break;
            }
        }
        // Si le webservice n'a pas répondu ou qu'il y a eu une erreur, on ouvre l'activité du module.
        else {
            redirectToIntent(moduleType);
        }
    }

    /**
     * Affiche une alert dialog avec un message si la rubrique est en maintenance
     * @param maintenanceMessage message à afficher, un message par défaut est utilisé s'il est vide
     */
    private void showAlertDialog(String maintenanceMessage) {
        // Null, empty or whitespace-only messages fall back to the default text.
        if (maintenanceMessage == null || maintenanceMessage.trim().isEmpty()) {
            maintenanceMessage = "Cette rubrique est en maintenance";
        }

        // Not cancelable, so back or a tap outside leaves the dialog up; only OK dismisses it, and
        // the module is not opened.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(maintenanceMessage)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void redirectToIntent(ModuleType moduleType) {
        Intent intent = null;

        // BOOKSTORE and JOURNAL share one web view activity, told apart by the WEB_VIEW_TYPE
        // extra. MY_TICKETS reuses the ticketing activity and adds a myAccount extra.
        switch (moduleType) {
            case STAYS:
                intent = new Intent(this, StaySearchActivity.class);
                break;
            case MY_STAYS:
                intent = new Intent(this, StayMyBookingListActivity.class);
                break;
            case FAVORITE_STAYS:
                intent = new Intent(this, StayFavoritesActivity.class);
                break;
            case TICKETS:
                intent = new Intent(this, TicketingActivity.class);
                break;
            case MY_TICKETS:
                intent = new Intent(this, TicketingActivity.class);
                intent.putExtra("myAccount", "https://tickets.example/mon-compte");
                break;
            case INSURANCES:
                intent = new Intent(this, InsuranceActivity.class);
                break;
            case CATERING:
                intent = new Intent(this, CateringActivity2.class);
                break;
            case BOOKSTORE:
                intent = new Intent(this, SimpleWebViewActivity.class);
                intent.putExtra(SimpleWebViewActivity.WEB_VIEW_TYPE, SimpleWebViewActivity.WebViewType.BOOKSTORE);
                break;
            case JOURNAL:
                intent = new Intent(this, SimpleWebViewActivity.class);
                intent.putExtra(SimpleWebViewActivity.WEB_VIEW_TYPE, SimpleWebViewActivity.WebViewType.JOURNAL);
                break;
            case PROFIL:
                intent = new Intent(this, MyProfileActivity.class);
                break;
        }

        if (intent != null) {
            // CLEAR_TOP closes the screens above an existing instance of the module in the task
            // rather than stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Each value needs a case in redirectToIntent, which otherwise starts nothing. It also needs
     * one in redirectByModuleTypeAndApplicationMaintenance, which otherwise does nothing once the
     * service has replied.
     */
    public enum ModuleType {
        STAYS,
        MY_STAYS,
        FAVORITE_STAYS,
        TICKETS,
        MY_TICKETS,
        BOOKSTORE,
        INSURANCES,
        JOURNAL,
        CATERING,
        PROFIL
    }
}
