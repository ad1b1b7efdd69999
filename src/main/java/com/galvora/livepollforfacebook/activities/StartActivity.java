/*
 * Launcher that puts the four poll screens behind a Facebook login. Each button click asks
 * RxFacebookUtils for the public_profile read permission through the shared CallbackManager, and
 * onActivityResult has to forward the login result to that manager for the request to finish. A
 * successful login opens the poll screen chosen by the clicked button's id, passing true for live
 * video and false for a picture post; an error shows a toast.
 */
package com.galvora.livepollforfacebook.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;
import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.utils.RxFacebookUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Collections;

/**
 * Launcher: logs the user in with read permissions, then opens the poll screen of the clicked
 * button, as a picture post or a live video.
 */
public class StartActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and used both by every login request and by onActivityResult, so it
     * exists before any click.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Set as android:onClick of the four buttons in activity_start.
     */
    public void openPoll(final View button) {
        // Each click starts its own login request; button is final so the observer can read its id
        // when the result comes.
        RxFacebookUtils.requestReadPermissions(this, callbackManager, Collections.singletonList("public_profile"))
                .subscribe(new Observer<LoginResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LoginResult value) {
                        // An id not listed here opens nothing.
                        switch (button.getId()) {
                            case R.id.open_two_choice_picture:
                                XChoicePollActivity.start(StartActivity.this, false);
                                break;
                            case R.id.open_two_choice_live:
                                XChoicePollActivity.start(StartActivity.this, true);
                                break;
                            case R.id.open_millionair_picture:
                                MillionairPollActivity.start(StartActivity.this, false);
                                break;
                            case R.id.open_millionair_live:
                                MillionairPollActivity.start(StartActivity.this, true);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only an error ends up here; a cancelled login is handled in
                        // onActivityResult.
                        Toast.makeText(StartActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what lets the login flow deliver its result to the observer set up in
        // openPoll.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // A cancelled login reaches no observer, so it is told here.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, R.string.login_cancelled, Toast.LENGTH_SHORT).show();
        }
    }
}
