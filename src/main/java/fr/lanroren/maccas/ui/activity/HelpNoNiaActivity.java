package fr.lanroren.maccas.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fr.lanroren.maccas.R;

/**
 * Activité d'aide pour avoir un NIA
 * <p>
 * Static help screen about getting a NIA; content comes from the layout only.
 */
public class HelpNoNiaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_no_nia);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.btn_back));
    }

}
