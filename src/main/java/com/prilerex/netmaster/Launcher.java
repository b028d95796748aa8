/*
 * Gate shown at launch. If the "isTermAccepted" preference is already true, it goes straight to
 * MainActivity and finishes without showing its views. Otherwise it shows the terms screen, where
 * the checkbox switches the accept button on and off. Pressing accept opens MainActivity and
 * stores the flag, so later launches skip the screen.
 */
package com.prilerex.netmaster;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class Launcher extends AppCompatActivity {
    CheckBox cb;
    Button btn;
    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Defaults to false, so a first run always shows the terms screen.
        if (MSharefPrefHelper.getBoolean(this, "isTermAccepted", false)) {
            startActivity(new Intent(Launcher.this, MainActivity.class));
            // finish removes this activity from the back stack, so Back from MainActivity does not
            // return here.
            finish();
        } else {
            // Assigning views and typeface
            Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/avenir_next_medium.ttf");

            tv = findViewById(R.id.tvDataUsage);
            cb = findViewById(R.id.cb);
            btn = findViewById(R.id.btnAccept);

            tv.setTypeface(mTypeface);


            // The button's enabled state follows the checkbox each time it changes.
            cb.setOnCheckedChangeListener((compoundButton, b) -> {
                        if (compoundButton.isChecked()) {
                            btn.setEnabled(true);
                        } else {
                            btn.setEnabled(false);
                        }
            });

            btn.setOnClickListener(view -> {
                Intent intent = new Intent(Launcher.this, MainActivity.class);
                startActivity(intent);
                // The flag is written before finish, so relaunching after accepting goes straight
                // through.
                MSharefPrefHelper.putBoolean(Launcher.this, "isTermAccepted", true);
                finish();
            });
        }
    }
}
