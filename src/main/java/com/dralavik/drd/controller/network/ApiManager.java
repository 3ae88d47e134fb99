/*
 * Wraps the app's remote calls behind one singleton that holds a single ApiServices and exposes
 * its service interfaces. Most public methods follow the same path: they build a request form from
 * app model objects, run the Retrofit call synchronously with execute(), and turn the response
 * body into a model with toModel(). A few methods return the raw body instead. Some methods chain
 * several steps, such as route lookups that retry with a key, address syncing that adds and then
 * deletes, and trip fetching that geocodes the route ends on the device. Every call blocks the
 * calling thread until it finishes, and network failures reach the caller as IOException.
 */
package com.dralavik.drd.controller.network;

import android.content.Context;
import android.location.Geocoder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.GeoRouteCalculator;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.interactor.BusLinesTripInteractor;
import com.dralavik.drd.controller.network.common.ListResponse;
import com.dralavik.drd.controller.network.request.AddressForm;
import com.dralavik.drd.controller.network.request.AllGeoPointsForm;
import com.dralavik.drd.controller.network.request.BusinessGroupForm;
import com.dralavik.drd.controller.network.request.CancelTripForm;
import com.dralavik.drd.controller.network.request.CarForm;
import com.dralavik.drd.controller.network.request.LatLngForm;
import com.dralavik.drd.controller.network.request.LoginForm;
import com.dralavik.drd.controller.network.request.OuiNavitiaPlace;
import com.dralavik.drd.controller.network.request.PurchasedItemForm;
import com.dralavik.drd.controller.network.request.RegisterForm;
import com.dralavik.drd.controller.network.request.ResetPasswordForm;
import com.dralavik.drd.controller.network.request.ReviewForm;
import com.dralavik.drd.controller.network.request.TripForm;
import com.dralavik.drd.controller.network.request.ZipCodeForm;
import com.dralavik.drd.controller.network.response.AddressDetailsResponse;
import com.dralavik.drd.controller.network.response.CarResponse;
import com.dralavik.drd.controller.network.response.EarningResponse;
import com.dralavik.drd.controller.network.response.GeocodeLatLngResponse;
import com.dralavik.drd.controller.network.response.LocationListResponse;
import com.dralavik.drd.controller.network.response.PedestrianDestinationResponse;
import com.dralavik.drd.controller.network.response.ProfileResponse;
import com.dralavik.drd.controller.network.response.PurchaseItemResponse;
import com.dralavik.drd.controller.network.response.TripAlertResponse;
import com.dralavik.drd.controller.network.response.TripRequestStateResponse;
import com.dralavik.drd.controller.network.response.TripResponse;
import com.dralavik.drd.controller.network.response.UpdateDistanceResponse;
import com.dralavik.drd.controller.network.response.UserResponse;
import com.dralavik.drd.controller.network.response.firestore.DriverAwardResponse;
import com.dralavik.drd.controller.network.response.googlemaps.DirectionsResponse;
import com.dralavik.drd.controller.network.retrofit.ApiServices;
import com.dralavik.drd.controller.operation.FetchJourneyOperation;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.BusinessGroup;
import com.dralavik.drd.model.Car;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.NavigoCard;
import com.dralavik.drd.model.NavitiaSearchResult;
import com.dralavik.drd.model.NavitiaSoi;
import com.dralavik.drd.model.NotificationsConfig;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.PurchasedItem;
import com.dralavik.drd.model.Region;
import com.dralavik.drd.model.StopOfInterest;
import com.dralavik.drd.model.StoreItem;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripAlert;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.model.User;
import com.dralavik.drd.model.WalletObject;
import com.dralavik.drd.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import retrofit2.Response;

/**
 * Singleton facade whose instance is looked up through SingletonManager by class. All state lives
 * in the one ApiServices field.
 */
public class ApiManager extends SingletonManager {
    /**
     * Shared holder of every service interface. Each network method in this class reaches its
     * endpoint through this object, either directly or through the get...Service accessors.
     */
    private ApiServices apiServices;


    /**
     * Looks up the instance registered in SingletonManager under ApiManager.class rather than
     * creating one.
     */
    public static ApiManager getInstance() {
        return getInstance(ApiManager.class);
    }

    /**
     * Builds a new instance on every call, around a fresh ApiServices for the given base URL, and
     * returns it to the caller.
     */
    public static ApiManager initialize(Context context, String baseUrl) {
        return new ApiManager(context, baseUrl);
    }

    /**
     * Exposes the shared ApiServices. getNavigoCard reaches its service through this getter on the
     * singleton.
     */
    public ApiServices getApiServices() {
        return apiServices;
    }

    /**
     * Private, so instances come only from initialize. The ApiServices built here is the one every
     * method uses.
     */
    private ApiManager(Context context, String baseUrl) {
        super(false);
        this.apiServices = new ApiServices(context, baseUrl);
    }

    /**
     * Forwards the token to the shared ApiServices; this class keeps no copy of it.
     */
    public void setAuthToken(String authToken) {
        apiServices.setAuthToken(authToken);
    }

