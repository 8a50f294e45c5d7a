// Stand-in for the Facebook SDK's Graph requests and service. The service answers from GRAPH, a JSON object per
// path that its caller fills, later, on the main thread; a "limit" parameter caps the "data" array, and a path
// with nothing in GRAPH answers with no JSON, as a failed request does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public static final Map<String, JSONObject> GRAPH = new HashMap<String, JSONObject>();

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final String graphPath;
	private final Bundle parameters;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, "/me/friends", null, HttpMethod.GET, new Callback() {
			public void onCompleted(GraphResponse response) {
				JSONObject json = response.getJSONObject();
				callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
			}
		});
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(new GraphResponse(answer()));
			}
		});
	}

	private JSONObject answer() {
		JSONObject json = GRAPH.get(graphPath);
		if (json == null || !parameters.containsKey("limit")) return json;
		try {
			json = new JSONObject(json.toString());
			JSONArray data = json.optJSONArray("data");
			while (data != null && data.length() > Integer.parseInt(parameters.getString("limit"))) {
				data.remove(data.length() - 1);
			}
			return json;
		} catch (JSONException e) {
			return null;
		}
	}
}
