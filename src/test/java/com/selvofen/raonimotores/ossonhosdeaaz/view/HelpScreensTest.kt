/*
 * Robolectric tests for the help screens. HelpActivity's links start the other help activities,
 * and HelpAnotations toggles an explanation panel. HelpAdvertises shows a rewarded ad whose
 * callbacks each raise a toast, opens NativeAdsActivity, and is checked across two taps on its
 * interstitial.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.l
import com.selvofen.raonimotores.ossonhosdeaaz.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelpScreensTest {
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next activity that
     * was started.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity

    @Test
    fun helpTextsOpenTheAdvertisesAndAnotationsHelp() {
        val help = open(HelpActivity::class.java)
        help.tap(R.id.helpAdvertisesText)
        assertEquals(HelpAdvertises::class.java.name, help.started().component!!.className)
        help.tap(R.id.helpAnotationsText)
        assertEquals(HelpAnotations::class.java.name, help.started().component!!.className)
    }

    @Test
    fun sendToInterpretTogglesTheExplanationAndCloseHidesIt() {
        val help = open(HelpAnotations::class.java)
        val explanation = help.findViewById<View>(R.id.sendToInterpretLayout)
        // The panel starts hidden, the text toggles it, and the close text hides it whether it is
        // open or already hidden.
        assertEquals(View.GONE, explanation.visibility)
        help.tap(R.id.sendToInterpretText)
        assertEquals(View.VISIBLE, explanation.visibility)
        help.tap(R.id.sendToInterpretText)
        assertEquals(View.GONE, explanation.visibility)
        help.tap(R.id.closeSendToInterpretText)
        assertEquals(View.GONE, explanation.visibility)
        help.tap(R.id.sendToInterpretText)
        help.tap(R.id.closeSendToInterpretText)
        assertEquals(View.GONE, explanation.visibility)
    }

    @Test
    fun rewardedAdShowsWithItsCallbacksAndReloadsAndNativeAdsOpen() {
        val ads = open(HelpAdvertises::class.java)
        // Opening the screen loads the rewarded ad, and the load callback raises a toast.
        assertEquals("onRewardedAdLoaded", ShadowToast.getTextOfLatestToast())
        for (shown in 1..2) {
            val before = ShadowToast.shownToastCount()
            ads.tap(R.id.rewardedAdText)
            // Each show raises four toasts: opened, earned reward, closed, and then loaded again.
            // Looping twice shows that the reload makes a second show possible.
            assertEquals(4, ShadowToast.shownToastCount() - before)
            for (callback in listOf("onRewardedAdOpened", "onUserEarnedReward", "onRewardedAdClosed")) {
                assertTrue(callback, ShadowToast.showedToast(callback))
            }
            assertEquals("onRewardedAdLoaded", ShadowToast.getTextOfLatestToast())
        }

        ads.tap(R.id.nativeAdsText)
        val intent: Intent = ads.started()
        assertEquals(NativeAdsActivity::class.java.name, intent.component!!.className)
        val native = Robolectric.buildActivity(NativeAdsActivity::class.java, intent).setup().get()
        // The first child of android.R.id.content is the root of the inflated layout, here a bare
        // TextView.
        val screen = native.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals(native.getString(R.string.native_ads_text), screen.text.toString())
    }

    @Test
    fun interstitialShowsOnceAndASecondTapFindsNoAdAndDoesNothing() {
        val ads = open(HelpAdvertises::class.java)
        // The field is private, so it is read by reflection.
        val interstitial = HelpAdvertises::class.java.getDeclaredField("interstitialAd")
                .apply { isAccessible = true }.get(ads) as l
        assertTrue(interstitial.b())
        // The toast count taken here must be unchanged after both taps.
        val toasts = ShadowToast.shownToastCount()
        ads.tap(R.id.interstitialAdText)
        assertFalse(interstitial.b())
        ads.tap(R.id.interstitialAdText)
        assertFalse(interstitial.b())
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertFalse(ads.isFinishing)
    }
}
