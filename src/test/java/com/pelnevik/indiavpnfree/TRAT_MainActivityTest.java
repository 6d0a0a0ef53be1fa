/*
 * Checks the main screen's outward actions. Rate and share make intents for other apps, which
 * TRAT_Screens collects in outside instead of starting. Privacy opens TRAT_Privacy with a page
 * from the assets, and back leads to the main screen.
 */
package com.pelnevik.indiavpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TRAT_MainActivityTest {

    TRAT_Screens screens = new TRAT_Screens();

    @Before
    public void openMain() {
        screens.start(new Intent(RuntimeEnvironment.getApplication(), TRAT_MainActivity.class));
    }

    @Test
    public void rateOpensMarketLinkOfThePackage() {
        screens.tap(R.id.img_rate_app);
        Intent intent = screens.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The market link is built from the package name.
        assertEquals("market://details?id=com.pelnevik.indiavpnfree", intent.getDataString());
    }

    @Test
    public void shareOffersAppLinkThroughChooser() {
        screens.tap(R.id.img_share_app);
        Intent chooser = screens.outside.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=com.pelnevik.indiavpnfree"));
    }

    @Test
    public void privacyLoadsPageFromAssetsAndBackReturnsToMain() throws Exception {
        screens.tap(R.id.img_privacy);
        assertTrue(screens.front() instanceof TRAT_Privacy);
        WebView webView = screens.front().findViewById(R.id.webview);
        // Robolectric's WebView shadow records the URL instead of loading it.
        assertEquals("file:///android_asset/policy/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset throws IOException if the page is not packaged.
        screens.front().getAssets().open("policy/privacy_policy.html").close();

        screens.front().onBackPressed();
        // settle starts the TRAT_MainActivity that the privacy screen asked for.
        screens.settle();
        assertTrue(screens.front() instanceof TRAT_MainActivity);
    }
}
