package com.dralavik.drd.controller.network.retrofit;

import com.dralavik.drd.controller.network.EndPointError;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * The return type of the backend service methods, made by OuiCallAdapterFactory. Like a Retrofit
 * Call, except that a non-2xx response or a transport error always comes out as an EndPointError:
 * thrown by execute, or passed to Callback.onFailure by enqueue.
 */
public interface OuiCall<T> extends Cloneable {

    void cancel();

    void enqueue(Callback<T> callback);

    /**
     * A new call of the same request, which can run even if this one already has.
     */
    OuiCall<T> clone();

    /**
     * Blocks until the response is in; returns only 2xx responses.
     */
    Response<T> execute() throws EndPointError;
}
