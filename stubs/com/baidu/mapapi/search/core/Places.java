// Part of the stand-in for the Baidu search and location SDKs (not an SDK class): the places file
// stubs/places.csv (UTF-8, columns name,address,city,district,lat,lng), read once by that path from the
// working directory, the look-ups the searches make on it, and delivery of results on the main looper.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Places {
	private static List<Place> all;

	public static final class Place {
		public final String name, address, city, district;
		public final LatLng location;

		Place(String[] f) {
			name = f[0];
			address = f[1];
			city = f[2];
			district = f[3];
			location = new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
		}
	}

	public static synchronized List<Place> all() {
		if (all == null) {
			all = new ArrayList<Place>();
			try {
				List<String> lines = Files.readAllLines(Paths.get("stubs/places.csv"), StandardCharsets.UTF_8);
				for (String line : lines.subList(1, lines.size())) {
					if (line.trim().length() > 0) {
						all.add(new Place(line.split(",")));
					}
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return all;
	}

	/** Places whose name contains the keyword (none for an empty keyword), in the city if one is given. */
	public static List<Place> find(String keyword, String city) {
		List<Place> found = new ArrayList<Place>();
		for (Place p : all()) {
			if (keyword != null && keyword.length() > 0 && p.name.contains(keyword)
					&& (city == null || p.city.contains(city))) {
				found.add(p);
			}
		}
		return found;
	}

	public static Place nearest(LatLng point) {
		Place best = null;
		for (Place p : all()) {
			if (best == null || distance(p.location, point) < distance(best.location, point)) {
				best = p;
			}
		}
		return best;
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	public static void deliver(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
