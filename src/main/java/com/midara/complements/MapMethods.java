package com.midara.complements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.midara.activity.TripBase;
import com.midara.helper.WebParams;
import com.midara.models.PlannerActivity;
import com.midara.models.PlannerUserTrip;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map overlays, the legend of the layers and the driving directions of a planned day.
 */
public class MapMethods {

	public static final GeoPoint centerRegion = new GeoPoint(41050000, 950000);
	private static final float MAX_METRES_TO_REGION = 100000;

	/** By layer id. */
	private static final int[] LEGEND_ICONS = { R.drawable.pin_generic, R.drawable.pin_cellars, R.drawable.pin_cellars,
			R.drawable.pin_eno_shops, R.drawable.pin_restaurants, R.drawable.pin_accommodation, R.drawable.pin_culture,
			R.drawable.pin_beaches, R.drawable.pin_traditional_celebrations, R.drawable.pin_generic };
	private static final int[] LEGEND_COLORS = { R.color.legend_purple, R.color.legend_purple, R.color.legend_purple,
			R.color.legend_pink, R.color.legend_orange, R.color.legend_blue, R.color.legend_red, R.color.legend_light_blue,
			R.color.legend_green, R.color.legend_purple };

	/**
	 * The activities of one layer; tapping one shows its bubble.
	 */
	public static class ActivitiesOverlay extends PointOverlay {
		private final TripBase tripBase;

		public ActivitiesOverlay(Drawable defaultMarker, TripBase tripBase) {
			super(defaultMarker, tripBase);
			this.tripBase = tripBase;
		}

		public void clearOverlays() {
			overlays.clear();
			populate();
		}

		@Override
		protected boolean onTap(int index) {
			OverlayItem item = overlays.get(index);
			tripBase.addBubble(item.getPoint(), item.getTitle(), item.getSnippet(), R.layout.item_map_bubble);
			return true;
		}
	}

	public static class AccommodationActivitiesOverlay extends ActivitiesOverlay {
		public AccommodationActivitiesOverlay(Drawable defaultMarker, TripBase tripBase) {
			super(defaultMarker, tripBase);
		}
	}

	public static List<Drawable> getLegendIcons(Context context) {
		List<Drawable> res = new ArrayList<Drawable>();
		for (int id : LEGEND_ICONS)
			res.add(context.getResources().getDrawable(id));
		return res;
	}

	public static List<Integer> getLegendColor() {
		List<Integer> res = new ArrayList<Integer>();
		for (int id : LEGEND_COLORS)
			res.add(id);
		return res;
	}

	public static boolean isClosedToOurRegion(Location location) {
		float[] distance = new float[1];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), centerRegion.getLatitudeE6() / 1E6,
				centerRegion.getLongitudeE6() / 1E6, distance);
		return distance[0] <= MAX_METRES_TO_REGION;
	}

	public static ActivitiesOverlay getPlannedActivityIcon(TripBase tripBase) {
		return new ActivitiesOverlay(tripBase.getResources().getDrawable(R.drawable.pin_suitacase), tripBase);
	}

	private static String coordinates(GeoPoint point) {
		return point.getLatitudeE6() / 1E6 + "," + point.getLongitudeE6() / 1E6;
	}

	/**
	 * The directions of the day's activities in their order, from and to the given points or,
	 * without them, from the first activity to the last; null when the day has none.
	 */
	public static String getUrlDirections(GeoPoint from, GeoPoint to, PlannerUserTrip put, String language, boolean sort) {
		if (put.planActs == null || put.planActs.isEmpty())
			return null;
		List<PlannerActivity> acts = put.getCurrentPlannerActivities();
		StringBuilder waypoints = new StringBuilder(sort ? "optimize:true" : "");
		for (PlannerActivity pa : acts) {
			if (waypoints.length() > 0)
				waypoints.append("%7C");
			waypoints.append(coordinates(new GeoPoint(pa.lat, pa.lng)));
		}
		PlannerActivity first = acts.get(0);
		PlannerActivity last = acts.get(acts.size() - 1);
		return WebParams.URL_DIRECTIONS + "?origin=" + coordinates(from != null ? from : new GeoPoint(first.lat, first.lng))
				+ "&destination=" + coordinates(to != null ? to : new GeoPoint(last.lat, last.lng)) + "&waypoints=" + waypoints
				+ "&language=" + language + "&sensor=false";
	}

	private static GeoPoint toGeoPoint(JSONObject location) throws JSONException {
		return new GeoPoint((int) (location.getDouble("lat") * 1E6), (int) (location.getDouble("lng") * 1E6));
	}

	/**
	 * Reads the day's directions: its distance and driving time, the activities in the waypoint
	 * order when the day was optimized, and the route through the legs' steps on the map when one
	 * is given.
	 */
	public static void populateDirections(PlannerUserTrip put, MapView mapView, Context context) {
		if (put.getDirectionsResponseJSON() == null)
			return;
		try {
			JSONArray routes = new JSONObject(put.getDirectionsResponseJSON()).getJSONArray("routes");
			if (routes.length() == 0)
				return;
			JSONObject route = routes.getJSONObject(0);
			JSONArray legs = route.getJSONArray("legs");
			int distance = 0, duration = 0;
			List<GeoPoint> points = new ArrayList<GeoPoint>();
			for (int i = 0; i < legs.length(); i++) {
				JSONObject leg = legs.getJSONObject(i);
				distance += leg.getJSONObject("distance").getInt("value");
				duration += leg.getJSONObject("duration").getInt("value");
				JSONArray steps = leg.getJSONArray("steps");
				for (int j = 0; j < steps.length(); j++)
					points.add(toGeoPoint(steps.getJSONObject(j).getJSONObject("start_location")));
				if (i == legs.length() - 1)
					points.add(toGeoPoint(leg.getJSONObject("end_location")));
			}
			put.setDistanceMetres(distance);
			put.setDurationSeconds(duration);

			if (put.isOptimized() && route.has("waypoint_order")) {
				JSONArray order = route.getJSONArray("waypoint_order");
				List<PlannerActivity> acts = put.getCurrentPlannerActivities();
				if (order.length() == acts.size()) {
					put.planActs.clear();
					for (int i = 0; i < order.length(); i++) {
						PlannerActivity pa = acts.get(order.getInt(i));
						pa.order = i + 1;
						put.planActs.add(pa);
					}
				}
			}

			if (mapView != null)
				mapView.getOverlays().add(new RouteOverlay(points, context.getResources().getColor(R.color.color_client)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
