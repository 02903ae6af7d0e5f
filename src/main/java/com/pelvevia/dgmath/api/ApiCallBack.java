package com.pelvevia.dgmath.api;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Response handler of every backend call: a 2xx answer is parsed into an ApiResult for
 * onMySuccess; an HTTP failure, or an answer that doesn't parse, goes to onMyFailure with its
 * status, headers and body. Both run on the looper of the thread that made the callback.
 */
public abstract class ApiCallBack extends TextHttpResponseHandler {

    public abstract void onMySuccess(ApiResult apiResult);

    public abstract void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // A parse failure is reported with the 2xx status, so a status code alone does not mark an
        // HTTP failure.
        ApiResult apiResult;
        try {
            apiResult = new ApiResult(responseString);
        } catch (Exception e) {
            onMyFailure(statusCode, headers, responseString, e);
            return;
        }
        // Called outside the try, so an exception thrown by onMySuccess is not rerouted to
        // onMyFailure. Answers of type warn or error also arrive here.
        onMySuccess(apiResult);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onMyFailure(statusCode, headers, responseString, throwable);
    }
}
