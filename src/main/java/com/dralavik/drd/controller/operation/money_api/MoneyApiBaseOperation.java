/*
 * Shared helpers for operations that talk to the money API through one generic command endpoint.
 * requestMoneyApi picks an ApiMoneyService method by name, wraps the HTTP verb, target path and
 * JSON body into an ExecuteCommandForm, and returns the reply synchronously. The named method must
 * be declared with a single ExecuteCommandForm parameter, or getMethod fails before any request is
 * made. isAccountAlreadyExists lets subclasses recognise two specific error codes in a 400 reply.
 */
package com.dralavik.drd.controller.operation.money_api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.ApiMoneyService;
import com.dralavik.drd.controller.network.EndPointError;
import com.dralavik.drd.controller.network.request.money_api.ExecuteCommandForm;
import com.dralavik.drd.controller.network.retrofit.OuiCall;

import io.fabric.sdk.android.services.network.UrlUtils;

import java.lang.reflect.Method;
import java.text.Normalizer;

public abstract class MoneyApiBaseOperation<ResponseType extends OuiBaseOperation.OperationResponse>
  extends OuiBaseOperation<ResponseType>
{
  /*******************
   * ATTRIBUTES
   *******************/
  Gson gson = new GsonBuilder().create();

  /*******************
   * LIFET CYCLE
   *******************/
  public MoneyApiBaseOperation(Object tag, Context context, Class responseTypeClass)
  {
    super(tag, context, responseTypeClass);
  }

  /*******************
   * HELPER METHOD
   *******************/
  protected static boolean isAccountAlreadyExists(EndPointError error)
  {
    if (error.getCode() != 400)
    {
      return false;
    }
    // The error body must be a JSON object with a numeric "code" member.
    JsonElement element = new JsonParser().parse(error.getResponseBody());
    return
      element.getAsJsonObject().get("code").getAsInt() == 2206 ||
      element.getAsJsonObject().get("code").getAsInt() == 2307;
  }
  /*******************
   * HELPER EXECUTION REQUEST
   *******************/
  protected <T> T requestMoneyApi(
    String methodName,
    Class<T> returnType,
    Object params,
    String url,
    String httpMethod)
    throws Throwable
  {
    // 1. Create money api call
    Method m = ApiMoneyService.class.getMethod(methodName, ExecuteCommandForm.class);

    // 1.1. Convert the params to json
    String body = null;
    if (params != null)
    {
      // Decomposing accents and then dropping every non-ASCII character keeps the base letters, so
      // "Zoé" becomes "Zoe", while characters with no ASCII base vanish entirely.
      body = Normalizer.normalize(gson.toJson(params), Normalizer.Form.NFD);
      body = body.replaceAll("[^\\p{ASCII}]", "");
    }

    // 2. execute the call
    OuiCall<T> ouiCall =
      (OuiCall<T>) m.invoke(
        ApiManager.getInstance().getMoneyService(),
        new ExecuteCommandForm(
          httpMethod,
          UrlUtils.urlEncode(url),
          !TextUtils.isEmpty(body) ? UrlUtils.urlEncode(body) : null));

    // returnType only fixes T. The object returned is whatever the named service method
    // deserializes, cast without a check.
    return ouiCall.execute().body();
  }
}
