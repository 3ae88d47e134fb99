/*
 * Declares the Retrofit endpoints of the app's backend. Each method binds an HTTP verb and a path
 * relative to the base URL, and its arguments go out as query parameters, path segments, JSON
 * bodies or multipart parts. Each method returns an OuiCall typed by the value decoded from the
 * response. Void means no body is decoded, so the caller sees only success or failure. The
 * interface holds no state, and no method depends on another. Related calls are grouped into
 * regions: authentication, user, address, SOI, business group, region, trip request, trip state,
 * vehicle, configuration, lottery, store, trip alerts, pedestrian, Navitia and earning rules.
 */
package com.dralavik.drd.controller.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralavik.drd.controller.network.common.ListResponse;
import com.dralavik.drd.controller.network.request.AddressForm;
import com.dralavik.drd.controller.network.request.AllGeoPointsForm;
import com.dralavik.drd.controller.network.request.BusinessGroupForm;
import com.dralavik.drd.controller.network.request.CancelTripForm;
import com.dralavik.drd.controller.network.request.CarForm;
import com.dralavik.drd.controller.network.request.LoginForm;
import com.dralavik.drd.controller.network.request.OuiNavitiaPlace;
import com.dralavik.drd.controller.network.request.PurchasedItemForm;
import com.dralavik.drd.controller.network.request.RegisterForm;
import com.dralavik.drd.controller.network.request.ResetPasswordForm;
import com.dralavik.drd.controller.network.request.ReviewForm;
import com.dralavik.drd.controller.network.request.TripForm;
import com.dralavik.drd.controller.network.request.ZipCodeForm;
import com.dralavik.drd.controller.network.response.ActiveTripCountResponse;
import com.dralavik.drd.controller.network.response.AddressDetailsResponse;
import com.dralavik.drd.controller.network.response.BusinessGroupResponse;
import com.dralavik.drd.controller.network.response.CarResponse;
import com.dralavik.drd.controller.network.response.ConfigurationItemResponse;
import com.dralavik.drd.controller.network.response.EarningResponse;
import com.dralavik.drd.controller.network.response.LocationListResponse;
import com.dralavik.drd.controller.network.response.PedestrianDestinationResponse;
import com.dralavik.drd.controller.network.response.ProfileResponse;
import com.dralavik.drd.controller.network.response.PurchaseItemResponse;
import com.dralavik.drd.controller.network.response.ReviewResponse;
import com.dralavik.drd.controller.network.response.StopOfInterestResponse;
import com.dralavik.drd.controller.network.response.StoreItemResponse;
import com.dralavik.drd.controller.network.response.TripAlertResponse;
import com.dralavik.drd.controller.network.response.TripRequestStateResponse;
import com.dralavik.drd.controller.network.response.TripResponse;
import com.dralavik.drd.controller.network.response.UpdateDistanceResponse;
import com.dralavik.drd.controller.network.response.UserResponse;
import com.dralavik.drd.controller.network.retrofit.OuiCall;
import com.dralavik.drd.controller.operation.FetchJourneyOperation;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.BusinessGroup;
import com.dralavik.drd.model.NavigoCard;
import com.dralavik.drd.model.NavitiaSoi;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Region;
import com.dralavik.drd.model.Review;
import com.dralavik.drd.model.StopOfInterest;
import com.dralavik.drd.model.StoreItem;
import com.dralavik.drd.model.TripAlert;
import com.dralavik.drd.model.User;
import com.dralavik.drd.model.WalletObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Method names do not always match their paths, so go by the annotation for the wire call.
 * Retrofit leaves a query argument out of the URL when its value is null. Primitive int, boolean
 * and double arguments can't be null, so they are always sent.
 */
public interface DralaVikService {

    //region Authentication
    @GET("auth/checkEmailExist")
    OuiCall<Void> checkMailExist(
            @Query("email") String email);

    @POST("auth/fullSignup")
    OuiCall<ProfileResponse> register(@Body RegisterForm body);

    @POST("auth/signin")
    OuiCall<ProfileResponse> signIn(@Body LoginForm body);

    @POST("auth/password/retrieve")
    OuiCall<Void> resetPassword(@Body ResetPasswordForm body);

    @POST("push/register")
    OuiCall<Void> registerPushToken(@Query("pushType") String pushType, @Query("pushToken") String pushToken);
    //endregion

    // region User
    @PUT("user/validateAndroidPurchase")
    OuiCall<ProfileResponse> sendPurchase(@Body PurchasedItemForm body);

    @PUT("user/changeMode")
    OuiCall<Void> updateUserMode(@Query("userMode") String mode);

