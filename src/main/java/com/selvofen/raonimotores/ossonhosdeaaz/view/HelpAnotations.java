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
                // 8 is View.GONE and 0 is View.VISIBLE. A tap shows a hidden layout and hides any
                // other state, INVISIBLE included.
                if (layout.getVisibility() == 8) {
                    targetLayout = (LinearLayout) HelpAnotations.this.getCachedView(R.id.sendToInterpretLayout);
                    targetLayout.setVisibility(0);
                } else {
                    targetLayout = (LinearLayout) HelpAnotations.this.getCachedView(R.id.sendToInterpretLayout);
                    targetLayout.setVisibility(8);
                }

            }
        }));
        ((TextView) this.getCachedView(R.id.closeSendToInterpretText)).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // Always hides the layout, whatever its current state.
                LinearLayout layout = (LinearLayout) HelpAnotations.this.getCachedView(R.id.sendToInterpretLayout);
                layout.setVisibility(8);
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
