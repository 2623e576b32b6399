// Stands in for the app's API server: the address and nest endpoints (home address with its 30-day change window,
// community stats near a place (tag holders within 1 km, as CommunityApi counts them), the nests in a map box, one
// nest, joining a nest, the unread counts of the nest home).
package api;

import api.ApiServer.ApiError;
import api.ApiServer.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class MapApi {
	static final int ADDRESS_DAYS = 30;
	static final long DAY = 24L * 60 * 60 * 1000;
	static final String[] CORNERS = { "a", "b", "c", "d", "e", "f" };

	public static void register(ApiServer s) {
		final Store store = ApiServer.store;
		s.on("v11/UpdateUserAddress", r -> {
			JSONObject u = r.requireUser();
			String detail = r.param("addressDetail");
			double[] p = lngLat(r.param("locationId"));
			if (detail == null || detail.isEmpty() || p == null)
				throw new ApiError(1, "传入参数有空值");
			int days = daysLeft(u);
			if (days > 0)
				throw new ApiError(2, "还有" + days + "天可更换地址");
			u.put("address", detail);
			u.put("locationId", r.param("locationId"));
			u.put("lng", p[0]);
			u.put("lat", p[1]);
			u.put("addressTime", System.currentTimeMillis());
			JSONObject out = new JSONObject();
			out.put("result", true);
			return out;
		});
		s.on("v11/NestInfo", r -> {
			if (lngLat(r.param("locationId")) == null)
				throw new ApiError(1, "传入参数有空值");
			JSONObject place = new JSONObject();
			place.put("locationId", r.param("locationId"));
			Set<String> servicers = new HashSet<String>(), tags = new HashSet<String>();
			for (JSONObject ut : store.table("userTags"))
				if (ut.getIntValue("tagStatus") == 1 && CommunityApi.near(place, store.find("users", "meeUserId", ut.get("meeUserId")))) {
					servicers.add(ut.getString("meeUserId"));
					tags.add(ut.getString("tagId"));
				}
			JSONObject info = new JSONObject();
			info.put("servicerNum", servicers.size());
			info.put("tagNum", tags.size());
			int days = r.user() == null ? 0 : daysLeft(r.user());
			info.put("days", days);
			info.put("change", days <= 0);
			JSONObject out = new JSONObject();
			out.put("NestInfo", info);
			return out;
		});
		s.on("QueryNest", r -> {
			double lng1 = num(r, "longitudeLeft"), lng2 = num(r, "longitudeRight");
			double lat1 = num(r, "latitudeTop"), lat2 = num(r, "latitudeBottom");
			JSONArray nests = new JSONArray();
			for (JSONObject n : store.table("nests")) {
				boolean in = false;
				for (double[] p : points(n, true))
					in |= p[0] >= Math.min(lat1, lat2) && p[0] <= Math.max(lat1, lat2)
							&& p[1] >= Math.min(lng1, lng2) && p[1] <= Math.max(lng1, lng2);
				if (in)
					nests.add(n);
			}
			JSONObject out = new JSONObject();
			out.put("nests", nests);
			return out;
		});
		s.on("QuerySingleNest", r -> {
			String nestNum = r.param("nestNum"), nestId = r.param("nestId");
			JSONObject n = nestNum != null && !nestNum.trim().isEmpty() ? store.find("nests", "nestNum", nestNum.trim())
					: nestId != null && !nestId.isEmpty() ? store.find("nests", "nestId", nestId) : null;
			if (n == null)
				throw new ApiError(1, "未搜索到该巢");
			JSONObject u = r.user();
			double lat = num(r, "Latitude"), lng = num(r, "Longitude");
			JSONObject out = new JSONObject();
			out.put("nest", n);
			out.put("joinedNest", u != null && !n.getString("nestId").equals(u.getString("nestId"))
					&& contains(points(n, false), lat, lng));
			return out;
		});
		s.on("JoinNest", r -> {
			JSONObject u = r.requireUser();
			JSONObject n = store.find("nests", "nestId", r.param("nestId"));
			if (n == null)
				throw new ApiError(1, "该巢不存在");
			if (n.getString("nestId").equals(u.getString("nestId")))
				throw new ApiError(2, "已入驻该巢");
			u.put("nestId", n.getString("nestId"));
			return null;
		});
		s.on("NestRemind", r -> {
			JSONObject me = r.requireUser(), out = CommunityApi.remind(me);
			int topics = 0;
			for (JSONObject t : store.table("topics"))
				if (t.getJSONObject("publishUser") != null && t.getIntValue("isRead") == 0
						&& String.valueOf(me.get("meeUserId")).equals(t.getJSONObject("publishUser").getString("userId")))
					topics++;
			out.getJSONObject("remind").put("topicUnreadCount", topics);
			return out;
		});
	}

	/** Days left before the user may change the home address again (0 = may change now, or never set). */
	public static int daysLeft(JSONObject user) {
		Long set = user.getLong("addressTime");
		if (set == null)
			return 0;
		return (int) Math.max(0, ADDRESS_DAYS - (System.currentTimeMillis() - set) / DAY);
	}

	/** "lng,lat" as {lng, lat}, or null. */
	static double[] lngLat(String locationId) {
		try {
			String[] parts = locationId.split(",");
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	static double num(Req r, String name) throws ApiError {
		try {
			return Double.parseDouble(r.param(name).trim());
		} catch (RuntimeException e) {
			throw new ApiError(1, "传入参数有空值");
		}
	}

	/** The nest's corners a..f (and its centre first when withCentre) as {lat, lng}. */
	static double[][] points(JSONObject n, boolean withCentre) {
		int k = withCentre ? 1 : 0;
		double[][] pts = new double[CORNERS.length + k][];
		if (withCentre)
			pts[0] = new double[] { n.getDoubleValue("centerLatitude"), n.getDoubleValue("centerLongitude") };
		for (int i = 0; i < CORNERS.length; i++)
			pts[i + k] = new double[] { n.getDoubleValue(CORNERS[i] + "Latitude"), n.getDoubleValue(CORNERS[i] + "Longitude") };
		return pts;
	}

	/** Point in polygon by ray casting. */
	static boolean contains(double[][] poly, double lat, double lng) {
		boolean in = false;
		for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
			if ((poly[i][0] > lat) != (poly[j][0] > lat)
					&& lng < (poly[j][1] - poly[i][1]) * (lat - poly[i][0]) / (poly[j][0] - poly[i][0]) + poly[i][1])
				in = !in;
		}
		return in;
	}
}