    @GET("user/community")
    OuiCall<ListResponse<User, UserResponse>> fetchCommunityMembers(@Nullable @Query("direction") String direction,
                                                                    @Query("page") int page);

    @POST("user/getAllGPSPoints")
    OuiCall<LocationListResponse> getAllGeoPoints(@Body AllGeoPointsForm body);

    @GET("user/community/block")
    OuiCall<Void> blockUser(@Query("userId") String userId, @Query("block") boolean block);

    @GET("user/getAllLines")
    OuiCall<FetchJourneyOperation.SoiLists> fetchAllSOIList(@Query("direction") String direction);

    @GET("user/community/get")
    OuiCall<UserResponse> fetchNetworkMember(@Query("userId") String userId, @Query("direction") String direction);

    @GET("group/line/getUserLines")
    OuiCall<ListResponse<StopOfInterest, StopOfInterestResponse>> fetchUserSOIList(@Query("direction") String direction);

    @GET("user/profile/{id}")
    OuiCall<ProfileResponse> fetchProfile(@Path("id") String userId);

    @PUT("user/update")
    OuiCall<ProfileResponse> updateProfile(@Body RegisterForm body);

    @PUT("user/photo")
    OuiCall<Void> updateProfilePicture(@Body RequestBody image);

    @PUT("vianavigopass")
    OuiCall<NavigoCard> updateNavigoCard(@Body NavigoCard card);

    @POST("vianavigopass")
    OuiCall<NavigoCard> createNavigoCard(@Body NavigoCard card);

    @GET("vianavigopass")
    OuiCall<NavigoCard> getNavigoCard();

    /**
     * The file part keeps the headers built into its MultipartBody.Part, and the name string is
     * sent as a second part called "name".
     */
    @Multipart
    @POST("vianavigopass/uploadImage")
    OuiCall<Void> uploadPassNavigoImage(@Part MultipartBody.Part filePart, @Part("name") String name);

    @GET("review/get")
    OuiCall<ListResponse<Review, ReviewResponse>> fetchUserReviews(@Query("userId") @NonNull String userId);

    @POST("review/add")
    OuiCall<Void> submitReview(@Query("tripId") String tripId, @Query("userId") String userId,
                               @Body ReviewForm body);

    @GET("user/wallet")
    OuiCall<WalletObject[]> getUserWallet(@Query("country") String country);
    //endregion

    //region Address
    @POST("favorites/add")
    OuiCall<AddressDetailsResponse> createAddress(@Body AddressForm body);

    @POST("favorites/addUsingDeviceId")
    OuiCall<Void> addAddressesUsingDeviceId(@Query("mode") String mode, @Body List<AddressForm> body);

    @POST("favorites/addBulk")
    OuiCall<ListResponse<Address, AddressDetailsResponse>> addAddressBulk(@Body List<AddressForm> body);

    @GET("recent/get")
    OuiCall<ListResponse<Address, AddressDetailsResponse>> fetchRecentAddressList();

    @POST("recent/add")
    OuiCall<AddressDetailsResponse> addRecentAddress(@Body AddressForm body);

    @PUT("favorites/update")
    OuiCall<AddressDetailsResponse> updateAddress(@Body AddressForm body);

    @PUT("favorites/delete")
    OuiCall<Void> deleteAddress(@Query("favoriteId") String address);
    //endregion

    //region SOI
    @POST("group/addUserGroup")
    OuiCall<Void> updateUserBusinessGroup(@Body BusinessGroupForm body);

    @GET("group/search")
    OuiCall<ListResponse<BusinessGroup, BusinessGroupResponse>> searchBusinessGroups(
            @Query("country") String countryISO, @Query("text") String text);

    @GET("group/line/getGroupLines")
    OuiCall<ListResponse<StopOfInterest, StopOfInterestResponse>> fetchBusinessGroupSOIList(@Query("groupId") String groupId);

    @POST("group/line/addUserLines")
    OuiCall<Void> updateUserSOIList(@Query("direction") String direction, @Body List<StopOfInterest> body);
    //endregion

    //region BusinessGroup
    @GET("group/getWithLocation")
    OuiCall<ListResponse<BusinessGroup, BusinessGroupResponse>> fetchBusinessGroupsByCountry(@Query("country") String country);
    //endregion

    //region Region
    @GET("region/getByCountry")
    OuiCall<List<Region>> fetchRegionsList(@Query("country") String country);
    //endregion

    // region Trip Request
    @POST("request/join")
    OuiCall<TripRequestStateResponse> requestJoinTrip(@Query("tripId") String tripId);

    @PUT("request/reject")
    OuiCall<Void> rejectTripRequest(@Query("requestId") String requestId);

    @GET("request/get")
    OuiCall<TripRequestStateResponse> getActiveRequest(@Query("requestId") String requestId);

