package co.com.dordavel.aflsnew.onsite_981.entity;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class GeoRoute implements IJSONDeserializer {

	/**
	 * Final and returned live by getPoints, so callers see later appends and clears.
	 */
	private final List<LatLng> points = new ArrayList<>();

	private JSONObject routeData;
	private List<Segment> segments = new ArrayList<>();

	private long workOrderID;	

	private String copyright;
	private String name;
	private String warning;
	private int length;



	public void addPoints(List<LatLng> points) {
		this.points.addAll(points);
	}

	public void addSegment(Segment segment) {
		segments.add(segment);
	}


	@Override
	public void convertFrom(JSONObject object) {
		try {

			// Stored before parsing so buildRouteFromData can replay it even if parsing below
			// fails partway.
			routeData = object;

			JSONArray jRoutes = object.getJSONArray("routes");

			// only the first route is used
			for (int i = 0; i < 1; i++) {

				JSONObject routeObject = jRoutes.getJSONObject(i);
				JSONArray jLegs = routeObject.getJSONArray("legs");

				// Running sum of step distances across all legs of the route; it is not reset per
				// leg.
				int segmentDistance = 0;

				for (int j = 0; j < jLegs.length(); j++) {

					// One Segment per leg is changed on every step and passed through copy()
					// before being added, so the list gets one entry per step.
					Segment segment = new Segment();
					JSONObject jLegObject = jLegs.getJSONObject(j);

					JSONArray jStepsArray = jLegObject.getJSONArray("steps");
					int cont = jStepsArray.length();

					String startAddress = jLegObject.getString("start_address");
					String endAddress = jLegObject.getString("end_address");

					// Overwritten on each leg, so with several legs the name ends as the last
					// leg's start and end addresses.
					setName("" + startAddress + " to " + endAddress + "");
					setCopyright(routeObject.getString("copyrights"));
					// Leg 0 restarts the total and later legs add to it, so legs of 1200 and 800
					// give a length of 2000.
					setLength((j == 0 ? 0 : length) + jLegObject.getJSONObject("distance").getInt("value"));

					// In org.json, isNull is also true for an index past the end, so an empty
					// warnings array leaves any earlier warning untouched.
					if(!routeObject.getJSONArray("warnings").isNull(0)) {
                        setWarning(routeObject.getJSONArray("warnings").getString(0));
                    }

					for (int k = 0; k < cont; k++) {
						JSONObject stepObject = jStepsArray.getJSONObject(k);
						JSONObject startLocationObject = stepObject.getJSONObject("start_location");
						LatLng latLng = new LatLng(startLocationObject.getDouble("lat"), startLocationObject.getDouble("lng"));
						segment.setPoint(latLng);
						int distance = stepObject.getJSONObject("distance").getInt("value");
						segment.setLength(distance);

						segmentDistance += distance;
						// Integer division truncates: steps of 900 and 1600 accumulate to 2500,
						// which is stored as 2.
						segment.setDistance(segmentDistance / 1000); // distance accumulated
						// The pattern strips markup tags and leaves only the instruction text.
						segment.setInstruction(stepObject.getString("html_instructions").replaceAll("<(.*?)*>", ""));

						JSONObject geometryObject = stepObject.getJSONObject("polyline");
						String coordinates = geometryObject.getString("points");

						// and construct decoded coordinates
						List<LatLng> polyCoordinates = decodePolyLine(coordinates);
						addPoints(polyCoordinates);

						addSegment(segment.copy());
					}
				}

			}
		} catch (JSONException e){
			// Parsing stops at the first missing key or wrong type, and points and segments added
			// before that stay in the lists.
			e.printStackTrace();
		}

        Log.e("LOG", "clase route");
	}

    /**
     * Decodes the encoded polyline format. Each character minus 63 gives a 5-bit chunk, chunks are
     * assembled low-first and continue while bit 0x20 is set, and the low bit of the result marks
     * a negative delta. Latitude and longitude deltas alternate, accumulate from zero and are
     * scaled by 1e5. A string that ends mid-value makes charAt throw
     * StringIndexOutOfBoundsException, which the JSONException handler in convertFrom does not
     * catch.
     */
    private List<LatLng> decodePolyLine(final String poly) {
		int len = poly.length();
		int index = 0;
		List<LatLng> decoded = new ArrayList<>();
		int lat = 0;
		int lng = 0;

		while (index < len) {
			int b;
			int shift = 0;
			int result = 0;
			do {
				b = poly.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Zig-zag step: a result of 4 gives +2, and a result of 3 gives ~1, which is -2.
			int dlat = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = poly.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
			lng += dlng;

			// For example, an accumulated lat of 3850000 becomes 38.5 degrees.
			decoded.add(new LatLng(lat / 100000d, lng / 100000d));
		}

		return decoded;
	}

	/**
	 * convertFrom only appends, so both lists are cleared first to avoid duplicates. Nothing
	 * happens until routeData has been set.
	 */
	public void buildRouteFromData() {
		if (routeData != null) {
            points.clear();
            segments.clear();
            convertFrom(routeData);
        }
	}


	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public long getWorkOrderID() {
		return workOrderID;
	}
	
	public void setWorkOrderID(long workOrderID) {
		this.workOrderID = workOrderID;
	}
	
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<LatLng> getPoints() {
		return points;
	}

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public JSONObject getRouteData() {
        return routeData;
    }

    /**
     * A string that fails to parse leaves the previous routeData in place.
     */
    public void setRouteData(String routeData) {
        try {
            this.routeData = new JSONObject(routeData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public String toString() {
		return "GRoute [name=" + name + ", points=" + points + ", segments="
				+ segments + ", copyright=" + copyright + ", warning="
				+ warning + ", length=" + length + "]";
	}

}
