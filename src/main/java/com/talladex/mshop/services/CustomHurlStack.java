package com.talladex.mshop.services;

import com.android.volley.toolbox.HurlStack;

/**
 * The HttpURLConnection stack that HttpRequester hands for a DELETE request; the shared queue
 * uses it only if no queue exists yet.
 */
public class CustomHurlStack extends HurlStack {
}
