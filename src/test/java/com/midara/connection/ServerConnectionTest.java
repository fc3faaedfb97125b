package com.midara.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.midara.AppTest;
import com.midara.helper.WebParams;
import com.midara.models.ActivityBase;
import com.midara.models.ActivityRatingComment;
import com.midara.models.UserProfile;
import com.midara.models.UserTrip;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own calls against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest extends AppTest {

	private UserProfile user(String email, String password) {
		UserProfile user = new UserProfile();
		user.email = email;
		user.password = password;
		return user;
	}

	@Test
	public void registerThenLogIn() throws Exception {
		assertNotNull(ServerConnection.registerUser(app(), user("ana@example.com", "pw")));
		assertTrue(ServerConnection.getTrips(app(), user("ana@example.com", "pw")).isEmpty());
		try {
			ServerConnection.getTrips(app(), user("ana@example.com", "bad"));
			fail();
		} catch (ServerConnection.ExceptionServerConnection e) {
			assertEquals(WebParams.ERROR_CODES.USER_AND_PSWD_NOT_EXIST.ordinal(), e.getErrorCode());
		}
		try {
			ServerConnection.registerUser(app(), user("ana@example.com", "x"));
			fail();
		} catch (ServerConnection.ExceptionServerConnection e) {
			assertEquals(WebParams.ERROR_CODES.USER_ALREADY_EXISTS.ordinal(), e.getErrorCode());
		}
	}

	@Test
	public void savedTripsComeBackWithTheirNewIds() throws Exception {
		UserProfile ana = user("ana@example.com", "pw");
		ServerConnection.registerUser(app(), ana);
		UserTrip first = new UserTrip(), second = new UserTrip();
		first.idUserTrip = 1;
		first.name = "Priorat";
		second.idUserTrip = 2;
		second.name = "Coast";
		List<Integer> ids = ServerConnection.saveUserTrips(app(), ana, Arrays.asList(first, second));
		assertEquals(2, ids.size());
		first.idUserTrip = ids.get(0);
		first.name = "Priorat and Montsant";
		assertEquals(ids.subList(0, 1), ServerConnection.saveUserTrips(app(), ana, Collections.singletonList(first)));

		List<UserTrip> trips = ServerConnection.getTrips(app(), ana);
		assertEquals(2, trips.size());
		assertEquals(ids.get(0), trips.get(0).idUserTrip);
		assertEquals("Priorat and Montsant", trips.get(0).name);
		assertEquals(ids.get(1), trips.get(1).idUserTrip);
	}

	@Test
	public void recommendationsOfOneMenuNearestFirst() throws Exception {
		List<Integer> nearFalset = ServerConnection.getRecommendations(app(), user("a@b.c", ""), 1, "41.146", "0.821",
				WebParams.EnoRecommendationMenuEnum.enotourism);
		assertEquals(11, nearFalset.size());
		assertEquals(Arrays.asList(111, 101), nearFalset.subList(0, 2));
		assertEquals(Arrays.asList(113, 112), ServerConnection.getRecommendations(app(), user("a@b.c", ""), 1, "41.118", "1.245",
				WebParams.EnoRecommendationMenuEnum.restaurants));
	}

	@Test
	public void aSavedCommentIsListed() throws Exception {
		ActivityBase act = new ActivityBase(101);
		ServerConnection.registerUser(app(), user("ana@example.com", "pw"));
		assertEquals(0, ServerConnection.saveActRatingComment(app(), user("ana@example.com", "pw"), act, "Great wines", 4));
		List<ActivityRatingComment> comments = ServerConnection.getActivityComments(app(), user("bob@example.com", "pw"), 101);
		assertEquals(1, comments.size());
		assertEquals("Great wines", comments.get(0).comment);
		assertEquals(4, comments.get(0).rating);
		assertEquals("ana@example.com", comments.get(0).email);
		assertTrue(ServerConnection.getActivityComments(app(), user("bob@example.com", "pw"), 102).isEmpty());
	}

	@Test
	public void tracksComeInOrder() throws Exception {
		ActivityBase[] acts = { new ActivityBase(101), new ActivityBase(116) };
		ServerConnection.getActivityTrack(app(), user("a@b.c", ""), acts);
		assertEquals("", acts[0].getTrack());
		assertEquals(31, acts[1].getTrackPoints().size());
		assertEquals(41380900, acts[1].getTrackPoints().get(0).getLatitudeE6(), 1);
	}

	@Test
	public void aStalledReplyTimesOut() throws Exception {
		List<NameValuePair> comments = Arrays.<NameValuePair>asList(new BasicNameValuePair("METHOD_NAME", "GET_ACTIVITY_COMMENTS"),
				new BasicNameValuePair("ACTIVITY_ID", "101"));
		FutureTask<String> call = new FutureTask<String>(() -> ServerConnection.getStringFromServlet(app(), comments));
		// The stand-in holds its reply while the test holds it
		synchronized (server) {
			new Thread(call).start();
			try {
				call.get(ServerConnection.DATA_WAITING_TIMEOUT_MILLISEC + 15000, TimeUnit.MILLISECONDS);
				fail();
			} catch (ExecutionException e) {
				assertTrue(e.getCause() instanceof SocketTimeoutException);
			}
		}
	}

	@Test
	public void aReplyCutShortFails() {
		InputStream cut = new SequenceInputStream(new ByteArrayInputStream("[{\"idUserTrip\": 5001".getBytes()), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("Connection reset");
			}
		});
		try {
			ServerConnection.convertStreamToString(cut);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void typesAndElementsAndNothingNewForAnUpToDateClient() {
		Map<String, String> types = APIConnection.getClientTypes(app());
		assertTrue(types.get("response").startsWith("[{\"id\":1"));
		Map<String, String> elements = APIConnection.getClientElements(app(), 0);
		assertTrue(elements.get("response").contains("Celler Mas Martinet"));
		assertEquals("1760000000000", elements.get("last_file_time"));
		assertEquals("", APIConnection.getClientElements(app(), 1760000000000L).get("response"));
		server.stop();
		assertEquals(null, APIConnection.getClientTypes(app()));
	}
}
