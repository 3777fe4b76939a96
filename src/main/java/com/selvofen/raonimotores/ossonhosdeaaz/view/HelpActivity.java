/*
 * Help menu screen: after inflating activity_help, it wires two text views so that a tap opens the
 * HelpAdvertises or HelpAnotations screen. Views are found through getCachedView, which keeps each
 * findViewById result in a map owned by this activity.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.selvofen.raonimotores.ossonhosdeaaz.R;

import java.util.HashMap;

public final class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_help);
        // Both intents are built once in onCreate, and every later tap on the matching view reuses
        // the same one.
        Intent helpAdvertisesActivityIntent = new Intent(this, HelpAdvertises.class);
        Intent helpAnotationsActivityIntent = new Intent(this, HelpAnotations.class);
        this.getCachedView(R.id.helpAdvertisesText).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                startActivity(helpAdvertisesActivityIntent);
            }
        });
        this.getCachedView(R.id.helpAnotationsText).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                startActivity(helpAnotationsActivityIntent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The map is created on first use. A null lookup result is cached too, but it is looked up
     * again on the next call.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }

        View view = viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    private HashMap<Integer, View> viewCache;
}
