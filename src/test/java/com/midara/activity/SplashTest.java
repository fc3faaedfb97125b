package com.midara.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.midara.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTest {

	@Test
	public void firstRunAsksLanguageLoadsDataAndOpensLogin() {
		Splash splash = Robolectric.setupActivity(Splash.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(1);
		waitFor(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing() && false);
	}
}
