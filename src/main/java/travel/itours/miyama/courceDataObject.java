package travel.itours.miyama;

import java.util.HashMap;

import org.json.JSONObject;

/** The downloaded courses by course id: arrays route, optional, toilet and spot. */
public class courceDataObject {
	public static HashMap<String, JSONObject> shopData = new HashMap<String, JSONObject>();
}
