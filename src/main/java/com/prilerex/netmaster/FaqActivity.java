/*
 * Shows the FAQ screen. onCreate inflates the layout, makes its toolbar the action bar with an up
 * arrow, and sets a font from the app's assets on the answer text. Choosing the up arrow finishes
 * the activity.
 */
package com.prilerex.netmaster;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Screen that shows the questions and answers from the string resources and closes on the
 * toolbar up arrow.
 */
public class FaqActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/avenir_next_medium.ttf");
        Toolbar tb = findViewById(R.id.toolbarFaq);
        setSupportActionBar(tb);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so this
        // call has to follow the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvFaq = findViewById(R.id.tvFaq);
        tvFaq.setTypeface(typeface);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home. Every item, home included, still goes on to
        // the superclass handler.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
