/*
 * Sends HTTP calls through Volley and hands each result back to an AsyncTaskCompleteListener,
 * tagged with the caller's service code. Each constructor except the no-args one takes the address
 * from the "url" entry of the params map, removes that entry, picks a method and at once queues
 * one request. The remaining entries become form fields, or, in the JSON constructor, a separate
 * JSONObject is the body. All requests share a 60-second retry policy and one error path: 400 and
 * 401 start RefreshTokenService when a context and saved password exist, 404 calls RefreshURL, and
 * onError is then always called.
 */
package com.talladex.mshop.network;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.interfaces.AsyncTaskCompleteListener;
import com.talladex.mshop.services.CustomHurlStack;
import com.talladex.mshop.services.RefreshTokenService;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class to hit request
 *
 */
public class HttpRequester {
    /**
     * Must be non-null for every request-sending instance, since each success and error callback
     * calls it without a check.
     */
    private AsyncTaskCompleteListener asyncTaskCompleteListener;
    /**
     * The caller's own map, not a copy. The constructors remove its "url" entry, so the caller
     * sees that change, and the form-request methods hand this same map to Volley as the body.
     */
    private Map<String, String> params;
    /**
     * Used as the complete header set in the header-aware methods; null means no custom headers.
     */
    private Map<String, String> headers;
    /**
     * Echoed back on both success and error so one listener can tell which of several requests
     * answered.
     */
    int servicecode;

    private JSONObject jsonObject;
    /**
     * When null, errors are only reported: neither a token refresh nor RefreshURL is attempted.
     */
    private Context activity;


    /**
     * Form constructor. A POST sends the remaining params as form fields with no custom headers. A
     * GET goes through volley_requester(String) as a bare JSON GET, so the remaining params are
     * not sent. The listener receives a null tag on either path.
     */
    public HttpRequester(Context activity, int method, Map<String, String> params, int servicecode, String tag,
                         AsyncTaskCompleteListener responseListener) {
        this.activity = activity;
        asyncTaskCompleteListener = responseListener;
        this.params = params;
        this.servicecode = servicecode;
        // Any method value other than GET is sent as POST.
        int requestMethod = (method == Request.Method.GET) ? Request.Method.GET : Request.Method.POST;
        // Read before removal so the address is not also sent as a form field; with no "url" key
        // the request is built with a null address.
        String url = params.get("url");
        params.remove("url");
        // Logs the params after "url" is gone, so only the form fields appear.
        Log.d("Service", params.toString());
        if (requestMethod == Request.Method.POST) {
            volley_requester(requestMethod, url, params);
        } else
            volley_requester(url);

    }

    /**
     * Behaves like the constructor above but does not log the params.
     */
    public HttpRequester(Context activity, int method, Map<String, String> params, int servicecode,
                         AsyncTaskCompleteListener responseListener) {
        this.activity = activity;
        asyncTaskCompleteListener = responseListener;
        this.params = params;
        this.servicecode = servicecode;
        int requestMethod = (method == Request.Method.GET) ? Request.Method.GET : Request.Method.POST;
        String url = params.get("url");
        params.remove("url");
        if (requestMethod == Request.Method.POST) {
            volley_requester(requestMethod, url, params);
        } else
            volley_requester(url);

    }

    /**
     * JSON constructor. Unlike the others, it logs the params before removing "url", so the
     * address appears in the log. The caller's header map is attached for every method, DELETE
     * included.
     */
    public HttpRequester(Context activity, int method, Map<String, String> params, Map<String, String> headers,
                         JSONObject jsonObject, int servicecode,
                         AsyncTaskCompleteListener responseListener) {
        this.activity = activity;
        asyncTaskCompleteListener = responseListener;
        this.params = params;
        this.headers = headers;
        this.jsonObject = jsonObject;
        this.servicecode = servicecode;
        // Any value other than GET, DELETE and PATCH, including PUT, becomes POST.
        int requestMethod = (method == Request.Method.GET) ? Request.Method.GET :
                method == Request.Method.DELETE ? Request.Method.DELETE :
                        method == Request.Method.PATCH ? Request.Method.PATCH : Request.Method.POST;
        String url = params.get("url");
        Log.d("RequestData", params.toString() + (jsonObject != null ? jsonObject.toString() : ""));
        params.remove("url");
        // DELETE goes as a plain request without a body; every other method sends jsonObject as a
        // JSON body.
        if (requestMethod == Request.Method.DELETE) {
            volley_requester_delete(requestMethod, url, jsonObject, headers);
        } else
            volley_requester(requestMethod, url, jsonObject, headers);

    }

