package OLQ;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue; every call to the account servers goes through it.
 */
public class MyVolleySingleton {
	private static MyVolleySingleton m_instance;
	private final RequestQueue m_requestQueue;

	private MyVolleySingleton(Context context) {
		// The application context keeps the queue from holding on to an activity.
		m_requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized MyVolleySingleton getInstance(Context context) {
		if (m_instance == null)
			m_instance = new MyVolleySingleton(context);
		return m_instance;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		m_requestQueue.add(req);
	}
}
