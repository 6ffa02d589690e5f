/*
 * Receives a request's outcome: an error message or a typed response, each with its OkHttp
 * Request.
 */
package com.telterix.CheersApp.bases.okhttp.callback;

import okhttp3.Request;

public abstract class RequestCallback<T> {

    public abstract void onError(Request request, String msg);

    public abstract void onResponse(Request request, T response) ;

}
