/*
 * Wraps Facebook SDK login and Graph API calls as RxJava streams. The two permission methods
 * register a callback on the given CallbackManager and start a login only when subscribed,
 * forwarding the result or the error. The Graph methods build their request when called but run it
 * with executeAndWait only on subscription, blocking the subscribing thread until the response
 * arrives. Each subscription runs the same request object again.
 */
package com.galvora.livepollforfacebook.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galvora.livepollforfacebook.models.PostPrivacy;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class RxFacebookUtils {
    /**
     * The activity has to pass its results to callbackManager.onActivityResult, or none of the
     * callbacks below fire.
     */
    public static Observable<LoginResult> requestPublishPermissions(final Activity activity, final CallbackManager callbackManager, final List<String> permissions) {
        return Observable.create(new ObservableOnSubscribe<LoginResult>() {
            @Override
            public void subscribe(final ObservableEmitter<LoginResult> e) throws Exception {
                final LoginManager lm = LoginManager.getInstance();
                // The stream emits at most one LoginResult and never completes; a cancelled login
                // emits nothing, so the subscriber keeps waiting.
                lm.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The disposed check drops a result that arrives after the subscriber has
                        // gone.
                        if (!e.isDisposed())
                            e.onNext(loginResult);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (!e.isDisposed())
                            e.onError(error);
                    }
                });
                // The login starts only after the callback is registered, so its result cannot
                // arrive before anything is listening.
                lm.logInWithPublishPermissions(activity, permissions);
            }
        });
    }

    /**
     * Same flow as requestPublishPermissions, except that the login asks for read permissions.
     */
    public static Observable<LoginResult> requestReadPermissions(final Activity activity, final CallbackManager callbackManager, final List<String> permissions) {
        return Observable.create(new ObservableOnSubscribe<LoginResult>() {
            @Override
            public void subscribe(final ObservableEmitter<LoginResult> e) throws Exception {
                final LoginManager lm = LoginManager.getInstance();
                lm.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (!e.isDisposed())
                            e.onNext(loginResult);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (!e.isDisposed())
                            e.onError(error);
                    }
                });
                lm.logInWithReadPermissions(activity, permissions);
            }
        });
    }

    /**
     * Creates a live stream at an account using the Graph API.
     */
    public static Single<GraphResponse> getStreamUrl(PostPrivacy postPrivacy, String account, AccessToken accessToken) {
        Bundle parameters = new Bundle();
        parameters.putString("title", "");
        parameters.putString("description", "");
        parameters.putString("status", "LIVE_NOW");
        // The privacy value is an object written with single quotes; a constant named X yields
        // {'value':'X'}.
        parameters.putString("privacy", "{'value':'" + postPrivacy.name() + "'}");
        // POSTs to the account's live_videos edge with an empty title and description; the raw
        // response is emitted, so a Graph error shows up in response.getError() instead of failing
        // the Single.
        final GraphRequest request = new GraphRequest(accessToken, account + "/live_videos", parameters, HttpMethod.POST);

        return Single.create(new SingleOnSubscribe<GraphResponse>() {
            @Override
            public void subscribe(SingleEmitter<GraphResponse> e) throws Exception {
                // If the subscriber is already disposed, the request is skipped and nothing is
                // emitted.
                if (!e.isDisposed()) {
                    try {
                        GraphResponse response = request.executeAndWait();
                        e.onSuccess(response);
                    } catch (Exception ex) {
                        e.onError(ex);
                    }
                }
            }
        });
    }

    public static Single<GraphResponse> postBitmap(Bitmap image, AccessToken accessToken, String account, PostPrivacy postPrivacy) {
        // Make a post
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored; the whole encoded image is held in
        // memory as the picture parameter.
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        Bundle postParams = new Bundle();
        postParams.putByteArray("picture", byteArray);
        postParams.putBoolean("published", true);
        postParams.putString("privacy", "{'value':'" + postPrivacy.name() + "'}");
        final GraphRequest request = new GraphRequest(
                accessToken,
                account + "/photos",
                postParams,
                HttpMethod.POST);

        // Unlike the other requests here, a Graph error fails the Single, so the screens report
        // that the post failed.
        return Single.create(new SingleOnSubscribe<GraphResponse>() {
            @Override
            public void subscribe(SingleEmitter<GraphResponse> e) throws Exception {
                if (!e.isDisposed()) {
                    try {
                        GraphResponse response = request.executeAndWait();
                        if (response.getError() != null) {
                            // getException turns the request error into an exception, which
                            // becomes the Single's error instead of a response.
                            e.onError(response.getError().getException());
                            return;
                        }
                        e.onSuccess(response);
                    } catch (Exception ex) {
                        e.onError(ex);
                    }
                }
            }
        });
    }


    /**
     * Retrieves the details of a post
     * @param id the id of the post
     * @param accessToken the access token used for the request
     */
    public static SingleSource<GraphResponse> getPostDetails(String id, AccessToken accessToken) {
        // An empty parameter bundle asks the Graph API for the node's default fields; the return
        // type is SingleSource, so callers wrap it to use Single operators.
        Bundle postParams = new Bundle();
        final GraphRequest request = new GraphRequest(accessToken, id, postParams, HttpMethod.GET);

        return Single.create(new SingleOnSubscribe<GraphResponse>() {
            @Override
            public void subscribe(SingleEmitter<GraphResponse> e) throws Exception {
                if (!e.isDisposed()) {
                    try {
                        GraphResponse response = request.executeAndWait();
                        e.onSuccess(response);
                    } catch (Exception ex) {
                        e.onError(ex);
                    }
                }
            }
        });
    }
}
