/*
 * Help screen for the ad types. onCreate builds the l object through createInterstitialAd, makes
 * requests on it and on a b_2 object, and wires three text views to showInterstitialAd,
 * showRewardedAd and NativeAdsActivity. The interstitialAd and rewardedAd fields carry state from
 * setup to the taps. Each show method calls its display method only when the object's boolean
 * check returns true.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selvofen.raonimotores.ossonhosdeaaz.R;
import com.google.android.gms.ads.c0.b_2;
import com.google.android.gms.ads.c0.c_2;
import com.google.android.gms.ads.c0.d_2;
import com.google.android.gms.ads.e;
import com.google.android.gms.ads.l;

import java.util.HashMap;

public final class HelpAdvertises extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_help_advertises);
        // This must run before loadInterstitialAd, which silently skips the request while this
        // field is null.
        this.interstitialAd = this.createInterstitialAd();
        this.loadInterstitialAd();
        this.loadRewardedAd();
        this.getCachedView(R.id.interstitialAdText).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                showInterstitialAd();
            }
        });
        this.getCachedView(R.id.rewardedAdText).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                showRewardedAd();
            }
        });
        this.getCachedView(R.id.nativeAdsText).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The intent is created on each tap here, unlike HelpActivity, which reuses its
                // intents.
                Intent nativeAdsActivityIntent = new Intent(HelpAdvertises.this, NativeAdsActivity.class);
                startActivity(nativeAdsActivityIntent);
            }
        });
    }

    private final void loadInterstitialAd() {
        e.a adRequestBuilder = new e.a();
        adRequestBuilder.i("android_studio:ad_template");
        e adRequest = adRequestBuilder.d();
        // The field is copied to a local so that the null check and the call use the same
        // reference.
        l interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.c(adRequest);
        }

    }

    private final void loadRewardedAd() {
        b_2 currentAd = this.rewardedAd;
        // A new b_2 replaces the field only when none exists or a() returns false. When a()
        // returns true, the current object is kept and no request is made.
        if ((currentAd == null || !currentAd.a())) {
            this.rewardedAd = new b_2(this, this.getString(R.string.rewarded_video_ad_unit_id));
            // Both callbacks only show toasts and ignore the integer code, so a failed request is
            // not retried here.
            this.rewardedAd.b(new e.a().d(), new d_2() {
                @Override
                public void a(int code) {
                    Toast.makeText(HelpAdvertises.this, "onRewardedAdFailedToLoad", Toast.LENGTH_LONG).show();
                }

                @Override
                public void c() {
                    Toast.makeText(HelpAdvertises.this, "onRewardedAdLoaded", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private final l createInterstitialAd() {
        l ad = new l(this);
        ad.f(this.getString(R.string.interstitial_ad_unit_id));
        ad.d(new HelpAdvertisesAdListener());
        return ad;
    }

    private final void showInterstitialAd() {
        l currentAd = this.interstitialAd;
        if (currentAd != null && currentAd.b()) {
            currentAd.i();
        }

    }

    private final void showRewardedAd() {
        b_2 currentAd = this.rewardedAd;

        // rewardedAd is assigned in onCreate before this listener is attached, so it is non-null
        // when a tap arrives.
        if (currentAd.a()) {
            currentAd.c(this, new c_2() {
                @Override
                public void a() {
                    Toast.makeText(HelpAdvertises.this, "onRewardedAdClosed", Toast.LENGTH_LONG).show();
                    // Calling loadRewardedAd from this callback is the only path that can replace
                    // rewardedAd after onCreate.
                    loadRewardedAd();
                }

                @Override
                public void b(int code) {
                    Toast.makeText(HelpAdvertises.this, "onRewardedAdFailedToShow", Toast.LENGTH_LONG).show();
                }

                @Override
                public void d() {
                    Toast.makeText(HelpAdvertises.this, "onRewardedAdOpened", Toast.LENGTH_LONG).show();
                }

                @Override
                public void e(com.google.android.gms.ads.c0.a rewardItem) {
                    Toast.makeText(HelpAdvertises.this, "onUserEarnedReward", Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * This is the same lazy view cache as in HelpActivity: findViewById runs once per id while the
     * result is non-null.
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

    private l interstitialAd;
    private b_2 rewardedAd;
    private HashMap<Integer, View> viewCache;
}
