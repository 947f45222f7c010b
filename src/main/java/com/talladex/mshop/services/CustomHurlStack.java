package com.talladex.mshop.services;

import com.android.volley.toolbox.HurlStack;

/**
 * The HttpURLConnection stack of the separate queue that HttpRequester builds for each DELETE
 * request.
 */
public class CustomHurlStack extends HurlStack {
}
