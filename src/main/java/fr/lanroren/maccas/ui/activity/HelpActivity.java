/*
 * Shows the help layout with a toolbar back icon, then wires three image views so that each tap
 * starts its own help activity.
 */
package fr.lanroren.maccas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fr.lanroren.maccas.R;

/**
 * Activité de l'aide
 * <p>
 * Help menu: each image opens a dedicated help screen.
 */
public class HelpActivity extends AppCompatActivity {

    private ImageView passwordForgotten;
    private ImageView niaForgotten;
    private ImageView youNoNia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Replaces the toolbar's home indicator with the back drawable. The layout must be set
        // first, because the toolbar and images are looked up in it.
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.btn_back));

        // initViews must run before initListeners, which calls setOnClickListener on the fields
        // initViews fills; in the reverse order those fields would still be null.
        this.initViews();
        this.initListeners();
    }

    /**
     * Initialisation des vues
     */
    private void initViews() {
        passwordForgotten = findViewById(R.id.help_password_forgotten);
        niaForgotten = findViewById(R.id.help_nia_forgotten);
        youNoNia = findViewById(R.id.help_you_no_nia);
    }

    /**
     * Initialisation des listener
     */
    private void initListeners() {
        passwordForgotten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context only names the component; this activity starts it, so no
                // task flags are needed.
                Intent helpPasswordForgotten = new Intent(getApplicationContext(),
                        HelpPasswordForgottenActivity.class);
                startActivity(helpPasswordForgotten);
            }
        });

        niaForgotten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the forgotten-NIA screen, which loads a web page in a WebView.
                Intent helpNiaForgotten = new Intent(getApplicationContext(),
                        HelpNiaForgottenActivity.class);
                startActivity(helpNiaForgotten);
            }
        });

        youNoNia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the static no-NIA screen. None of the three screens receives any extras.
                Intent helpNoNIA = new Intent(getApplicationContext(), HelpNoNiaActivity.class);
                startActivity(helpNoNIA);
            }
        });
    }

}
