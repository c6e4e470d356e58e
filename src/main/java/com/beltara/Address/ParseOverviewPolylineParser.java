package com.beltara.Address;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A class to parse an encoded polyline into latitude and longitude points
 */
public class ParseOverviewPolylineParser {

	/**
	 * Receives an encoded polyline and returns a list of lists containing latitude and longitude
	 */
	public List<List<HashMap<String,String>>> parse(String data) {

		// Holds at most one path. A null or truncated string throws inside decodePoly, so the list
		// comes back empty.
		List<List<HashMap<String, String>>> routes = new ArrayList<>() ;
		List<HashMap<String, String>> path = null;


		try {
			path = new ArrayList<>();

			// Traversing through all the points of a route
			List listData = decodePoly(data);
				for (int j = 0; j <listData.size(); j++) {
					HashMap<String, String> hm = new HashMap<>();
					hm.put("lat", Double.toString(((LatLng)listData.get(j)).latitude) );
					hm.put("lng", Double.toString(((LatLng)listData.get(j)).longitude) );
					path.add(hm);
				}

				routes.add(path);

		} catch (Exception ignored){
		}

		return routes;
	}


	/**
	 * Method to decode polyline points
	 * */
	private List decodePoly(String encoded) {

		List<LatLng> poly = new ArrayList<>();
		int index=0, len=encoded.length();
		int lat=0, lng=0;

		while (index < len) {
			int b, shift=0, result=0;
			do {
				// Example: 'A' is 65-63=2, below 0x20, so the value ends there; 2 is even, so the
				// delta is 1, or 0.00001 degrees.
				b = encoded.charAt(index++)-63;
				result |= (b & 0x1f)<<shift;
				shift += 5;
			} while (b >= 0x20);
			// An odd value means a negative delta: '@' gives 1, and ~0 = -1.
			int dlat = ((result & 1)!=0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++)-63;
				result |= (b & 0x1f)<<shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1)!=0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			LatLng p = new LatLng( (((double) lat / 1E5)),(((double) lng / 1E5) ));
			poly.add(p);
		}

		return poly;
	}
}
