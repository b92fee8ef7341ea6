package travel.itours.miyama;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The answer of one download (rootObject), and the shops of the last genre search: their ids in
 * the server's order (shopList) and each shop by id (shopData).
 */
public class shopDataObject {
	public JSONObject rootObject;
	public static List<String> shopList = new ArrayList<String>();
	public static HashMap<String, JSONObject> shopData = new HashMap<String, JSONObject>();
}
