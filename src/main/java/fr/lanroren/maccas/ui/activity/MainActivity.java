package fr.lanroren.maccas.ui.activity;

import android.os.Bundle;
import android.view.View;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.ui.fragment.NavigationFragment;
import fr.lanroren.maccas.util.FireBaseUtils;

/**
 * Home screen after login: the side drawer, the bottom bar, and the two modules the drawer does not
 * list, the news and the bookstore, each opened through the maintenance check.
 */
public class MainActivity extends DrawerAppCompatActivity {

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, which looks up the toolbar and drawer views.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        // The bottom bar is added once the activity is created; after a recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_navigation, new NavigationFragment())
                    .commit();
        }

        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so coming back from another screen counts as a new view.
        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_ACCEUIL);
    }

    /**
     * Both buttons go through the maintenance check instead of opening their module directly. Each
     * passes its own view id and the id of its own loading indicator.
     */
    private void initListeners() {
        findViewById(R.id.main_infos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIfModuleIsInMaintenance(ModuleType.JOURNAL, R.id.main_infos, R.id.main_infos_loading_indicator);
            }
        });
        findViewById(R.id.main_bookstore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIfModuleIsInMaintenance(ModuleType.BOOKSTORE, R.id.main_bookstore, R.id.main_bookstore_loading_indicator);
            }
        });
    }
}
