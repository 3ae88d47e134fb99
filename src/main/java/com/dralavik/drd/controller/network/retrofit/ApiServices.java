package com.dralavik.drd.controller.network.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.network.ApiMoneyService;
import com.dralavik.drd.controller.network.DralaVikService;
import com.dralavik.drd.controller.network.FirestoreFunctionsService;
import com.dralavik.drd.controller.network.GoogleMapsService;
import com.dralavik.drd.controller.network.IrebyService;
import com.dralavik.drd.controller.network.NavitiaService;

import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. The backend URL is given; the other services' URLs are read from
 * the string settings of res/values/api_settings.xml. Backend and money calls carry the auth token
 * in the AUTH_HEADER header as "Bearer &lt;token&gt;" once one is set, and the device id in
 * DEVICE_ID_HEADER, which ties calls made before sign-up (favorites/addUsingDeviceId) to it.
 */
public class ApiServices {
    public static final String AUTH_HEADER = "Authorization";
    public static final String DEVICE_ID_HEADER = "Device-Id";
    /**
     * ISO 8601 with milliseconds and offset, e.g. "2024-05-31T08:05:00.000Z" or
     * "2024-05-31T10:05:00.000+02:00". Gson also reads other ISO 8601 forms.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    public static final SimpleDateFormat DATE_FORMAT_OBJECT = new SimpleDateFormat(DATE_FORMAT, Locale.US);

    private static String baseUrl;

    /**
     * Read at each request, so a token set later applies to services already built.
     */
    private volatile String authToken;

    private final DralaVikService dralaVikService;
    private final ApiMoneyService apiMoneyService;
    private final GoogleMapsService googleMapsService;
    private final NavitiaService navitiaService;
    private final IrebyService irebyService;
    private final FirestoreFunctionsService firestoreService;

    public ApiServices(Context context, String baseUrl) {
        ApiServices.baseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient();
        String deviceId = UserManager.generateLYKEId(context);
        Call.Factory authCallFactory = new OuiCallFactory(client, builder -> {
            if (!TextUtils.isEmpty(deviceId)) builder.header(DEVICE_ID_HEADER, deviceId);
            if (!TextUtils.isEmpty(authToken)) builder.header(AUTH_HEADER, "Bearer " + authToken);
        });
        Call.Factory callFactory = new OuiCallFactory(client, null);

        dralaVikService = create(baseUrl, authCallFactory, DralaVikService.class);
        apiMoneyService = create(context.getString(R.string.money_api_base_url), authCallFactory, ApiMoneyService.class);
        googleMapsService = create(context.getString(R.string.google_maps_api_base_url), callFactory, GoogleMapsService.class);
        navitiaService = create(context.getString(R.string.navitia_api_base_url), callFactory, NavitiaService.class);
        irebyService = create(context.getString(R.string.ireby_api_base_url), callFactory, IrebyService.class);
        firestoreService = create(context.getString(R.string.firestore_functions_base_url), callFactory, FirestoreFunctionsService.class);
    }

    private static <S> S create(String url, Call.Factory callFactory, Class<S> service) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .callFactory(callFactory)
                .addCallAdapterFactory(new OuiCallAdapterFactory(null))
                .addConverterFactory(GsonConverterFactory.create(createGsonConverterForInternalUsage()))
                .build()
                .create(service);
    }

    /**
     * The Gson of the services, also used to store data in files, so both read dates alike.
     */
    public static Gson createGsonConverterForInternalUsage() {
        return new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    }

    /**
     * The backend URL, ending with '/'.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public DralaVikService getDralaVikService() {
        return dralaVikService;
    }

    public ApiMoneyService getApiMoneyService() {
        return apiMoneyService;
    }

    public GoogleMapsService getGoogleMapsService() {
        return googleMapsService;
    }

    public NavitiaService getNavitiaService() {
        return navitiaService;
    }

    public IrebyService getIrebyService() {
        return irebyService;
    }

    public FirestoreFunctionsService getFirestoreService() {
        return firestoreService;
    }
}