    /**
     * Sends a LoginForm with only email and password set to the signIn endpoint and converts the
     * returned profile. execute() blocks, and an IOException from it propagates unchanged.
     */
    public Profile signInWithMail(String email, String password) throws IOException {
        LoginForm loginForm = LoginForm.builder().email(email).password(password).build();
        ProfileResponse profileResponse = apiServices.getDralaVikService().signIn(loginForm).execute().body();
        return profileResponse.toModel();
    }

    /**
     * Uses the same signIn endpoint as signInWithMail. Only the filled LoginForm fields differ:
     * here the external id and access token, with no email or password.
     */
    public Profile signInWithFacebook(String fbExternalId, String fbAccessToken) throws IOException {
        LoginForm loginForm = LoginForm.builder().externalId(fbExternalId).accessToken(fbAccessToken).build();
        ProfileResponse profileResponse = apiServices.getDralaVikService().signIn(loginForm).execute().body();
        return profileResponse.toModel();
    }

    /**
     * Maps every profile field into a RegisterForm. The birthDate step receives getBirthYear(). An
     * empty sponsor code is turned into null, so "" is never sent as a code; for example ""
     * becomes null while "AB12" passes through.
     */
    public Profile register(Profile profile) throws IOException {
        RegisterForm.Builder registerFormBuilder = RegisterForm
                .builder()
                .birthDate(profile.getBirthYear())
                .email(profile.getEmail())
                .firstName(profile.getFirstName())
                .lastName(profile.getLastName())
                .country(profile.getCountry())
                .mobileNumber(profile.getMobileNumber())
                .newsLetter(profile.isReceiveUpdates())
                .sendRSData(profile.isSendRSData())
                .gender(profile.getGender())
                .mode(profile.getMode())
                .password(profile.getPassword())
                .sponsorCode(TextUtils.isEmpty(profile.getSponsorCode()) ? null : profile.getSponsorCode())
                .facebook(profile.getFbExternalId(), profile.getFbAccessToken());
        // Car fields are added only when the profile carries a car. The color goes through
        // ParseUtils.fromColor before it is sent.
        if(profile.getCar() != null){
            registerFormBuilder.carBrand(profile.getCar().getBrand()).carModel(profile.getCar().getModel())
                    .carColor(ParseUtils.fromColor(profile.getCar().getColor())).carPlateNumber(profile.getCar().getNumber())
                    .businessCar(profile.getCar().isBusinessCar());
        }
        // The group is sent only by id, and only when a business group is set.
        if(profile.getBusinessGroup() != null){
            registerFormBuilder.groupId(profile.getBusinessGroup().getId());
        }
        ProfileResponse profileResponse = apiServices.getDralaVikService().register(registerFormBuilder.build()).execute().body();
        return profileResponse.toModel();
    }

    /**
     * Builds the same kind of form as register, but without sponsor code, car or group, and with
     * the three money account ids added. The endpoint is updateProfile rather than register.
     */
    public Profile updateProfile(Profile profile) throws IOException {
        RegisterForm registerForm = RegisterForm
                .builder()
                .birthDate(profile.getBirthYear())
                .email(profile.getEmail())
                .firstName(profile.getFirstName())
                .lastName(profile.getLastName())
                .country(profile.getCountry())
                .mobileNumber(profile.getMobileNumber())
                .newsLetter(profile.isReceiveUpdates())
                .sendRSData(profile.isSendRSData())
                .gender(profile.getGender())
                .mode(profile.getMode())
                .password(profile.getPassword())
                .facebook(profile.getFbExternalId(), profile.getFbAccessToken())
                .moneyAccountId(profile.getMoneyAccountId())
                .moneyWalletId(profile.getMoneyWalletId())
                .moneyBankAccountId(profile.getMoneyBankAccountId())
                .build();
        // The profile id is set on the built form rather than through the builder, so the update
        // carries the existing profile's id.
        registerForm.setId(profile.getId());

        ProfileResponse profileResponse = apiServices.getDralaVikService().updateProfile(registerForm).execute().body();
        return profileResponse.toModel();
    }

    /**
     * TextUtils.isEmpty is true for both null and "". In that case every business group of the
     * country is fetched; otherwise the server-side search is filtered by mailPattern.
     */
    public List<BusinessGroup> searchBusinessGroups(@NonNull String country, @Nullable String mailPattern) throws IOException {
        if(TextUtils.isEmpty(mailPattern)){
            ListResponse<BusinessGroup, ?> businessGroupListResponse = apiServices.getDralaVikService().fetchBusinessGroupsByCountry(country).execute().body();
            return businessGroupListResponse.toModel();
        }
        ListResponse<BusinessGroup, ?> businessGroupListResponse = apiServices.getDralaVikService().searchBusinessGroups(country, mailPattern).execute().body();
        return businessGroupListResponse.toModel();
    }

    /**
     * Returns a RequestBody that opens the content URI only when writeTo runs. The image is
     * therefore read while the request is written, not when this method is called.
     */
    public RequestBody generateRequestBodyForImage(final Context context, final String fileUri){
        return new RequestBody() {

            @Override
            public MediaType contentType() {
                // The media type is fixed to JPEG whatever the actual file format is.
                return MediaType.parse("image/jpeg");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Starts as null so the finally block can close whatever was opened.
                // Util.closeQuietly ignores null and swallows close errors.
                Source source = null;
                try {
                    source = Okio.source(context.getContentResolver().openInputStream(Uri.parse(fileUri)));
                    sink.writeAll(source);
                } finally {
                    Util.closeQuietly(source);
                }
            }

            @Override
            public long contentLength() {
                // A value of -1 tells OkHttp the length is unknown, so the body is streamed
                // without a Content-Length taken from the file.
                return -1;
            }
        };
    }

