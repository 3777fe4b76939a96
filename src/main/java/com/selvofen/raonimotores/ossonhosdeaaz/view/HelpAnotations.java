/*
 * Help screen for annotations: one text view toggles sendToInterpretLayout between VISIBLE and
 * GONE, and a close text view always hides it. Both handlers reach the layout through
 * getCachedView, so they act on the same View instance.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.view;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.selvofen.raonimotores.ossonhosdeaaz.R;

import java.util.HashMap;

public final class HelpAnotations extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_help_anotations);
        this.getCachedView(R.id.sendToInterpretText).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // The layout is fetched on each tap through the cache, so only the first tap calls
                // findViewById.
                View layout = HelpAnotations.this.getCachedView(R.id.sendToInterpretLayout);
                // A tap shows a hidden layout and hides any other state, INVISIBLE included.
                if (layout.getVisibility() == View.GONE) {
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }

            }
        }));
        this.getCachedView(R.id.closeSendToInterpretText).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // GONE is set without checking the current state, so the next tap on
                // sendToInterpretText shows the layout again.
                HelpAnotations.this.getCachedView(R.id.sendToInterpretLayout).setVisibility(View.GONE);
            }
        }));
    }

    /**
     * The map is created lazily; a cached null is looked up again on each later call.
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