    /**
     * Sends a form request with headers; a GET without headers goes out as a plain JSON GET
     *
     * @param activity
     * @param method
     * @param params
     * @param headers
     * @param servicecode
     * @param responseListener
     */
    public HttpRequester(Context activity, int method, Map<String, String> params, Map<String, String> headers,
                         int servicecode,
                         AsyncTaskCompleteListener responseListener) {
        this.activity = activity;
        asyncTaskCompleteListener = responseListener;
        this.params = params;
        this.headers = headers;
        this.servicecode = servicecode;
        int requestMethod = (method == Request.Method.GET) ? Request.Method.GET : Request.Method.POST;
        String url = params.get("url");
        params.remove("url");
        // A GET with a non-null header map takes the form path and goes out as a StringRequest GET
        // carrying those headers; only a GET with null headers reaches the JSON GET. The two paths
        // also differ in what counts as success: the form path passes the raw body text, whatever
        // it is, while the JSON GET succeeds only on a JSON object body and otherwise reports a
        // ParseError through onError.
        if (requestMethod == Request.Method.POST || headers != null) {
            volley_requester(requestMethod, url, params, headers, null);
        } else
            volley_requester(url);

    }

    /**
     * Tagged form constructor: only a POST carries the headers and the tag. A GET drops both and
     * goes out through volley_requester(String), so the listener then receives a null tag.
     */
    public HttpRequester(Context activity, int method, Map<String, String> params, Map<String, String> headers,
                         int servicecode, String tag,
                         AsyncTaskCompleteListener responseListener) {
        this.activity = activity;
        asyncTaskCompleteListener = responseListener;
        this.params = params;
        this.headers = headers;
        this.servicecode = servicecode;
        int requestMethod = (method == Request.Method.GET) ? Request.Method.GET : Request.Method.POST;
        String url = params.get("url");
        params.remove("url");
        Log.d("Service", params.toString());
        if (requestMethod == Request.Method.POST) {
            volley_requester(requestMethod, url, params, headers, tag);
        } else
            volley_requester(url);

    }

    /**
     * Leaves every field unset, so on such an instance only RefreshToken is usable; the request
     * methods call the listener, which is null here.
     */
    public HttpRequester() {

    }