    /**
     * Uploads the image through the streaming body and ignores the response body. The caller gets
     * back the same URI it passed in, not a server URL.
     */
    public String updateProfilePicture(Context context, String fileUri) throws IOException {
        RequestBody body = generateRequestBodyForImage(context, fileUri);
        apiServices.getDralaVikService().updateProfilePicture(body).execute().body();

        return fileUri;
    }

    /**
     * Collects at most two forms, home first and then work. The fixed icon names mark which one is
     * which. When both addresses are null, an empty list is still sent. The mode is converted with
     * ParseUtils.formMode, and the response is not read.
     */
    public void addAddressesUsingDeviceId(@Nullable Address homeAddress, @Nullable Address workAddress, @Profile.Mode int mode) throws IOException {
        List<AddressForm> addressFormList = new ArrayList<>(2);
        if(homeAddress != null){
            AddressForm homeAddressForm = AddressForm.builder()
                    .address(homeAddress.getAddress())
                    .iconName("FAV_ICO_HOME")
                    .id(homeAddress.getId())
                    .lat(homeAddress.getLatitude())
                    .lng(homeAddress.getLongitude())
                    .city(homeAddress.getCity())
                    .zipCode(homeAddress.getZipCode())
                    .build();
            addressFormList.add(homeAddressForm);
        }
        if(workAddress != null){
            AddressForm workAddressForm = AddressForm.builder()
                    .address(workAddress.getAddress())
                    .iconName("FAV_ICO_WORK")
                    .id(workAddress.getId())
                    .lat(workAddress.getLatitude())
                    .lng(workAddress.getLongitude())
                    .city(workAddress.getCity())
                    .zipCode(workAddress.getZipCode())
                    .build();
            addressFormList.add(workAddressForm);
        }
        getDralaVikService().addAddressesUsingDeviceId(ParseUtils.formMode(mode), addressFormList).execute();
    }


    /**
     * Syncs the user's home and work addresses. The non-null ones are bulk-added or updated, then
     * any address the current profile still has but the caller passed as null is deleted. Example:
     * the profile has home and work, and the caller passes only home; the bulk call gets one form,
     * then the work address id is deleted.
     */
    public List<Address> updateUserAddress(@Nullable Address homeAddress, @Nullable Address workAddress, Profile currentProfile) throws IOException {
        List<AddressForm> addressFormList = new ArrayList<>(2);
        AddressForm homeAddressForm = null;
        AddressForm workAddressForm = null;
        if(homeAddress != null){
            homeAddressForm = AddressForm.builder()
                    .address(homeAddress.getAddress())
                    .iconName("FAV_ICO_HOME")
                    .id(homeAddress.getId())
                    .lat(homeAddress.getLatitude())
                    .lng(homeAddress.getLongitude())
                    .city(homeAddress.getCity())
                    .zipCode(homeAddress.getZipCode()).build();
            addressFormList.add(homeAddressForm);
        }
        if(workAddress != null){
            workAddressForm = AddressForm.builder()
                    .address(workAddress.getAddress())
                    .iconName("FAV_ICO_WORK")
                    .id(workAddress.getId())
                    .lat(workAddress.getLatitude())
                    .lng(workAddress.getLongitude())
                    .city(workAddress.getCity())
                    .zipCode(workAddress.getZipCode())
                    .build();
            addressFormList.add(workAddressForm);
        }

        // The bulk endpoint is only called when there is at least one address to send
        List<Address> addressList = addressFormList.size() > 0 ? getDralaVikService()
                .addAddressBulk(addressFormList).execute().body().toModel() : new ArrayList<Address>(2);

        // Deletion needs all three conditions: a known profile, an existing home address on it,
        // and no new home form. Passing a null currentProfile therefore never deletes anything.
        if(currentProfile != null && currentProfile.getHomeAddress() != null && homeAddressForm == null){
            getDralaVikService().deleteAddress(currentProfile.getHomeAddress().getId()).execute();
        }

        // Same rule as for home, applied to the work address.
        if(currentProfile != null && currentProfile.getWorkAddress() != null && workAddressForm == null){
            getDralaVikService().deleteAddress(currentProfile.getWorkAddress().getId()).execute();
        }

        // Contains only what the bulk endpoint returned, or an empty list when both inputs were
        // null. Deletions do not change it.
        return addressList;
    }

    /**
     * Only the group id is sent; other BusinessGroup fields are ignored.
     */
    public void updateUserBusinessGroup(BusinessGroup group) throws IOException {
        getDralaVikService().updateUserBusinessGroup(BusinessGroupForm.builder().id(group.getId()).build()).execute();
    }

