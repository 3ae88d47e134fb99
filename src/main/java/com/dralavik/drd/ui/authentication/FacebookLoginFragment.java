/*
 * Runs a Facebook login, then signs in to the app's backend with the Facebook id and access token.
 * onResume starts the Facebook login unless a token is already kept. The SDK result comes in
 * through onActivityResult and the callback manager, and on success a Graph "me" request reads the
 * user's profile. The parsed profile and token are stored in instance-state fields, then a
 * SignInOperation runs; its response comes back over EventBus and is matched by this fragment's
 * unique id. The container is told of completion, failure or cancellation, and the EventBus
 * registration follows the view's lifecycle.
 */
package com.dralavik.drd.ui.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.operation.SignInOperation;
import com.dralavik.drd.model.Error;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.utils.DeviceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Processes Facebook login flow.
 */
@EFragment(R.layout.fragment_loading)
public class FacebookLoginFragment extends BaseFragment<FacebookLoginFragment.FragmentContainer> {
    // Types
    
    public interface FragmentContainer {
        /**
         * Called when Facebook login was successful.
         *  @param profile Information fetched from Facebook
         */
        void onFacebookLoginCompleted(Profile profile);

        /**
         * Called when Facebook login failed.
         *  @param error The exception caused error
         */
        void onFacebookLoginFailed(Throwable error);

        /**
         * Called when user cancelled Facebook login.
         */
        void onLoginCancelled();
    }
    // Instance variables
    private CallbackManager callbackManager;
    private LoginManager loginManager;

    /**
     * Kept across recreation; once non-null, the Graph profile has been read, and onCancel stops
     * reporting a cancellation.
     */
    @InstanceState
    Profile fbProfile;

    /**
     * Set only after a successful Graph request; when present, onResume skips a new Facebook login
     * and re-runs the backend sign-in instead.
     */
    @InstanceState
    String fbAccessToken;

    // Methods: Factory

    public static FacebookLoginFragment newInstance() {
        return FacebookLoginFragment_.builder().build();
    }

    // Methods: Lifecycle

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        // The SDK is initialized here before the callback manager and login manager below are
        // created and used.
        FacebookSdk.sdkInitialize(getActivity());

        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();

        // A successful login does not finish the flow; it only starts the Graph profile request,
        // and the result reaches the container later through onSignInCompletion.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                readFullProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // A cancel after the profile was already read is ignored, so the container does
                // not see both a cancellation and a result.
                if (fragmentContainer != null && fbProfile == null)
                    fragmentContainer.onLoginCancelled();
            }

            @Override
            public void onError(FacebookException exception) {
                if (fragmentContainer != null)
                    fragmentContainer.onFacebookLoginFailed(exception);
            }
        });
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clears any existing Facebook session before onResume starts a login, and registers for
        // the sign-in responses handled by onSignInCompletion.
        LoginManager.getInstance().logOut();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs on every return to the fragment; with no token it shows the Facebook login
        // asking for profile, email and birthday permissions, otherwise it retries the backend
        // sign-in with the kept profile and token.
        if (fbAccessToken == null) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));
        } else {
            onFbProfileReady();
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onViewCreated; sign-in responses that arrive after this are
        // not delivered to this fragment.
        EventBus.getDefault().unregister(this);
        LoginManager.getInstance().logOut();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The callback registered in onCreate fires only when the result is forwarded here.
        callbackManager.onActivityResult(requestCode, resultCode, data); // Forward result to Facebook callback manager
    }

    @Nullable
    @Override
    public Class<FragmentContainer> getFragmentContainerClass() {
        return FragmentContainer.class;
    }

    // Methods: Facebook

    private Profile readFbProfile(@Nullable JSONObject object) {
        int screenHeight = DeviceUtils.getScreenHeight(getContext());
        int screenWidth = DeviceUtils.getScreenWidth(getContext());

        Profile profile = new Profile();

        // When the fragment is not visible an empty profile is returned; its id is empty, so
        // onFbProfileReady then does nothing.
        if (!isVisible())
            return profile;

        if (object != null) {
            profile.setFbExternalId(object.optString("id"));
            // The picture URI asks for an image sized to the device screen width and height.
            profile.setImage(ImageRequest.getProfilePictureUri(profile.getFbExternalId(), screenWidth, screenHeight).toString());
            profile.setFirstName(object.optString("first_name"));
            profile.setLastName(object.optString("last_name"));
            profile.setEmail(object.optString("email"));

            try {
                // Birthday is read as month/day/year and only the year is kept, e.g. "04/15/1990"
                // gives "1990"; a missing or malformed value throws ParseException and the birth
                // year stays unset.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                String dateStr = object.optString("birthday");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateFormat.parse(dateStr));
                profile.setBirthYear(calendar.get(Calendar.YEAR) + "");
            } catch (ParseException ignore) {}

            // optString gives an empty string, not null, for a missing key, so gender stays unset
            // unless the value is exactly "male" or "female".
            String genderStr = object.optString("gender");

            if (genderStr != null) {
                if (TextUtils.equals(genderStr, "male"))
                    profile.setGender(Profile.GENDER_MALE);
                else if (TextUtils.equals(genderStr, "female"))
                    profile.setGender(Profile.GENDER_FEMALE);
            }
        }

        return profile;
    }

    private void onFbProfileReady() {
        // Without a Facebook id there is nothing to sign in with, so no backend request is made.
        if (fbProfile == null || TextUtils.isEmpty(fbProfile.getFbExternalId()))
            return;

        // The fragment's unique id tags the operation so onSignInCompletion can tell its own
        // response apart from others on the bus.
        new SignInOperation(getUniqueId(), getContext(), null, null, fbProfile.getFbExternalId(), fbAccessToken).executeAsync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignInCompletion(SignInOperation.OperationResponse response) {
        // Responses from other operations, or those arriving while no container is attached, are
        // dropped.
        if (!getUniqueId().equals(response.getOperationId()) || fragmentContainer == null)
            return;

        if (response.isSuccess()) {
            fbProfile = response.getProfile();
            fragmentContainer.onFacebookLoginCompleted(fbProfile);
        } else if (response.getServerError() != null && response.getServerError().getCode() == Error.INVALID_CREDENTIAL) {
            // Server error 121 still completes the login with the Facebook profile
            fragmentContainer.onFacebookLoginCompleted(fbProfile);
        } else {
            // Any other failure passes the raw error to the container.
            fragmentContainer.onFacebookLoginFailed(response.getRawError());
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void readFullProfile(final AccessToken accessToken) {
        // Runs asynchronously; a Graph error is reported as a login failure, otherwise the token
        // and parsed profile are stored before the sign-in starts.
        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (response.getError() != null) {
                    if (fragmentContainer != null)
                        fragmentContainer.onFacebookLoginFailed(response.getError().getException());
                } else {
                    // Retain fields even for future use
                    fbAccessToken = accessToken.getToken();
                    fbProfile = readFbProfile(object);

                    onFbProfileReady();
                }
            }
        });

        // Build parameters
        Bundle parameters = new Bundle();
        // These are the Graph fields readFbProfile parses; a field left out here would come back
        // empty.
        parameters.putString("fields", "id,name,birthday,email,first_name,last_name,gender");
        graphRequest.setParameters(parameters);

        graphRequest.executeAsync();
    }
    
}