    /**
     * Form request without custom headers. getParams returns the caller's map, so Volley
     * URL-encodes it as the body. The raw response text goes to the listener with a null tag.
     */
    public void volley_requester(final int method, String url, Map<String, String> params) {
        final Map<String, String> requestbody = params;

        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.logMessage("responseData", servicecode + response);
                asyncTaskCompleteListener.onTaskCompleted(response, servicecode, null);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                // Both 400 and 401 start a token refresh, but only when a context exists and a
                // saved current password is valid, so failures for a logged-out user are just
                // reported. The refresh runs on its own; this request is not retried after it.
                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (activity != null && CommonUtils.isValidString(PreferenceHelper.getInstance().getUserCurrentPassword()))
                        RefreshToken(activity, networkResponse.statusCode);
                }
                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (activity != null && CommonUtils.isValidString(PreferenceHelper.getInstance().getUserCurrentPassword()))
                        RefreshToken(activity, networkResponse.statusCode);
                }
                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    if (activity != null)
                        RefreshURL(activity);
                }
                // These branches only log; every error still reaches onError below.
                if (error instanceof AuthFailureError) {

                    CommonUtils.logMessage("", "AuthFailureError " + error.getMessage());

                } else if (error instanceof ParseError) {

                    CommonUtils.logMessage("", "ParseError " + error.getMessage());

                }
                // Always reached, whether or not a refresh started, so the caller must handle the
                // failure itself.
                asyncTaskCompleteListener.onError(servicecode, null, error);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                CommonUtils.logMessage("requestData", requestbody.toString());
                return requestbody;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Each attempt waits up to 60000 ms. Volley's defaults allow one retry with a backoff
        // multiplier of 1, so the retry's timeout grows to 60000 + 60000 × 1 = 120000 ms, and a
        // request can take about three minutes before onError fires.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide queue from AppController; the call returns at once and a listener
        // fires later.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Header-aware form request, and the only path that hands the caller's tag back to the
     * listener on both success and error.
     */
    public void volley_requester(final int method, String url, final Map<String, String> params, final Map<String, String> headers, String tag) {
        final Map<String, String> requestbody = params;
        // Logs the service code, the body fields and the address together, so one log line
        // identifies the call.
        CommonUtils.logMessage("RequestData", servicecode + " " + requestbody.toString() + " " + url);

        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                asyncTaskCompleteListener.onTaskCompleted(response, servicecode, tag);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (activity != null && CommonUtils.isValidString(PreferenceHelper.getInstance().getUserCurrentPassword()))
                        RefreshToken(activity, networkResponse.statusCode);
                }
                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (activity != null && CommonUtils.isValidString(PreferenceHelper.getInstance().getUserCurrentPassword()))
                        RefreshToken(activity, networkResponse.statusCode);
                }

                if (error instanceof AuthFailureError) {

                    CommonUtils.logMessage("", "AuthFailureError " + error.getLocalizedMessage());

                } else if (error instanceof ParseError) {

                    CommonUtils.logMessage("", "ParseError " + error.getMessage());

                }
                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    if (activity != null)
                        RefreshURL(activity);
                }
                asyncTaskCompleteListener.onError(servicecode, tag, error);

            }

        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The rebuilt response keeps the same status, data, notModified flag and timing,
                // so the superclass parse sees unchanged content and only the header map differs.
                if (response.headers == null) {
                    // cheap hack to avoid NPE in HttpHeaderParser
                    response = new NetworkResponse(response.statusCode, response.data,
                            Collections.<String, String>emptyMap(), response.notModified, response.networkTimeMs);
                }
                return super.parseNetworkResponse(response);
            }


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The same map the constructor received, minus "url"; Volley encodes it as the
                // form body.
                return requestbody;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The caller's header map is returned as given, so it must hold every header,
                // including any auth token. Null headers are replaced by an empty map.
                return headers != null ? headers : new HashMap<>();
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Plain GET: a null body makes JsonObjectRequest use GET, and no custom headers are sent. The
     * response must parse as a JSON object; an array, an empty body or other text fails as a
     * ParseError and goes to onError. On success the object is turned back into a string for the
     * listener, so spacing may differ from what the server sent.
     */
    public void volley_requester(String url) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        asyncTaskCompleteListener.onTaskCompleted(response.toString(), servicecode, null);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (activity != null && CommonUtils.isValidString(PreferenceHelper.getInstance().getUserCurrentPassword()))
                        RefreshToken(activity, networkResponse.statusCode);
                }

                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (activity != null && CommonUtils.isValidString(PreferenceHelper.getInstance().getUserCurrentPassword()))
                        RefreshToken(activity, networkResponse.statusCode);
                }
                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    if (activity != null)
                        RefreshURL(activity);
                }
                asyncTaskCompleteListener.onError(servicecode, null, error);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Sends bodyData as a JSON body with the caller's headers; a null bodyData sends no body. As
     * with the plain GET, success needs a JSON object response, so an empty body, as with a 204,
     * arrives as a ParseError.
     */
    public void volley_requester(final int method, String url, JSONObject bodyData, final Map<String, String> headers) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(method, url, bodyData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        asyncTaskCompleteListener.onTaskCompleted(response.toString(), servicecode, null);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (activity != null && CommonUtils.isValidString(PreferenceHelper.getInstance().getUserCurrentPassword()))
                        RefreshToken(activity, networkResponse.statusCode);
                }

                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (activity != null && CommonUtils.isValidString(PreferenceHelper.getInstance().getUserCurrentPassword()))
                        RefreshToken(activity, networkResponse.statusCode);
                }
                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    if (activity != null)
                        RefreshURL(activity);
                }
                asyncTaskCompleteListener.onError(servicecode, null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers != null ? headers : new HashMap<>();
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }
    /**
     * DELETE as a StringRequest: headers are attached but no body is built, and any response text,
     * even an empty one, counts as success.
     */
    public void volley_requester_delete(final int method, String url, JSONObject bodyData, final Map<String, String> headers) {

        // Uses the app-wide shared queue; CustomHurlStack is its stack only if no queue exists yet.
        CustomHurlStack stack = new CustomHurlStack();

        RequestQueue queue = AppController.getInstance().getRequestQueue(stack);

        StringRequest stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        asyncTaskCompleteListener.onTaskCompleted(response, servicecode, null);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (activity != null && CommonUtils.isValidString(PreferenceHelper.getInstance().getUserCurrentPassword()))
                        RefreshToken(activity, networkResponse.statusCode);
                }

                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (activity != null && CommonUtils.isValidString(PreferenceHelper.getInstance().getUserCurrentPassword()))
                        RefreshToken(activity, networkResponse.statusCode);
                }
                if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    if (activity != null)
                        RefreshURL(activity);
                }
                asyncTaskCompleteListener.onError(servicecode, null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers != null ? headers : new HashMap<>();
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    private void RefreshURL(Context context) {
    }

    /**
     * Acts only on 401 or 400 and ignores every other status. It does nothing when the application
     * context is missing or the service is already running, so failures that arrive while a
     * refresh runs don't start it again.
     */
    public void RefreshToken(Context context, int status) {
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_BAD_REQUEST) {
            if (AppController.getContext() != null && !isServiceRunning(AppController.getContext())) {
                // From Android 8.0 (API 26), a background app must use startForegroundService. Any
                // exception from that call is swallowed, so a refused start leaves no trace here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        AppController.getContext().startForegroundService(new Intent(AppController.getContext(),
                                RefreshTokenService.class));
                    } catch (Exception ignore) {
                    }
                } else {
                    // Before API 26, the caller's context starts the service instead of the
                    // application context.
                    context.startService(new Intent(context, RefreshTokenService.class));
                }
            }
        }
    }

    /**
     * Scans the running services by class name and returns true at the first match;
     * Integer.MAX_VALUE asks for as many entries as the system will give. A null ActivityManager
     * counts as not running, so the service is then started.
     */
    private boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (RefreshTokenService.class.getName().equals(service.service.getClassName())) {
                    CommonUtils.logMessage("Service already", "running");
                    return true;
                }
            }
        }
        return false;
    }
}
