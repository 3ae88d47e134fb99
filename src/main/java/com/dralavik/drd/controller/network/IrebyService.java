/*
 * Declares form-encoded POST calls to the account service at BASE_URL, each sending a token and a
 * user id as form fields.
 */
package com.dralavik.drd.controller.network;

import com.dralavik.drd.controller.network.response.ireby.IrebyResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IrebyService
{
    String  BASE_URL = "https://ireby.fr/api/";

    String  IREBY_TOKEN = "YOUR_IREBY_TOKEN";
    /**
     * Pattern for the birthdate field of createAccount: four-digit year, then two-digit month and
     * day, joined by hyphens.
     */
    String  IREBY_BIRTHDAY_DATE_FORMAT = "yyyy-MM-dd";

    @FormUrlEncoded
    @POST ("create.php")
    Call<IrebyResponse> createAccount(
            @Field ("token") String token,
            @Field ("id") String id,
            @Field ("email") String email,
            @Field ("lastname") String lastname,
            @Field ("firstname") String firstname,
            @Field ("birthdate") String birthdate);


    @FormUrlEncoded
    @POST ("login.php")
    Call<IrebyResponse> login(
            @Field ("token") String token,
            @Field ("id") String id);

    /**
     * typeAction is sent as the type_action form field.
     */
    @FormUrlEncoded
    @POST ("reward.php")
    Call<IrebyResponse> reward(
            @Field ("token") String token,
            @Field ("id") String id,
            @Field ("type_action") String typeAction);
}
