// Stand-in for the Facebook login service (a sign-in service, not rebuilt). LoginManager starts
// FacebookActivity with its login request; these build the result that activity returns: a new
// access token, a cancel or an error.
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginStandIn {

    /**
     * What a login that the user fully accepts grants: the asked permissions and those the current
     * token holds.
     */
    public static Set<String> permissions(Intent loginIntent) {
        Set<String> permissions = new HashSet<>(request(loginIntent).getPermissions());
        if (AccessToken.getCurrentAccessToken() != null) {
            permissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
        }
        return permissions;
    }

    /**
     * A successful login with a token, issued by the Graph API, that holds the granted permissions.
     */
    public static Intent grant(Intent loginIntent, String userId, String token, Set<String> granted) {
        LoginClient.Request request = request(loginIntent);
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId, granted, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L), new Date());
        return result(LoginClient.Result.createTokenResult(request, accessToken));
    }

    public static Intent cancel(Intent loginIntent) {
        return result(LoginClient.Result.createCancelResult(request(loginIntent), "User canceled log in."));
    }

    public static Intent error(Intent loginIntent, String message) {
        return result(LoginClient.Result.createErrorResult(request(loginIntent), message, null));
    }

    private static LoginClient.Request request(Intent loginIntent) {
        return loginIntent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
    }

    private static Intent result(LoginClient.Result result) {
        return new Intent().putExtra(LoginFragment.RESULT_KEY, result);
    }
}
