/*
 * Shows the stays saved as favourites in a two-column grid, read once when the screen is created.
 * onCreate sets the toolbar title, then initViews must run before initValues, because initValues
 * gives its adapter to the grid built in initViews. When no favourites come back, a long toast
 * warns the user instead. The toast is kept in a field so releaseObjects can cancel it when the
 * user leaves or the activity is destroyed.
 */
package fr.lanroren.maccas.ui.activity.stay;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.ui.adapter.StayFavoritesAdapter;
import fr.lanroren.maccas.util.FireBaseUtils;
import fr.lanroren.maccas.util.StayUtil;

import java.util.List;

public class StayFavoritesActivity extends AppCompatActivity {
    private static final String TAG = "StayFavoritesActivity";
    private RecyclerView gridView;
    private List<Stay> stays;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_favorites);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView appBarTitle = findViewById(R.id.app_bar_title_activity);
        appBarTitle.setText(getString(R.string.title_activity_stay_favorites));
        initViews();
        initValues();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // firebase
        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_MES_FAVORIS);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // release objects
        releaseObjects();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // release objects
        releaseObjects();
    }

    private void initViews() {
        gridView = findViewById(R.id.recyclerView);
        // Two columns per row, built with the application context.
        gridView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
    }

    private void initValues() {
        // Stays
        stays = StayUtil.getFromSharedPreferencesFavorites(getApplicationContext());

        // Null and an empty list are handled the same way: the grid gets no adapter and only the
        // warning toast appears.
        if (stays == null || stays.size() <= 0) {
            // Show message
            toast = Toast.makeText(getApplicationContext(), getString(R.string.warning_no_favorites), Toast.LENGTH_LONG);
            toast.show();
        } else {
            // Stays
            gridView.setAdapter(new StayFavoritesAdapter(stays));
        }
    }

    private void releaseObjects() {
        // toast is assigned only on the empty path, so it stays null when favourites exist.
        // releaseObjects can run from both onBackPressed and onDestroy.
        if (toast != null) {
            toast.cancel();
        }
    }
}
