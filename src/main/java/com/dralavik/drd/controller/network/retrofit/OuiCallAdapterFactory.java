/*
 * Wraps Retrofit service methods declared to return OuiCall so that non-2xx responses and
 * transport failures reach the caller as EndPointError instead of as ordinary responses. The
 * factory resolves the body type and an ErrorResponse converter once per service method. Each
 * adapted call carries these along with Retrofit's callback executor and the optional interceptor.
 * Successful responses go through the interceptor first, then are delivered to the callback on the
 * executor (enqueue) or returned (execute). Every failure is funnelled through
 * prepareEndPointException, which builds the error from the HTTP code, the error body, or the
 * error headers.
 */
package com.dralavik.drd.controller.network.retrofit;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dralavik.drd.controller.network.EndPointError;
import com.dralavik.drd.controller.network.response.ErrorResponse;
import com.dralavik.drd.utils.Utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class OuiCallAdapterFactory extends CallAdapter.Factory {
    /**
     * Held for the factory's lifetime, may be null, and handed to every call this factory adapts.
     */
    private ResponseInterceptor responseInterceptor;

    public OuiCallAdapterFactory(@Nullable ResponseInterceptor responseInterceptor) {
        this.responseInterceptor = responseInterceptor;
    }

    @Override
    public CallAdapter<OuiCall<?>> get(Type returnType, Annotation[] annotations,
                                       final Retrofit retrofit) {
        // Only concerned about `OuiCall` return types.
        if (getRawType(returnType) != OuiCall.class) {
            // Returning null tells Retrofit this factory does not handle the type, so other
            // registered factories are tried.
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            // A raw OuiCall has no body type to convert to, so it is rejected when the service
            // method is resolved rather than when it is called.
            throw new IllegalStateException("LykeCall must have generic type (e.g., LykeCall<ResponseBody>)");
        }

        // For OuiCall<? extends User> this yields User; Retrofit uses that type to pick the
        // converter for successful bodies.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        // Looked up once per service method and shared by all calls adapted from it; only
        // non-successful bodies are passed to it.
        final Converter<ResponseBody, ErrorResponse> errorResponseConverter =
                retrofit.responseBodyConverter(ErrorResponse.class, ErrorResponse.class.getAnnotations());

        return new CallAdapter<OuiCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public <R> OuiCall<R> adapt(Call<R> call) {
                return new OuiCallAdapter<>(call, errorResponseConverter,
                        retrofit.callbackExecutor(), responseInterceptor);
            }
        };
    }

    static class OuiCallAdapter<T> implements OuiCall<T> {
        private final Executor callbackExecutor;
        private final Call<T> call;
        private final Converter<ResponseBody, ErrorResponse> errorResponseConverter;
        private final ResponseInterceptor responseInterceptor;

        OuiCallAdapter(Call<T> call, Converter<ResponseBody, ErrorResponse> errorResponseConverter,
                       Executor callbackExecutor, @Nullable ResponseInterceptor responseInterceptor) {
            this.call = call;
            this.errorResponseConverter = errorResponseConverter;
            this.callbackExecutor = callbackExecutor;
            this.responseInterceptor = responseInterceptor;
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(final Call<T> call, final Response<T> response) {
                    // The interceptor sees successful responses only, and it runs before the hop
                    // to callbackExecutor, on the thread the underlying call reports on.
                    if (response.isSuccessful()) {
                        interceptResponse(response);
                    }

                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A non-2xx response arrives here in onResponse but is handed to the
                            // caller as onFailure with an EndPointError, so the caller's
                            // onResponse only ever sees successful responses.
                            if (response.isSuccessful()) {
                                callback.onResponse(call, response);
                            } else {
                                callback.onFailure(call, prepareEndPointException(response, null));
                            }

                        }
                    });
                }

                @Override
                public void onFailure(final Call<T> call, final Throwable throwable) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A transport failure such as no connection becomes an EndPointError
                            // with httpCode -1, no body and no ErrorResponse, carrying the
                            // original throwable.
                            callback.onFailure(call, prepareEndPointException(null, throwable));
                        }
                    });
                }
            });
        }

        @Override
        public OuiCall<T> clone() {
            // A Retrofit call can run only once, so a retry needs this copy, which keeps the same
            // converter, executor and interceptor.
            return new OuiCallAdapter<>(call.clone(), errorResponseConverter, callbackExecutor, responseInterceptor);
        }

        @Override
        public Response<T> execute() throws EndPointError {
            Response<T> response = null;
            Throwable throwable = null;
            // An exception from call.execute or from the interceptor is captured and wrapped
            // below; a non-2xx response falls through with throwable still null.
            try {
                response = call.execute();
                if (response.isSuccessful()) {
                    interceptResponse(response);
                    return response;
                }
            } catch (Throwable t) {
                throwable = t;
            }
            throw prepareEndPointException(response, throwable);
        }

        private EndPointError prepareEndPointException(@Nullable Response<T> response, @Nullable Throwable throwable) {
            // Taken from the request, so the URL is present even when no response exists.
            String url = call.request().url().toString();

            ErrorResponse errorResponse = null;
            String errorBody = null;
            // Stays -1 whenever a throwable was passed in or there is no response.
            int httpCode = -1;

            if (throwable == null && response != null) {
                httpCode = response.code();

                try {
                    // string() consumes the body, so it is re-wrapped below with the same content
                    // type before conversion; a read or conversion failure becomes the throwable
                    // and leaves errorResponse null.
                    errorBody = response.errorBody().string();
                    if (!TextUtils.isEmpty(errorBody)) {
                        // Attempt to prepare an ErrorResponse from the body
                        ResponseBody errorResponseBody = ResponseBody.create(
                                response.errorBody().contentType(), errorBody);
                        errorResponse = errorResponseConverter.convert(errorResponseBody);
                    }
                } catch (Throwable t) {
                    throwable = t;
                }
            }

            // Runs whenever nothing was parsed, even after a caught exception, so a 500 with an
            // empty body still gets an ErrorResponse built from the Error-* headers, with null
            // fields for any header that is missing.
            if (errorResponse == null && response != null && response.headers() != null) {
                // Fall back to the error info in the headers.
                String userErrorMsg = response.headers().get("Error-User-Msg");
                String errorMsg = response.headers().get("Error-Msg");
                String errorCode = response.headers().get("Error-Code");
                errorResponse = new ErrorResponse(Utils.parseInt(errorCode, -1),
                        false, userErrorMsg, errorMsg);
            }

            // toModel is applied only when some ErrorResponse exists.
            return new EndPointError(httpCode, url, errorBody, errorResponse != null ?
                    errorResponse.toModel() : null, throwable);
        }

        private void interceptResponse(Response<T> response) {
            if (responseInterceptor != null) responseInterceptor.onResponseReceived(response);
        }
    }

    /**
     * Called for successful responses only, from both enqueue and execute.
     */
    public interface ResponseInterceptor {
        void onResponseReceived(Response response);
    }
}
