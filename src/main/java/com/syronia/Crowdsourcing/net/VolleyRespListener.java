/*
 * Joins Volley's success and error listeners and adds an accessor for an Object tag.
 */
package com.syronia.Crowdsourcing.net;

import com.android.volley.Response;

public interface VolleyRespListener<T> extends Response.Listener<T>, Response.ErrorListener {
	Object getTag();
}