    /**
     * The same CarForm is used for both branches. Which endpoint gets it depends only on whether
     * the car already has an id.
     */
    public Car updateCar(Car car) throws IOException {
        CarForm carForm = CarForm.builder()
                .id(car.getId())
                .brand(car.getBrand())
                .model(car.getModel())
                .plateNumber(car.getNumber())
                .color(ParseUtils.fromColor(car.getColor()))
                .businessCar(car.isBusinessCar())
                .build();

        // A null or empty id means the car is new, so addCar is used; any other id goes to
        // updateCar.
        if(TextUtils.isEmpty(car.getId())){
            CarResponse carResponse = apiServices.getDralaVikService().addCar(carForm).execute().body();
            return carResponse.toModel();
        }else{
            CarResponse carResponse = apiServices.getDralaVikService().updateCar(carForm).execute().body();
            return carResponse.toModel();
        }
    }

    /**
     * Returns the stops of interest of one business group, converted from the list response.
     */
    public ArrayList<StopOfInterest> fetchGroupStopOfInterests(String businessGroupId) throws IOException {
        ListResponse<StopOfInterest, ?> stopOfInterestResponseList = getDralaVikService().fetchBusinessGroupSOIList(businessGroupId).execute().body();
        return stopOfInterestResponseList.toModel();
    }

    /**
     * The journey type constant is mapped with ParseUtils.mapJourneyType before it is sent as the
     * list filter.
     */
    public ArrayList<StopOfInterest> fetchUserStopOfInterests(@Journey.JourneyType int journeyType) throws IOException {
        ListResponse<StopOfInterest, ?> stopOfInterestResponseList = getDralaVikService().fetchUserSOIList(ParseUtils.mapJourneyType(journeyType)).execute().body();
        return stopOfInterestResponseList.toModel();
    }

    /**
     * Replaces the user's list for the mapped journey type. The response body is read but not
     * used.
     */
    public void updateUserStopOfInterests(@Journey.JourneyType int journeyType, List<StopOfInterest> stopOfInterestList) throws IOException {
        getDralaVikService().updateUserSOIList(ParseUtils.mapJourneyType(journeyType), stopOfInterestList).execute().body();
    }

    /**
     * Passes null as the journey type, unlike the overload below that sends a mapped type.
     */
    public ArrayList<User> fetchNetworkMembers(int maxDistance) throws IOException {
        ListResponse<User, UserResponse> userListResponse = getDralaVikService().fetchCommunityMembers(null, maxDistance).execute().body();
        return userListResponse.toModel();
    }

    /**
     * Same endpoint as the one-argument version, filtered by the mapped journey type.
     */
    public ArrayList<User> fetchNetworkMembers(@Journey.JourneyType int journeyType, int maxDistance) throws IOException {
        ListResponse<User, UserResponse> userListResponse = getDralaVikService().fetchCommunityMembers(ParseUtils.mapJourneyType(journeyType), maxDistance).execute().body();
        return userListResponse.toModel();
    }

    /**
     * The mode constant is converted with ParseUtils.formMode, as in addAddressesUsingDeviceId.
     */
    public void updateUserMode(@Profile.Mode int mode) throws IOException {
        getDralaVikService().updateUserMode(ParseUtils.formMode(mode)).execute();
    }

    /**
     * This accessor and the five below return the corresponding service from the shared
     * ApiServices. The helper methods in this class call them instead of reading the field each
     * time.
     */
    public DralaVikService getDralaVikService() {
        return apiServices.getDralaVikService();
    }

    public ApiMoneyService getMoneyService() {
        return apiServices.getApiMoneyService();
    }

    public GoogleMapsService getGoogleMapsService() {
        return apiServices.getGoogleMapsService();
    }

    public NavitiaService getNavitiaService() {
        return apiServices.getNavitiaService();
    }

    public FirestoreFunctionsService getFirestoreService() { return apiServices.getFirestoreService(); }

    public IrebyService getIrebyService() {
        return apiServices.getIrebyService();
    }


    /**
     * Passes null as the first argument and converts every returned alert to the model type.
     */
    public List<TripAlert> fetchTripAlerts() throws IOException {
        ListResponse<TripAlert, TripAlertResponse> tripAlertListResponse = getDralaVikService().fetchTripAlerts(null).execute().body();
        return tripAlertListResponse.toModel();
    }

    /**
     * Expands the two configs into one alert per weekday. Morning days become home-to-work alerts
     * and afternoon days become work-to-home alerts, each with its config's time window. Example:
     * morning {1,2,3} and afternoon {1,2} give five alerts, all sent together in one call with
     * null as the first argument.
     */
    public void updateTripAlerts(@NonNull NotificationsConfig morningConfig, @NonNull NotificationsConfig afterNoonConfig) throws IOException {
        List<TripAlertResponse> alerts = new ArrayList<>();
        for(Integer day : morningConfig.getWeekdays()){
            alerts.add(new TripAlertResponse(day, morningConfig.getFromTime(), morningConfig.getToTime(), Journey.JOURNEY_HOME_TO_WORK));
        }
        for(Integer day : afterNoonConfig.getWeekdays()){
            alerts.add(new TripAlertResponse(day, afterNoonConfig.getFromTime(), afterNoonConfig.getToTime(), Journey.JOURNEY_WORK_TO_HOME));
        }
        getDralaVikService().updateTripAlets(null, alerts).execute();
    }

    /**
     * Returns the raw response body without converting it.
     */
    public UpdateDistanceResponse updateTripDistance(String tripId, int distance, boolean leaveInactive) throws IOException {
        Response<UpdateDistanceResponse> updateDistanceResponseResponse = getDralaVikService().updateDriverDistance(tripId, distance, leaveInactive).execute();
        return updateDistanceResponseResponse.body();
    }

