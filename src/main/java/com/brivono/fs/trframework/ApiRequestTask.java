/*
 * Runs one HTTP request on an AsyncTask background thread, repeats it while the failure looks
 * retryable, and reports the final response to a callback. doInBackground hands off to
 * executeRequest. That method calls HttpClient.execute and then invokes the delegate on that same
 * background thread. onPostExecute only forwards the result to the superclass.
 */
package com.brivono.fs.trframework;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

class ApiRequestTask extends AsyncTask<RequestConfig, Void, ResponseData> {

    private ResultCallback5 delegate;

    public ApiRequestTask(ResultCallback5 delegate) {
        this.delegate = delegate;
    }

    protected ResponseData executeRequest(RequestConfig... config) {
        // Exactly one config is required; any other count returns null without calling the
        // delegate.
        if (config != null && config.length == 1) {
            RequestConfig requestData = config[0];
            int maxAttempts = 3;
            int attempts = 0;
            ResponseData responseData;
            // At most three calls are made: attempts goes 0, 1, 2, so three retryable failures in
            // a row end the loop and the third response is returned.
            do {
                Logger.debug(this.getClass(), "doInBackground", "Attempt " + attempts);
                responseData =  HttpClient.execute(requestData);
                attempts ++;
            } while (attempts < maxAttempts && shouldRetry(responseData));
                invokeDelegate(responseData);
            return responseData;
        }
        return null;
    }

    protected void invokeDelegate(ResponseData responseData) {
        try {
            if (delegate != null) {
                delegate.onResult(responseData);
            }
        } catch (Exception ex) {
            Logger.error(this.getClass(), "invokeDelegate", ex);
        }
    }

    protected void deliverResult(ResponseData responseData) {
        super.onPostExecute(responseData);
    }

    /**
     * SocketTimeoutException is an IOException, so it must be tested first to keep timeouts from
     * being retried. SSL and other I/O errors are retried, while a null response or a response
     * without an exception is not.
     */
    protected boolean shouldRetry(ResponseData responseData) {
        if (responseData != null) {
            Exception error = responseData.getException();
            if (error != null) {
                if (error instanceof SocketTimeoutException) {
                    return false;
                } else if (error instanceof SSLException) {
                    return true;
                } else if (error instanceof IOException) {
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    protected ResponseData doInBackground(RequestConfig... config) {
        return executeRequest(config);
    }

    @Override
    protected void onPostExecute(ResponseData responseData) {
        deliverResult(responseData);
    }
}