    @PUT("request/accept")
    OuiCall<Void> acceptTripRequest(@Query("requestId") String requestId);

    @PUT("request/borded?rewardDriver=false")
    OuiCall<Void> boardedTripRequest(@Query("requestId") String requestId, @Body ZipCodeForm body);

    @PUT("request/arrived")
    OuiCall<Void> dropOffPedestrian(@Query("requestId") String requestId, @Body ZipCodeForm body);

    @PUT("request/cancel")
    OuiCall<Void> cancelTripRequest(@Query("requestId") String requestId);

    @PUT("request/rewardDriver")
    OuiCall<Void> rewardDriver(@Query("requestId") String requestId);
    //endregion

    //region Trip State
    @GET("trip/get")
    OuiCall<TripResponse> fetchTrip(@Query("tripId") String tripId);

    @GET("trip/getDriverTrip")
    OuiCall<TripResponse> fetchDriverTrip(@Query("driverId") String driverId);

    @PUT("trip/end")
    OuiCall<Void> endTrip(@Query("tripId") String tripId, @Body ZipCodeForm body);

    @PUT("trip/cancel")
    OuiCall<Void> cancelTrip(@Query("tripId") String tripId, @Body CancelTripForm body);

    @POST("trip/start")
    OuiCall<TripResponse> startTrip(@Body TripForm body);

    @PUT("trip/markAsInActive")
    OuiCall<Void> markTripInactive(@Query("tripId") String tripId);

    @GET("trip/getActiveTripCount")
    OuiCall<ActiveTripCountResponse> getActiveTripCount();

    @POST("trip/update")
    OuiCall<TripResponse> updateTrip(@Body TripForm body);
    //endregion

    //region Vehicle
    @POST("car/add")
    OuiCall<CarResponse> addCar(@Body CarForm body);

    @PUT("car/update")
    OuiCall<CarResponse> updateCar(@Body CarForm body);

    @GET("car/getAllCarMake")
    OuiCall<List<String>> fetchCarBrands();
    //endregion

    //region Configuration
    @GET("admin/configuration")
    OuiCall<List<ConfigurationItemResponse>> fetchConfiguration();
    //endregion

    //region Lotteries
    @GET("lottery/getCurrentWithLocation")
    OuiCall<LotteryDetailsResponse> fetchLotteryDetails(@Query("country") String country);
    //endregion

    //region Store
    @GET("eshop/product/getAllWithLocation")
    OuiCall<ListResponse<StoreItem, StoreItemResponse>> fetchStoreItemsByCountry(
            @Query("country") String country, @Query("regionId") String regionId);

    @PUT("eshop/purchase")
    OuiCall<PurchaseItemResponse> purchaseItem(@Query("productId") String productId,
                                               @Query("hasFBDiscount") boolean useFBDiscount,
                                               @Query("qty") Integer amount);

    //endregion

    //region Trip Alerts
    @GET("tripAlert")
    OuiCall<ListResponse<TripAlert, TripAlertResponse>> fetchTripAlerts(@Nullable @Query("direction") String direction);

    @POST("tripAlert")
    OuiCall<Void> updateTripAlets(@Nullable @Query("direction") String direction, @Body List<TripAlertResponse> body);
    //endregion

    //region Pedestrian
    @POST("pedestrian/destination/add")
    OuiCall<PedestrianDestinationResponse> addPedestrianDestination(@Body PedestrianDestination body);

    @GET("pedestrian/destination/get")
    OuiCall<PedestrianDestinationResponse> getDestinationById(@Query("destinationId") String destinationId,
                                                              @Query("id") String soiId);

    @PUT("pedestrian/destination/cancel")
    OuiCall<Void> cancelDestination(@Query("destinationId") String destinationId);
    //endregion

    // region Navitia
    @PUT("navitia/update")
    OuiCall<ArrayList<NavitiaSoi>> updateNavitiaSois(@Body ArrayList<NavitiaSoi> sois);

    @GET("navitia/get")
    OuiCall<ArrayList<NavitiaSoi>> getNavitiaSois(@Query("direction") String direction);

    @POST("navitia/add")
    OuiCall<NavitiaSoi> addNewNavitiaSoi(@Body OuiNavitiaPlace place);
    //endregion

    // region Earning Rules

    @GET("earning/rules/getAllRules?active=true")
    OuiCall<EarningResponse> getEarningRules();

    @POST("user/updateDrivenDistance")
    OuiCall<UpdateDistanceResponse> updateDriverDistance(@Query("tripId") String tripId,
                                                         @Query("distance") double distance,
                                                         @Query("addLottery") boolean addLottery);
    //endregion

}