    /**
     * Finishes a trip on the server by the call that matches the reason. Reached destination ends
     * the trip with the geocoded zip location. The three cancel-type reasons cancel it with both
     * polylines and the zip location. Inactive marks it inactive. Any other reason makes no call.
     */
    public void finishTrip(String tripId, @Trip.FinishReason int finishReason, String googlePolyline, String wazePolyline, LatLng currentPosition, Context context) throws IOException {
        DralaVikService dralaVikService = getDralaVikService();
        // Geocoding runs before the switch, so it happens for every reason, including ones whose
        // branch does not use the address.
        Address address = GeoRouteCalculator.geoCodeLatLng(currentPosition, true);
        switch (finishReason) {
            case Trip.FINISH_REASON_REACHED_DESTINATION:
                dralaVikService.endTrip(tripId, new ZipCodeForm(address)).execute();
                break;
            case Trip.FINISH_REASON_CANCELLED:
            case Trip.FINISH_REASON_PROPOSITION_EXPIRED:
            case Trip.FINISH_REASON_PROPOSITION_CANCELLED:
                dralaVikService.cancelTrip(tripId, CancelTripForm.builder()
                        .tripId(tripId)
                        .googlePolyline(googlePolyline)
                        .wazePolyline(wazePolyline)
                        .zipLocation(new ZipCodeForm(address))
                        .build()).execute();
                break;
            case Trip.FINISH_REASON_INACTIVE:
                dralaVikService.markTripInactive(tripId).execute();
                break;
            default:
                break;
        }
    }


