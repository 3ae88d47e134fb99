/*
 * Adapts Retrofit's Callback to two overridable hooks. onResponse passes response.body() to
 * onSuccess. onFailure sorts the throwable, reports it to TrackersManager, and passes it on with
 * any server error and a connection-error flag. The Retrofit methods are final, so subclasses
 * override onSuccess and the three-argument onFailure, both of which are empty here.
 */
package com.dralavik.drd.controller.network;

import com.dralavik.drd.controller.TrackersManager;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings({"EmptyMethod", "unused"})
public class SimpleCallback<T> implements Callback<T> {
    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        onSuccess(response.body());
    }

    @Override
    public final void onFailure(Call<T> call, Throwable throwable) {
        boolean connectionError = false;
        com.dralavik.drd.model.Error serverError = null;
        if (throwable instanceof EndPointError) { // Server error
            // An EndPointError counts as a connection error only when its cause is an IOException.
            connectionError = ((EndPointError) throwable).getCause() instanceof IOException;
            serverError = ((EndPointError) throwable).getServerError();
            TrackersManager.trackEndpointException((EndPointError) throwable);
        } else if (throwable instanceof IOException) { // Connection error
            connectionError = true;
            TrackersManager.trackHandledException(throwable);
        } else {
            TrackersManager.trackHandledException(throwable);
        }
        onFailure(throwable, serverError, connectionError);
    }

    public void onSuccess(T response) {
    }

    public void onFailure(Throwable throwable, com.dralavik.drd.model.Error errorResponse, boolean connectionError) {
    }
}
