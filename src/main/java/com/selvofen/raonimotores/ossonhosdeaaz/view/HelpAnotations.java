package com.selvofen.raonimotores.ossonhosdeaaz.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvofen.raonimotores.ossonhosdeaaz.R;

import java.util.HashMap;

public final class HelpAnotations extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_help_anotations);
        ((TextView) this.getCachedView(R.id.sendToInterpretText)).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                LinearLayout layout = (LinearLayout) HelpAnotations.this.getCachedView(R.id.sendToInterpretLayout);
                LinearLayout targetLayout;
                // A tap shows a hidden layout and hides any other state, INVISIBLE included.
                if (layout.getVisibility() == View.GONE) {
                    targetLayout = (LinearLayout) HelpAnotations.this.getCachedView(R.id.sendToInterpretLayout);
                    targetLayout.setVisibility(View.VISIBLE);
                } else {
                    targetLayout = (LinearLayout) HelpAnotations.this.getCachedView(R.id.sendToInterpretLayout);
                    targetLayout.setVisibility(View.GONE);
                }

            }
        }));
        ((TextView) this.getCachedView(R.id.closeSendToInterpretText)).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // Always hides the layout, whatever its current state.
                LinearLayout layout = (LinearLayout) HelpAnotations.this.getCachedView(R.id.sendToInterpretLayout);
                layout.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Views are cached by id after the first lookup. A null lookup counts as a miss and is
     * retried.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    private HashMap viewCache;
}