    /**
     * Builds a waypoint string of "via:lat,lng" entries separated by '|', skipping null points.
     * Example: points (48.8, 2.3) and (48.9, 2.4) give "via:48.8,2.3|via:48.9,2.4". With no
     * non-null points, null is passed so no waypoints are requested.
     */
    public DirectionsResponse findDrivingRoute(LatLng start, LatLng end, LatLng... destinations) throws IOException {
        StringBuilder sb = new StringBuilder();
        if(destinations != null){
            for(LatLng latLng : destinations){
                if(latLng != null){
                    sb.append("via:");
                    sb.append(latLng.latitude);
                    sb.append(',');
                    sb.append(latLng.longitude);
                    sb.append('|');
                }
            }
            // Removes the trailing '|' left after the last entry; the check avoids deleting from
            // an empty builder.
            if(sb.length() > 0){
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return findGoogleDirections(start, end, sb.length() > 0 ? sb.toString() : null);
    }

    /**
     * Requests a driving route that avoids tolls. The first attempt passes null as the last
     * argument. Any Throwable triggers one retry that passes the key string, and the retry's body
     * is returned without any route check. Its exceptions propagate to the caller.
     */
    private DirectionsResponse findGoogleDirections(LatLng start, LatLng end, String viaPlaces) throws IOException {
        try {
            DirectionsResponse directionsResponse = getGoogleMapsService().findDirections(
                    start.latitude + "," + start.longitude,
                    end.latitude + "," + end.longitude,
                    "driving",
                    false,
                    false,
                    "tolls",
                    viaPlaces,
                    null).execute().body();
            // An empty or missing route list is turned into an exception so that the catch below
            // retries. A null body also ends up in the catch.
            if (directionsResponse.getRouteResponses() == null || directionsResponse.getRouteResponses().isEmpty()) {
                throw new IllegalStateException("Can't find possible driving route to selected destination : " + start + " to: " + end);
            }
            return directionsResponse;
        } catch (Throwable throwable) {
            // Repeats the same request with identical parameters except for the key argument.
            return getGoogleMapsService().findDirections(
                    start.latitude + "," + start.longitude,
                    end.latitude + "," + end.longitude,
                    "driving",
                    false,
                    false,
                    "tolls",
                    viaPlaces,
                    "YOUR_GOOGLE_MAPS_API_KEY").execute().body();
        }
    }

    /**
     * Same lookup as findDrivingRoute with no waypoints. It returns the parsed DirectionsResponse.
     */
    public DirectionsResponse findDrivingRouteJson(LatLng start, LatLng end) throws IOException {
        DirectionsResponse directionsResponse = findGoogleDirections(start, end, null);
        return directionsResponse;

    }

    /**
     * Sends only the trip id and converts the returned request.
     */
    public TripRequest requestJoinTrip(Trip trip) throws IOException {
        return getDralaVikService().requestJoinTrip(trip.getId()).execute().body().toModel();
    }

    /**
     * Converts the response with toModel into the count.
     */
    public int getActiveTripCount() throws IOException {
        return getDralaVikService().getActiveTripCount().execute().body().toModel();
    }

    /**
     * Creates or updates one favourite address. The home type gets the home icon, and every other
     * type gets the work icon. An empty or null id creates a new address; otherwise the given id
     * is updated. Unlike the bulk path, no city or zip code is sent.
     */
    public Address updateUserAddress(@Address.AddressType int addressType, @androidx.annotation.Nullable String addressId, Address address) throws IOException {
        AddressForm addressForm = AddressForm.builder()
                .address(address.getAddress())
                .iconName(addressType == Address.ADDRESS_TYPE_HOME ? "FAV_ICO_HOME" : "FAV_ICO_WORK")
                .id(addressId)
                .lat(address.getLatitude())
                .lng(address.getLongitude())
                .build();
        if(TextUtils.isEmpty(addressId)){
            AddressDetailsResponse response = apiServices.getDralaVikService().createAddress(addressForm).execute().body();
            return response.toModel();
        }else{
            AddressDetailsResponse updateAddressResponse = apiServices.getDralaVikService().updateAddress(addressForm).execute().body();
            return updateAddressResponse.toModel();
        }
    }

    /**
     * Sends start and end city and zip code plus the route data, and converts the created trip.
     * Only those parts of the two addresses are used.
     */
    public Trip startTrip(Address start, Address end, JsonObject googleMapsDirections, String googlePolyline, int activeAfter, String pedestrianDestinationId) throws IOException {
        TripForm tripForm = TripForm.builder()
                .startCity(start.getCity())
                .startZipcode(start.getZipCode())
                .endCity(end.getCity())
                .endzipcode(end.getZipCode())
                .activeAfter(activeAfter)
                .googlePolyline(googlePolyline)
                .googleDirections(googleMapsDirections)
                .pedestrianDestinationId(pedestrianDestinationId)
                .build();
        return getDralaVikService().startTrip(tripForm).execute().body().toModel();
    }

    /**
     * The end city and zip code are sent only when a remaining end location is given. Directions
     * and polylines are always set, even when null.
     */
    public Trip updateTrip(String tripId, Address remainingEndLocation, JsonObject remainingGoogleMapsDirections, String remainingGooglePolyline, String remainingWazePolyLine) throws IOException {
        TripForm.TripFormBuilder tripFormBuilder = TripForm.builder()
                .googleDirections(remainingGoogleMapsDirections)
                .id(tripId)
                .wazePolyline(remainingWazePolyLine)
                .googlePolyline(remainingGooglePolyline);
        if(remainingEndLocation != null){
            tripFormBuilder.endzipcode(remainingEndLocation.getZipCode())
                    .endCity(remainingEndLocation.getCity());
        }
        return getDralaVikService().updateTrip(tripFormBuilder.build()).execute().body().toModel();
    }

    /**
     * Fetches a profile by id and converts it.
     */
    public Profile fetchUserProfile(String userId) throws IOException {
        ProfileResponse profileResponse = getDralaVikService().fetchProfile(userId).execute().body();
        Profile profile = profileResponse.toModel();
        return profile;
    }

    /**
     * The journey type is mapped with ParseUtils.mapJourneyType, as in the other member calls.
     */
    public User fetchNetworkMember(String id, @Journey.JourneyType int journeyType) throws IOException {
        UserResponse userResponse = getDralaVikService().fetchNetworkMember(id, ParseUtils.mapJourneyType(journeyType)).execute().body();
        User user = userResponse.toModel();
        return user;
    }

    /**
     * After fetching the trip, it geocodes the first and last route points on the device to fill
     * in source and destination. This costs two geocoder lookups after the network call.
     */
    public Trip fetchTrip(Context context, String tripId) throws IOException {
        Profile profile = UserManager.getProfile();
        TripResponse tripResponse = getDralaVikService().fetchTrip(tripId).execute().body();
        Trip trip = tripResponse.toModel();
        // True only when a profile is stored and its id equals the trip driver's id. The flag is
        // passed to both geocoding calls.
        boolean fetchCarData = profile != null && TextUtils.equals(profile.getId(), trip.getDriver().getId());

        LatLng startLatLng = trip.getRoute().getFirstPoint();
        LatLng endLatLng = trip.getRoute().getLastPoint();

        Geocoder geocoder = new Geocoder(context);

        Address startLocation = GeoRouteCalculator.geoCodeLatLng(geocoder, context, startLatLng, fetchCarData);
        Address endLocation = GeoRouteCalculator.geoCodeLatLng(geocoder, context, endLatLng, fetchCarData);

        trip.setSource(startLocation);
        trip.setDestination(endLocation);

        return trip;
    }

    /**
     * Uses the driver-side endpoint and returns the converted trip without any geocoding.
     */
    public Trip fetchDriverTrip(String tripId) throws IOException {
        TripResponse tripResponse = getDralaVikService().fetchDriverTrip(tripId).execute().body();
        return tripResponse.toModel();
    }

    /**
     * Builds a ReviewForm from the rating and text; the response body is read but not used.
     */
    public void submitReview(String tripId, String driverId, float rating, String reviewText) throws IOException {
        ReviewForm reviewForm = ReviewForm.builder().rating(rating).review(reviewText).build();
        getDralaVikService().submitReview(tripId, driverId, reviewForm).execute().body();
    }

    /**
     * Sends the trip id with the driver's current position and returns only the trip state part of
     * the response, as a TripRequest.
     */
    public TripRequest fetchTripRequest(Trip trip, LatLng driverLocation) throws IOException {
        AllGeoPointsForm allGeoPointsForm = AllGeoPointsForm.builder()
                .tripId(trip.getId())
                .latLngForm(new LatLngForm(driverLocation.latitude, driverLocation.longitude))
                .build();
        LocationListResponse locationListResponse = getDralaVikService().getAllGeoPoints(allGeoPointsForm).execute().body();
        return locationListResponse.getTripState().toModel();
    }

    /**
     * Sends only the trip id; the response is not read.
     */
    public void rewardDriver(String tripId) throws IOException {
        getDralaVikService().rewardDriver(tripId).execute();
    }

    /**
     * Sends package id, product id and purchase token, and the server replies with an updated
     * profile.
     */
    public Profile sendPurchase(PurchasedItem item) throws IOException {
        PurchasedItemForm itemForm = PurchasedItemForm.builder()
                .packageId(item.packageId)
                .productId(item.productId)
                .token(item.purchaseToken)
                .build();
        ProfileResponse profileResponse = getDralaVikService().sendPurchase(itemForm).execute().body();
        return profileResponse.toModel();
    }

    /**
     * A null region is sent as "-1"; otherwise the region id is used. The country may also be
     * null.
     */
    public List<StoreItem> fetchStoreItems(@Nullable String country, @Nullable Region region) throws IOException {
        ListResponse<StoreItem, ?> listResponse = getDralaVikService().fetchStoreItemsByCountry(country, region == null ? "-1" : region.getId()).execute().body();
        return listResponse.toModel();
    }

    /**
     * The body is already a region list, so it is returned without conversion.
     */
    public List<Region> fetchRegionsList(@Nullable String country) throws IOException {
        return getDralaVikService().fetchRegionsList(country).execute().body();
    }

    /**
     * qty may be null and is passed through unchanged.
     */
    public PurchaseItemResponse purchaseItem(String productId, boolean hasFBDiscount, @Nullable Integer qty) throws IOException {
        PurchaseItemResponse response = getDralaVikService().purchaseItem(productId, hasFBDiscount, qty).execute().body();
        return response;
    }

    /**
     * Returns the raw response body for the country.
     */
    public LotteryDetailsResponse fetchLotteryDetails(String country) throws IOException {
        LotteryDetailsResponse response = getDralaVikService().fetchLotteryDetails(country).execute().body();
        return response;
    }

    /**
     * Wraps the address in a ResetPasswordForm; the response is not read.
     */
    public void resetPassword(String email) throws IOException {
        getDralaVikService().resetPassword(ResetPasswordForm.builder().mail(email).build()).execute();
    }

    /**
     * Runs the check synchronously; the response is not returned to the caller.
     */
    public void checkEmailExists(String email) throws IOException {
        getDralaVikService().checkMailExist(email).execute();
    }

    /**
     * Sends address text, coordinates, zip code and city with no id or icon, and converts the
     * stored address.
     */
    public Address addRecentAddress(Address address) throws IOException {
        AddressForm form = AddressForm.builder()
                .address(address.getAddress())
                .lat(address.getLatitude())
                .lng(address.getLongitude())
                .zipCode(address.getZipCode())
                .city(address.getCity()).build();
        AddressDetailsResponse response = getDralaVikService().addRecentAddress(form).execute().body();
        return response.toModel();
    }

    /**
     * Converts each recent address in the list response.
     */
    public List<Address> fetchRecentAddressList() throws IOException {
        ListResponse<Address, AddressDetailsResponse> response = getDralaVikService().fetchRecentAddressList().execute().body();
        return response.toModel();
    }

    /**
     * Returns the earning rules body as received.
     */
    public EarningResponse fetchEarningRulesList() throws IOException  {
        com.dralavik.drd.controller.network.response.EarningResponse response = getDralaVikService()
                .getEarningRules().execute().body();
        return response;
    }

    /**
     * Returns the wallet array for the country as received.
     */
    public WalletObject[] fetchUserWallet(String country) throws IOException {
        WalletObject[] response = getDralaVikService().getUserWallet(country).execute().body();
        return response;
    }

    /**
     * Returns the list for the user id as received.
     */
    public ArrayList<NavitiaSoi> fetchNavitiaSois(String userId) throws IOException {
        ArrayList<NavitiaSoi> response = getDralaVikService().getNavitiaSois(userId).execute().body();
        return response;
    }

    /**
     * Returns the combined stop-of-interest lists for the user id as received.
     */
    public FetchJourneyOperation.SoiLists fetchAllSois(String userId) throws IOException {
        FetchJourneyOperation.SoiLists response = getDralaVikService().fetchAllSOIList(userId).execute().body();
        return response;
    }

    /**
     * Copies the search result's name, address and coordinates into a place, along with the mapped
     * journey type as direction and the country id.
     */
    public NavitiaSoi addNavitiaSoi(NavitiaSearchResult result, @Journey.JourneyType int journeyType, String countryId) throws IOException {
        OuiNavitiaPlace place = OuiNavitiaPlace.builder()
                .address(result.getAddress())
                .name(result.getName())
                .latitude(result.getLat())
                .longitude(result.getLng())
                .direction(ParseUtils.mapJourneyType(journeyType))
                .country(countryId)
                .build();
        NavitiaSoi response = getDralaVikService().addNewNavitiaSoi(place).execute().body();
        return response;
    }

    /**
     * Sends the whole list and returns the list from the response.
     */
    public ArrayList<NavitiaSoi> updateNavitiaSois(ArrayList<NavitiaSoi> soisList) throws IOException {
        ArrayList<NavitiaSoi> response = getDralaVikService().updateNavitiaSois(soisList).execute().body();
        return response;
    }

    /**
     * Converts the active request state of the trip into a TripRequest.
     */
    public TripRequest getActiveRequest(String tripId) throws IOException {
        TripRequestStateResponse response = getDralaVikService().getActiveRequest(tripId).execute().body();
        return response.toModel();
    }

    /**
     * Sends the destination model as is and converts the stored result.
     */
    public PedestrianDestination addPedestrianDestination(PedestrianDestination destination) throws IOException {
        PedestrianDestinationResponse response = getDralaVikService().addPedestrianDestination(destination).execute().body();
        return response.toModel();
    }

    /**
     * Only the destination id is sent.
     */
    public void cancelPedestrianDestination(PedestrianDestination destination) throws IOException {
        getDralaVikService().cancelDestination(destination.getId()).execute();
    }

    /**
     * The same id is passed as both arguments of getDestinationById.
     */
    public PedestrianDestination getPedestrianDestination(String id) throws IOException {
        PedestrianDestinationResponse response = getDralaVikService().getDestinationById(id, id).execute().body();
        return response.toModel();
    }

    /**
     * Formats the trip creation time, in milliseconds, as "HH:mm" in the device's default time
     * zone. For example, 08:05 gives "08:05". The passed stop ids are joined with ParseUtils.toCSV
     * and sent to the rewardBusLineDriver function with the driver and trip ids.
     */
    public DriverAwardResponse rewardBusLineDriver(Trip trip, BusLinesTripInteractor.BusLineWrapper wrapper) throws IOException {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String boardingTime = timeFormat.format(new Date(trip.getCreatedOn()));
        String stopsCsv = ParseUtils.toCSV(wrapper.getPassedPointsIds());
        Response<DriverAwardResponse> response = getFirestoreService().rewardBusLineDriver(stopsCsv, boardingTime, trip.getDriver().getId(), trip.getId()).execute();
        return response.body();
    }

    /**
     * Uses the request's boarding time instead of the trip creation time. Unlike
     * rewardBusLineDriver, an unsuccessful response (non-null errorBody) is turned into an
     * IOException carrying the error text.
     */
    public DriverAwardResponse rewardBusLineDriverRideSharing(Trip trip, BusLinesTripInteractor.BusLineWrapper wrapper, BusLinesTripInteractor.TripRequestWrapper requestWrapper) throws IOException {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String boardingTime = timeFormat.format(requestWrapper.getBoardingTime());
        Response<DriverAwardResponse> response = getFirestoreService().rewardRideSharing(wrapper.getBusLine().getId(), boardingTime, trip.getDriver().getId(), trip.getId(), requestWrapper.getRequest().getPedestrianId(), requestWrapper.getRequest().getId()).execute();
        // Retrofit sets errorBody only for unsuccessful responses, so a successful call skips this
        // branch and returns its body.
        if(response.errorBody() != null){
            throw new IOException("response.errorBody: " + response.errorBody().string());
        }
        return response.body();
    }

    /**
     * Takes a URI string, not a plain path. new URI throws URISyntaxException on bad syntax, and
     * new File(URI) accepts only an absolute "file" URI. The part is named "image" and carries the
     * file's own name.
     */
    private MultipartBody.Part createImagePart(String imagePath) throws URISyntaxException {
        File imageFile = new File(new URI(imagePath));

        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), imageFile);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", imageFile.getName(), requestFile);
        return body;
    }

