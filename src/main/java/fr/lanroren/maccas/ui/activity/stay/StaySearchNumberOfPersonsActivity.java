/*
 * Edits a party size of adults, children and babies with three number pickers. It starts from the
 * counts passed in and sends them back on save. onCreate finds the pickers, sets their minimums
 * and starting values, then wires the close and save buttons; only save sets a result.
 */
package fr.lanroren.maccas.ui.activity.stay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsavan.horizontalnumberpicker.HorizontalNumberPicker;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.util.FireBaseUtils;

/**
 * Number of persons picker. It takes the int[] extra "numberOfPersons" = {adults, children, babies}
 * (2 adults when absent) and returns RESULT_OK with the same extra; closing returns no result.
 */
public class StaySearchNumberOfPersonsActivity extends AppCompatActivity {

    private static final String TAG = "StaySearchNumberOfPerso";

    private HorizontalNumberPicker adultsPicker;
    private HorizontalNumberPicker childrenPicker;
    private HorizontalNumberPicker babiesPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_search_number_of_persons);

        initViews();
        initValues();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_RECHERCHE_SEJOUR_PERSONNES);
    }

    private void initViews() {
        adultsPicker = findViewById(R.id.stay_search_number_of_persons_adults);
        childrenPicker = findViewById(R.id.stay_search_number_of_persons_children);
        babiesPicker = findViewById(R.id.stay_search_number_of_persons_babies);
    }

    private void initValues() {
        // At least one adult: StaysFilter only counts the persons when adults are not 0.
        adultsPicker.setMinValue(1);
        childrenPicker.setMinValue(0);
        babiesPicker.setMinValue(0);

        // The array is read by index: 0 for adults, 1 for children, 2 for babies.
        int[] numberOfPersons = getIntent().getIntArrayExtra("numberOfPersons");
        // Each count falls back on its own, so a short array still works: {3} gives 3 adults, 0
        // children and 0 babies, and no extra at all gives 2, 0 and 0.
        adultsPicker.setValue(numberOfPersons != null && numberOfPersons.length >= 1 ? numberOfPersons[0] : 2);
        childrenPicker.setValue(numberOfPersons != null && numberOfPersons.length >= 2 ? numberOfPersons[1] : 0);
        babiesPicker.setValue(numberOfPersons != null && numberOfPersons.length >= 3 ? numberOfPersons[2] : 0);
    }

    private void initListeners() {
        findViewById(R.id.stay_search_number_of_persons_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the result as cancelled, with no data.
                finish();
            }
        });
        findViewById(R.id.stay_search_number_of_persons_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result array uses the same index order as the incoming extra, so the caller
                // can pass it back in unchanged the next time.
                intent.putExtra("numberOfPersons", new int[]{adultsPicker.getValue(), childrenPicker.getValue(), babiesPicker.getValue()});
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
