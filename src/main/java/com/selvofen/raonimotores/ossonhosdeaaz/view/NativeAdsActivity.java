/*
 * Shows the native ads screen: onCreate only inflates the activity_native_ads layout and keeps no
 * state of its own.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvofen.raonimotores.ossonhosdeaaz.R;

public final class NativeAdsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_native_ads);
    }
}
