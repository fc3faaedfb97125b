package com.midara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.midara.AppTest;
import com.midara.connection.ServerConnection;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.WebParams;
import com.midara.models.ActivityBase;
import com.midara.models.ActivityDetails;
import com.midara.models.ActivityRatingComment;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityInfoTest extends AppTest {

	private int idTrip;

	@Before
	public void data() throws Exception {
		loadData();
		logIn("ana@example.com");
		idTrip = TripExplorerTest.storeTrip(null, WebParams.PositionType.GPS);
	}

	private ActivityInfo open(int id, String from) {
		return Robolectric.buildActivity(ActivityInfo.class, new Intent(app(), ActivityInfo.class).putExtra("ID_ACTIVITY", id)
				.putExtra("FROM_ACTIVITY_CLASS", from)).setup().get();
	}

	/** The texts of the info rows, and of the views in them. */
	private static List<String> texts(View view, List<String> res) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			res.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), res);
		return res;
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void theDetailsGalleryAndCommentsOfAnActivity() throws Exception {
		ServerConnection.saveActRatingComment(app(), app().getContextMethods().loadUserProfile(), new ActivityBase(101), "Great wines", 5);
		ActivityInfo info = open(101, "TripExplorer");
		View rows = info.findViewById(R.id.layoutInfoDetails);
		assertEquals(java.util.Arrays.asList("Description", "Family winery of the Priorat with guided tastings.", "Timetable",
				"Every day from 10:00 to 18:00", "Location", "Carretera de Porrera km 1, 43730, Falset", "Email",
				"info@masmartinet.example", "Phone", "555010001", "555010002", "Web", "http://www.masmartinet.example/"),
				texts(rows, new ArrayList<String>()));

		withText(rows, "555010002").performClick();
		assertEquals("tel:555010002", shadowOf(info).getNextStartedActivity().getDataString());
		withText(rows, "info@masmartinet.example").performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(info).getNextStartedActivity().getAction());
		withText(rows, "http://www.masmartinet.example/").performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(info).getNextStartedActivity().getAction());
		LinearLayout icons = (LinearLayout) ((ViewGroup) ((ViewGroup) rows).getChildAt(((ViewGroup) rows).getChildCount() - 1)).getChildAt(0);
		((LinearLayout) icons.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("Parking", ShadowToast.getTextOfLatestToast());

		Gallery gallery = (Gallery) info.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		ViewGroup image = (ViewGroup) ((ViewGroup) gallery.getAdapter().getView(1, null, gallery)).getChildAt(0);
		assertEquals("\u00a9DO Priorat", ((TextView) image.getChildAt(1)).getText().toString());
		ImageView photo = (ImageView) image.getChildAt(0);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 120);

		waitFor(() -> ((ViewGroup) info.findViewById(R.id.layoutCommentsDetails)).getChildCount() == 2);
		assertEquals("Great wines", ((TextView) info.findViewById(R.id.txtComment)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.txtCommentsDetailsEmpty).getVisibility());
	}

	@Test
	public void companiesWarningsAndNoData() {
		ActivityInfo cooperative = open(103, null);
		View company = withText(cooperative.findViewById(R.id.layoutInfoDetails), "Celler Mas Martinet");
		company.performClick();
		assertEquals(101, shadowOf(cooperative).getNextStartedActivity().getIntExtra("ID_ACTIVITY", -1));

		List<String> imprecise = texts(open(104, null).findViewById(R.id.layoutInfoDetails), new ArrayList<String>());
		assertTrue(imprecise.contains(app().getString(R.string.position_may_not_be_accurate_check_it_through_contact_info)));
		List<String> event = texts(open(119, null).findViewById(R.id.layoutInfoDetails), new ArrayList<String>());
		assertTrue(event.contains("10/09/2027 - 12/09/2027"));
		assertTrue(event.contains(app().getString(R.string.entity_not_responsible_for_activity_changes)));

		ActivityInfo nothing = open(106, null);
		assertEquals(app().getString(R.string.THERE_IS_NO_MORE_DATA), ((TextView) nothing.findViewById(R.id.txtInfoDetailsEmpty)).getText().toString());
		assertEquals(View.GONE, nothing.findViewById(R.id.ly_images).getVisibility());
		waitFor(() -> app().getString(R.string.THERE_IS_NO_COMMENTS).equals(((TextView) nothing.findViewById(R.id.txtCommentsDetailsEmpty)).getText().toString()));
	}

	@Test
	public void aVisitedActivityIsRatedAndAFutureOneIsNot() throws Exception {
		planOnDay(idTrip, 1, 101);
		planOnDay(idTrip, 2, 102);
		ActivityInfo later = open(102, null);
		later.setRateDialog(null);
		assertEquals(app().getString(R.string.YOU_HAVE_TO_VISIT_THE_ACTIVITY_TO_COMMENT_IT), ShadowToast.getTextOfLatestToast());

		String password = confidentPrefs().getString("PSWD", null);
		confidentPrefs().edit().putString("PSWD", "wrong").commit();
		rate(open(101, null), "Not mine");
		waitFor(() -> app().getString(R.string.COMMENTS_NOT_SENT_TRY_IT_LATER).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast(app().getString(R.string.INVALID_USER_OR_PASSWORD)));

		confidentPrefs().edit().putString("PSWD", password).commit();
		rate(open(101, null), "Worth it");
		waitFor(() -> app().getString(R.string.COMMENTS_SENT).equals(ShadowToast.getTextOfLatestToast()));
		List<ActivityRatingComment> comments = ServerConnection.getActivityComments(app(), app().getContextMethods().loadUserProfile(), 101);
		assertEquals(1, comments.size());
		assertEquals("Worth it", comments.get(0).comment);
		assertEquals(4, comments.get(0).rating);
	}

	private static void rate(ActivityInfo info, String comment) {
		info.setRateDialog(null);
		Dialog rating = ShadowDialog.getLatestDialog();
		((RatingBar) rating.findViewById(R.id.rating)).setRating(4);
		((EditText) rating.findViewById(R.id.editTxtComments)).setText(comment);
		rating.findViewById(R.id.btnSaveRateComments).performClick();
	}

	@Test
	public void anActivityIsAddedToADayOnce() {
		ActivityInfo info = open(105, null);
		assertEquals(View.VISIBLE, info.findViewById(R.id.btnAddTravelPlan).getVisibility());
		info.findViewById(R.id.btnAddTravelPlan).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(prefs().getBoolean("TRIP_CHANGED", false));
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		assertEquals(105, (int) db.fetchPlannerActivity(idTrip, 2, false).get(0).idAct);
		db.close();
		assertEquals(View.GONE, open(105, null).findViewById(R.id.btnAddTravelPlan).getVisibility());
		prefs().edit().remove("ID_TRIP").commit();
		ActivityInfo withoutTrip = open(104, null);
		assertEquals(View.GONE, withoutTrip.findViewById(R.id.btnAddTravelPlan).getVisibility());
		withoutTrip.setRateDialog(null);
		assertEquals(app().getString(R.string.YOU_HAVE_TO_VISIT_THE_ACTIVITY_TO_COMMENT_IT), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aWebAddressWithoutSchemeOpensAsAPageAndCaptionsKeepTheirSizeOnADenseScreen() {
		for (ActivityDetails act : app().getActivityDetails())
			if (act.idAct == 101)
				act.web = java.util.Arrays.asList("www.masmartinet.example");
		ActivityInfo info = open(101, null);
		withText(info.findViewById(R.id.layoutInfoDetails), "www.masmartinet.example").performClick();
		assertEquals("http://www.masmartinet.example", shadowOf(info).getNextStartedActivity().getDataString());

		Gallery gallery = (Gallery) info.findViewById(R.id.gallery);
		TextView caption = (TextView) withText(gallery.getAdapter().getView(1, null, gallery), "\u00a9DO Priorat");
		// 6sp, at 2 pixels a point
		assertEquals(12, caption.getTextSize(), 0.01);
	}

	@Test
	public void theMapShowsTheActivityAndAMissingActivityClosesTheScreen() {
		ActivityInfo fromExplorer = open(101, "TripExplorer");
		fromExplorer.showActivityOnMap(null);
		assertEquals(Activity.RESULT_OK, shadowOf(fromExplorer).getResultCode());
		assertEquals(101, shadowOf(fromExplorer).getResultIntent().getIntExtra("ID_ACTIVITY", -1));
		assertTrue(fromExplorer.isFinishing());

		ActivityInfo fromPlanner = open(101, "TripPlanner");
		fromPlanner.showActivityOnMap(null);
		Intent explorer = shadowOf(fromPlanner).getNextStartedActivity();
		assertEquals(TripExplorer.class.getName(), explorer.getComponent().getClassName());
		assertEquals(101, explorer.getIntExtra("ID_ACTIVITY", -1));

		assertTrue(Robolectric.buildActivity(ActivityInfo.class).create().get().isFinishing());
	}
}
