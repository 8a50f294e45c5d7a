// Stand-in for the Facebook SDK's callback manager: it hands a screen's result to the callback registered for its
// request code. An "error" extra reaches onError, RESULT_OK onSuccess with what the reader makes of the data, and
// any other result onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
	private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public interface ResultReader<RESULT> {
		RESULT read(Intent data);
	}

	private interface Handler {
		void handle(int resultCode, Intent data);
	}

	public <RESULT> void register(int requestCode, final FacebookCallback<RESULT> callback, final ResultReader<RESULT> reader) {
		handlers.put(requestCode, new Handler() {
			public void handle(int resultCode, Intent data) {
				if (data != null && data.hasExtra("error")) {
					callback.onError(new FacebookException(data.getStringExtra("error")));
				} else if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(reader.read(data));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Handler handler = handlers.get(requestCode);
		if (handler != null) handler.handle(resultCode, data);
		return handler != null;
	}
}