    /**
     * Uploads the image part and logs the body through String.valueOf, so a null body is logged as
     * "null". It returns the input URI rather than anything from the server.
     */
    public String uploadNavigoCardImage(Context context, String fileUri) throws URISyntaxException, IOException {
        MultipartBody.Part part = createImagePart(fileUri);
        String uploadResponse = String.valueOf(apiServices.getDralaVikService().uploadPassNavigoImage(part, "name").execute().body());
        LogUtils.d("PassNavigo", "Image uploaded successfully : " + uploadResponse);
        return fileUri;
    }

    /**
     * Goes through the singleton's ApiServices rather than this instance's field. The returned
     * image URL is rewritten with ParseUtils.formImageUrl before the card is returned.
     */
    public NavigoCard getNavigoCard() throws IOException {
        NavigoCard card = getInstance().getApiServices().getDralaVikService().getNavigoCard().execute().body();
        card.setImageUrl(ParseUtils.formImageUrl(card.getImageUrl()));
        return card;
    }

    /**
     * Reverse-geocodes "lat,lng" through the maps service. Each returned address then has its
     * coordinates overwritten with the queried point, so every result carries the input
     * coordinates rather than the service's own.
     */
    public List<Address> geocodeLatLng(LatLng latLng) throws IOException {
        String latlngFormat = latLng.latitude + "," + latLng.longitude;
        GeocodeLatLngResponse response = getGoogleMapsService().geoCodeLatLng(latlngFormat, "YOUR_GOOGLE_MAPS_API_KEY").execute().body();
        List<Address> addressList = response.toModel();
        for(Address address : addressList){
            address.setLatitude(latLng.latitude);
            address.setLongitude(latLng.longitude);
        }
        return addressList;
    }


}
