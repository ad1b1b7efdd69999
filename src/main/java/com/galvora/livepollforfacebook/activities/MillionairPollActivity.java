/*
 * Lets the user set up a quiz-style poll of two to four items, each with a reaction and an image,
 * and then publish it to the current user's timeline or to a managed page, either as one rendered
 * still image or as a live stream. Edits from the text fields, spinners and pickers all go into a
 * single PollConfig, which Icepick keeps across activity recreation. The publish button first
 * obtains the publish permissions. The `live` intent extra then chooses the path: a still image is
 * rendered and posted, or a stream URL is requested and the stream service is started with the
 * config. Successful posts are also logged to Firebase Realtime Database nodes keyed by the
 * device's display language.
 */
package com.galvora.livepollforfacebook.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kobakei.ratethisapp.RateThisApp;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.galvora.livepollforfacebook.CastingHelper;
import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.models.LivePollPost;
import com.galvora.livepollforfacebook.models.Page;
import com.galvora.livepollforfacebook.models.PollConfig;
import com.galvora.livepollforfacebook.models.PostPrivacy;
import com.galvora.livepollforfacebook.models.Reaction;
import com.galvora.livepollforfacebook.models.StaticPollPost;
import com.galvora.livepollforfacebook.services.StreamService;
import com.galvora.livepollforfacebook.ui.IconRow;
import com.galvora.livepollforfacebook.ui.ReactionIconImageView;
import com.galvora.livepollforfacebook.utils.PollConfigBundler;
import com.galvora.livepollforfacebook.utils.RxFacebookUtils;
import com.squareup.picasso.Picasso;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import icepick.Icepick;
import icepick.State;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.parceler.Parcels;

/**
 * Reads and writes the shared `pollConfig` from UI callbacks, the picker dialogs and Rx
 * subscribers that deliver on the main thread. Views are bound by ButterKnife in onCreate, so no
 * bound field may be used before that call.
 */
public class MillionairPollActivity extends BasePollConfigActivity {
    @BindView(R.id.post_title)
    EditText postTitle;
    @BindView(R.id.post_description)
    EditText postDescription;

    /**
     * The four arrays below line up by index, so item i uses changeIcons[i], changeImages[i] and
     * configIcons[i]. The click handler relies on this to turn a clicked view back into a poll
     * item index.
     */
    @BindViews({R.id.changeIcon1, R.id.changeIcon2, R.id.changeIcon3, R.id.changeIcon4})
    LinearLayout[] changeIcons;

    @BindViews({R.id.changeImage1, R.id.changeImage2, R.id.changeImage3, R.id.changeImage4})
    LinearLayout[] changeImages;

    @BindViews({R.id.configIcon1, R.id.configIcon2, R.id.configIcon3, R.id.configIcon4})
    ReactionIconImageView[] configIcons;

    @BindView(R.id.watermark)
    AutoResizeTextView watermark;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.streamingOverlay)
    LinearLayout streamingOverlay;
    @BindView(R.id.publish)
    Button publish;
    @BindView(R.id.adView)
    AdView adView;
    @BindView(R.id.videoTitle)
    EditText videoTitle;
    @BindView(R.id.profilePicture)
    ImageView profilePicture;
    @BindView(R.id.accountSpinner)
    MaterialSpinner accountSpinner;
    @BindView(R.id.counterSpinner)
    MaterialSpinner counterSpinner;
    @BindView(R.id.privacySpinner)
    MaterialSpinner privacySpinner;
    @BindView(R.id.stopStreaming)
    Button stopStreaming;
    /**
     * Picker options built once in onCreate and reused each time an item image is changed.
     */
    private PickSetup pickSetup;
    /**
     * Receives login and permission results through onActivityResult, which forwards every result
     * to it; the permission requests in this class depend on that forwarding.
     */
    private CallbackManager callbackManager;
    /**
     * Created again in each onStart and unregistered in onStop, so it is only registered while the
     * activity is visible.
     */
    private BroadcastReceiver stopStreamBroadcastReceiver;
    /**
     * Set from the "live" intent extra, with false when the extra is absent. It decides whether
     * publishing starts a stream or posts a still image.
     */
    private  boolean live;

    /**
     * Holds the subscription of the still-image post so that onNext can dispose of it after the
     * first response.
     */
    private Disposable getSingleBitmapDisposable;

    /**
     * Accounts shown in the account spinner. The background callable in initProfilesList replaces
     * the list, and the main-thread subscriber then reads this field.
     */
    private ArrayList<Page> pages = new ArrayList<>();

    /**
     * Restored by Icepick in onCreate and onRestoreInstanceState, so after a recreation it is
     * non-null and the default setup in onCreate is skipped.
     */
    @State(PollConfigBundler.class)
    public PollConfig pollConfig;
    private FirebaseDatabase database;

    /**
     * Entry point for callers. `live` travels as the "live" extra that onCreate reads back.
     */
    public static void start(Context context, boolean live) {
        Intent starter = new Intent(context, MillionairPollActivity.class);
        starter.putExtra("live", live);
        context.startActivity(starter);
    }

    /**
     * Falls back to 4 while no config exists. onCreate depends on this because it sizes the
     * default arrays before creating the config.
     */
    public int getCount() {
        if (pollConfig == null) {
            return 4;
        } else {
            return pollConfig.getPollItemCount();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the @State fields, including pollConfig through PollConfigBundler, into the saved
        // bundle.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring here, before any view setup, means a saved config replaces the defaults. If
        // savedInstanceState is null, pollConfig stays null and the defaults below are built.
        Icepick.restoreInstanceState(this, savedInstanceState);

        setContentView(R.layout.millionair_poll_activity);
        ButterKnife.bind(this);

        AdRequest adRequest = new AdRequest
                .Builder()
                .build();
        // If the ad fails to load, the ad view is hidden so that it takes no space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(adRequest);

        live = getIntent().getBooleanExtra("live", false);

        database = FirebaseDatabase.getInstance();
        // Builds a first-run config. Because pollConfig is still null, every getCount call here
        // returns 4. That gives four items whose images alternate between the two bundled raw
        // resources (0 and 2 get the first, 1 and 3 the second), with reactions taken in
        // declaration order from Reaction.values()[0..3].
        if (pollConfig == null) {
            String kanye1 = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.poll_default_1;
            String kanye2 = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.poll_default_2;

            // The arrays are sized by the same getCount value that the config's item count is then
            // set from, so the count and array lengths match.
            String[] defaultImages = new String[getCount()];
            Reaction[] defaultReactions = new Reaction[getCount()];
            for (int i = 0; i < getCount(); i++) {
                if (i % 2 == 0) {
                    defaultImages[i] = kanye1;
                } else {
                    defaultImages[i] = kanye2;
                }
                defaultReactions[i] = Reaction.values()[i];
            }

            pollConfig = new PollConfig();
            pollConfig.setPollItemCount(defaultImages.length);
            pollConfig.setImages(defaultImages);
            pollConfig.setReactions(defaultReactions);
            pollConfig.setTitle(getString(R.string.config_title_placeholder));
            pollConfig.setPostTitle(getString(R.string.config_title_placeholder));
            pollConfig.setPostDescription(getString(R.string.config_description_placeholder));
            pollConfig.setPrivacy(PostPrivacy.EVERYONE);
        }

        // Waits for the first layout pass, when the decor view has a real width, to set the title
        // padding. The listener removes itself first so that it runs only once.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getWindow().getDecorView().getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        for (int i = 0; i < 6; i++) {
                            // The height given is 56% of the width. For example, a width of 1080
                            // gives (int) 604.8 = 604.
                            CastingHelper.setRelativePaddingOnTitle(
                                    title,
                                    MillionairPollActivity.this,
                                    getWindow().getDecorView().getWidth(),
                                    (int) (0.56 * getWindow().getDecorView().getWidth()));
                        }
                    }
                });

        // Copies each configured reaction into its icon. This loop assumes the reactions array has
        // at least getCount() entries.
        for (int i = 0; i < getCount(); i++) {
            configIcons[i].setReaction(pollConfig.getReactions()[i]);
        }

        initPrivacySpinner();
        initCounterSpinner();
        // Loads the account list in the background, using any page restored with the config as the
        // first entry.
        initProfilesList(pollConfig.getPage());
        showHidePollItems();

        // Setting this text fires the @OnTextChanged handlers, which write the same values back
        // into pollConfig and, for videoTitle, also into the preview title.
        videoTitle.setText(pollConfig.getTitle());
        postTitle.setText(pollConfig.getPostTitle());
        postDescription.setText(pollConfig.getPostDescription());

        pickSetup = new PickSetup()
                .setButtonOrientation(LinearLayout.HORIZONTAL)
                .setGalleryIcon(R.mipmap.gallery_colored)
                .setCameraIcon(R.mipmap.camera_colored);

        // Records a launch with the rating library and shows its dialog if its own conditions are
        // met.
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);

        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void hideAds() {
        adView.setVisibility(View.GONE);
        watermark.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the Facebook callback manager so that pending login or permission
        // requests can complete.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers onStop running without an earlier onStart having created a
        // receiver.
        if (stopStreamBroadcastReceiver != null) {
            unregisterReceiver(stopStreamBroadcastReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the text fields when the activity becomes visible again.
        postTitle.invalidate();
        videoTitle.invalidate();
        postDescription.invalidate();

        // Waits for the "STOPPED_STREAM_ACTION" broadcast. If the stopped stream reported more
        // than 500 reactions in total, the rating dialog is forced open. A missing extra reads as
        // 0 and so never triggers it.
        stopStreamBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int totalReactionCount = intent.getIntExtra("totalReactionCount", 0);
                if (totalReactionCount > 500) {
                    RateThisApp.showRateDialog(MillionairPollActivity.this);
                }
            }
        };
        registerReceiver(stopStreamBroadcastReceiver, new IntentFilter("STOPPED_STREAM_ACTION"));
    }

    @Override
    public void hideStreamingOverlay() {
        streamingOverlay.setVisibility(View.GONE);
    }

    @Override
    public void showStreamingOverlay() {
        streamingOverlay.setVisibility(View.VISIBLE);
    }

    private void initPrivacySpinner() {
        // privacyList and privacyStrings are parallel arrays. The spinner's selected position
        // indexes privacyList, so the two must keep the same order. For example, position 3 is
        // SELF.
        final PostPrivacy[] privacyList = {
                PostPrivacy.EVERYONE,
                PostPrivacy.ALL_FRIENDS,
                PostPrivacy.FRIENDS_OF_FRIENDS,
                PostPrivacy.SELF
        };

        String[] privacyStrings = {
                getString(PostPrivacy.EVERYONE.getHumanString()),
                getString(PostPrivacy.ALL_FRIENDS.getHumanString()),
                getString(PostPrivacy.FRIENDS_OF_FRIENDS.getHumanString()),
                getString(PostPrivacy.SELF.getHumanString()),
        };

        privacySpinner.setItems(privacyStrings);

        privacySpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                pollConfig.setPrivacy(privacyList[position]);
            }
        });
    }

    /**
     * Offers 2 to 4 items. Without premium, only 2 may be chosen: choosing "3" or "4" resets the
     * spinner to index 0 ("2") and opens the unlock dialog, and the config's count stays as it
     * was.
     */
    private void initCounterSpinner() {
        counterSpinner.setItems("2", "3", "4");
        counterSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                if (Integer.parseInt(item) > 2 && !isPremiumUnlocked()) {
                    view.setSelectedIndex(0);
                    showUnlockPremiumDialog();
                } else {
                    // Valid choices update the count and then show or hide the matching rows at
                    // once.
                    pollConfig.setPollItemCount(Integer.parseInt(item));
                    showHidePollItems();
                }
            }
        });
    }

    /**
     * Shows the first getCount() items and hides the rest. For example, a count of 2 shows rows 0
     * and 1 and hides rows 2 and 3. Each row is hidden through the icon's parent view together
     * with its image button.
     */
    private void showHidePollItems() {
        for (int i = 0; i < configIcons.length; i++) {
            if (getCount() > i) {
                ((View) configIcons[i].getParent()).setVisibility(View.VISIBLE);
                changeImages[i].setVisibility(View.VISIBLE);
            } else {
                ((View) configIcons[i].getParent()).setVisibility(View.GONE);
                changeImages[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the account list on an IO thread and fills the spinner on the main thread. The order
     * is the given page (if any), then the user's own "me" entry (unless the given page already
     * was "me"), then, only if manage_pages was granted, each managed page whose perms include
     * CREATE_CONTENT. For example, with no saved page and no manage_pages, the list is just
     * ["me"].
     */
    private void initProfilesList(final Page page) {
        Observable
                .fromCallable(new Callable<ArrayList<Page>>() {
                    @Override
                    public ArrayList<Page> call() throws Exception {

                        Gson gson = new Gson();
                        // A reload after manage_pages was granted starts a new list.
                        pages = new ArrayList<>();

                        if (page != null) {
                            pages.add(page);
                        }

                        if (page == null || !page.getId().equalsIgnoreCase("me")) {
                            // No point in trying again if the current page which probably could of been passed from bundle was the user
                            GraphRequest meRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "me", null, HttpMethod.GET);
                            // A blocking call is allowed here because the callable runs on
                            // Schedulers.io(). If the response lacks "name", the exception goes to
                            // onError below, which does nothing, so the spinner stays unfilled.
                            GraphResponse meRequestResponse = meRequest.executeAndWait();

                            Page mePage = new Page();
                            mePage.setId("me");
                            mePage.setAccessToken(AccessToken.getCurrentAccessToken().getToken());
                            mePage.setName(meRequestResponse.getJSONObject().getString("name"));
                            pages.add(mePage);
                        }

                        // Without manage_pages, the me/accounts request is skipped and only the
                        // entries added so far are returned.
                        if (!AccessToken.getCurrentAccessToken().getPermissions().contains("manage_pages")) {
                            return pages;
                        }

                        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/accounts", null, HttpMethod.GET);
                        GraphResponse response = request.executeAndWait();

                        if (response.getError() == null) {
                            try {
                                JSONArray data = response.getJSONObject().getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    // Each entry of the "data" array is parsed with Gson into a
                                    // Page, which also carries that page's own access token. This
                                    // inner `page` hides the method parameter within the loop.
                                    final Page page = gson.fromJson(data.getJSONObject(i).toString(), Page.class);
                                    if (page.getPerms().contains("CREATE_CONTENT")) {
                                        pages.add(page);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                        return pages;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Page>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ArrayList<Page> value) {
                        // Shows the first entry's picture. The config's page is not changed until
                        // the user picks an entry in the spinner.
                        if (pages.size() > 0) {
                            showProfilePicture(pages.get(0).getId());
                        }

                        // A single entry and no manage_pages means only "me" is listed, so a
                        // pseudo-entry is appended that asks for the permission when it is
                        // selected.
                        if (pages.size() == 1 && !AccessToken.getCurrentAccessToken().getPermissions().contains("manage_pages")) {
                            // Extra entry that acts as a button to ask for the manage_pages permission
                            Page bogusPageAsButton = new Page();
                            bogusPageAsButton.setId("manage_pages_button");
                            bogusPageAsButton.setName(getString(R.string.post_to_page));
                            pages.add(bogusPageAsButton);
                        }

                        accountSpinner.setItems(pages);
                        accountSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Page>() {
                            @Override
                            public void onItemSelected(MaterialSpinner view, int position, long id, Page item) {
                                // Choosing the pseudo-entry snaps the spinner back to the first
                                // account and starts the permission request instead of storing the
                                // choice.
                                if (item.getId().equalsIgnoreCase("manage_pages_button")) {
                                    view.setSelectedIndex(0);
                                    requestPagesPermission();
                                } else {
                                    pollConfig.setPage(item);
                                    showProfilePicture(item.getId());
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks for manage_pages. Once it is granted, the spinner is collapsed and the account list is
     * rebuilt around the currently chosen page, so managed pages now appear. A refusal or error is
     * ignored.
     */
    private void requestPagesPermission() {
        RxFacebookUtils.requestPublishPermissions(MillionairPollActivity.this, callbackManager, Collections.singletonList("manage_pages"))
                .subscribe(new Observer<LoginResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(LoginResult value) {
                        accountSpinner.collapse();
                        initProfilesList(pollConfig.getPage());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the Graph API for `<id>/picture` with redirect=false, so the response is JSON holding
     * data.url instead of the image itself. Picasso then loads that URL into the avatar view.
     * Error responses leave the current picture unchanged.
     */
    private void showProfilePicture(final String id) {
        Bundle params = new Bundle();
        params.putBoolean("redirect", false);
        new GraphRequest(AccessToken.getCurrentAccessToken(), id + "/picture", params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() == null) {
                    try {
                        Picasso.with(MillionairPollActivity.this)
                                .load(response.getJSONObject().getJSONObject("data").getString("url"))
                                .into(profilePicture);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }
        }).executeAsync();
    }

    @OnTextChanged(R.id.videoTitle)
    public void onTitleTextChanged(Editable editable) {
        title.setText(editable.toString());
        pollConfig.setTitle(editable.toString());
    }

    @OnTextChanged(R.id.post_description)
    public void onPostDescriptionChanged(Editable editable) {
        pollConfig.setPostDescription(editable.toString());
    }

    @OnTextChanged(R.id.post_title)
    public void onPostTitleChanged(Editable editable) {
        pollConfig.setPostTitle(editable.toString());
    }

    /**
     * changeImage5/6 and changeIcon5/6 are bound here, but only items 1 to 4 have cases below, so
     * clicks on the others do nothing.
     */
    @OnClick({
            R.id.title,
            R.id.changeImage1,
            R.id.changeImage2,
            R.id.changeImage3,
            R.id.changeImage4,
            R.id.changeImage5,
            R.id.changeImage6,
            R.id.changeIcon1,
            R.id.changeIcon2,
            R.id.changeIcon3,
            R.id.changeIcon4,
            R.id.changeIcon5,
            R.id.changeIcon6})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changeIcon1:
            case R.id.changeIcon2:
            case R.id.changeIcon3:
            case R.id.changeIcon4:
                // Show reaction picker
                View reactionList = LayoutInflater.from(this).inflate(R.layout.reaction_list, null, false);
                ReactionListViewHolder reactionListViewHolder = new ReactionListViewHolder(reactionList);
                final MaterialDialog dialog = new MaterialDialog.Builder(MillionairPollActivity.this)
                        .customView(reactionList, true)
                        .title(R.string.config_pick_reaction)
                        .show();

                // Turns the clicked view into its item index by its position in the bound array.
                // For example, changeIcon3 gives 2, which then indexes configIcons and the
                // config's reactions.
                final int reactionIndex = Arrays.asList(changeIcons).indexOf(view);

                // The chosen reaction updates both the preview icon and the config, and then the
                // dialog closes.
                reactionListViewHolder.setOnReactionPickedListener(new ReactionListViewHolder.OnReactionPickedListener() {
                    @Override
                    public void reactionPicked(Reaction reaction) {
                        configIcons[reactionIndex].setReaction(reaction);
                        pollConfig.setReaction(reactionIndex, reaction);
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.changeImage1:
            case R.id.changeImage2:
            case R.id.changeImage3:
            case R.id.changeImage4:
                // Uses the same array-position lookup as the icons. For example, changeImage1
                // gives 0.
                final int imageIndex = Arrays.asList(changeImages).indexOf(view);
                PickImageDialog.build(pickSetup, new IPickResult() {
                    @Override
                    public void onPickResult(PickResult pickResult) {
                        // The first item's image is also the background of the quiz.
                        if (imageIndex == 0) {
                            pollConfig.setBackgroundImage(pickResult.getUri().toString());
                        }
                        pollConfig.setImage(imageIndex, pickResult.getUri().toString());
                    }
                }).show(MillionairPollActivity.this);
                break;
        }
    }

    @OnClick(R.id.publish)
    public void publishStillImage() {
        checkPermissionsBeforePublishing()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LoginResult value) {
                        if (live) {
                            publishStream();
                        } else {
                            getAndPostBitmapToFacebook();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MillionairPollActivity.this, R.string.failed_to_get_permission_from_facebook, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A page whose id is not "me" needs publish_pages together with publish_actions. A null page
     * or the "me" entry needs publish_actions only.
     */
    private Observable<LoginResult> checkPermissionsBeforePublishing() {
        if (pollConfig.getPage() != null && !pollConfig.getPage().getId().equals("me")) {
            // Posting to a page
            return RxFacebookUtils.requestPublishPermissions(this, callbackManager, Arrays.asList("publish_pages", "publish_actions"));
        } else {
            // Posting to myself
            return RxFacebookUtils.requestPublishPermissions(this, callbackManager, Arrays.asList("publish_actions"));
        }
    }

    /**
     * Renders the poll at 1280x720 through CastingHelper and takes only the first bitmap it emits.
     * Posting moves to an IO thread, and the result is handled on the main thread. The premium
     * flag is stored on the config before rendering, so CastingHelper receives it with the rest of
     * the config.
     */
    private void getAndPostBitmapToFacebook() {
        pollConfig.setPremium(isPremiumUnlocked());
        CastingHelper castingHelper = new CastingHelper(this, pollConfig, 1280, 720, false);
        // A blocking, non-cancelable dialog that stays up until onNext or onError dismisses it.
        final MaterialDialog loading = new MaterialDialog
                .Builder(MillionairPollActivity.this)
                .title(R.string.generating_image)
                .progressIndeterminateStyle(false)
                .cancelable(false)
                .show();

        castingHelper.getSingleBitmap().take(1)
                .observeOn(Schedulers.io())
                .flatMap(new Function<Bitmap, ObservableSource<GraphResponse>>() {
                    @Override
                    public ObservableSource<GraphResponse> apply(Bitmap bitmap) throws Exception {
                        String pageId = "me";
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        // When a page is chosen, the post is made with that page's own token. The
                        // token is wrapped in an AccessToken that reuses the current user's id,
                        // permissions, expiry and last refresh, and the page id is the target.
                        // Otherwise the user's token and "me" are used.
                        if (pollConfig.getPage() != null) {
                            pageId = pollConfig.getPage().getId();
                            accessToken = new AccessToken(
                                    pollConfig.getPage().getAccessToken(),
                                    getApplicationContext().getString(R.string.facebook_app_id),
                                    AccessToken.getCurrentAccessToken().getUserId(),
                                    AccessToken.getCurrentAccessToken().getPermissions(),
                                    null,
                                    AccessTokenSource.FACEBOOK_APPLICATION_SERVICE,
                                    AccessToken.getCurrentAccessToken().getExpires(),
                                    AccessToken.getCurrentAccessToken().getLastRefresh());
                        }
                        return RxFacebookUtils.postBitmap(bitmap, accessToken, pageId, pollConfig.getPrivacy()).toObservable();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GraphResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that onNext can dispose of the chain once a response has
                        // arrived.
                        getSingleBitmapDisposable = d;
                    }

                    @Override
                    public void onNext(GraphResponse value) {
                        if (!getSingleBitmapDisposable.isDisposed()) {
                            getSingleBitmapDisposable.dispose();
                        }
                        loading.dismiss();
                        Toast.makeText(MillionairPollActivity.this, R.string.successfully_posted_to_facebook, Toast.LENGTH_SHORT).show();
                        try {
                            // Logs the post's title and Graph id under a node named after the
                            // device's display language. Any failure here is swallowed, so logging
                            // never affects the success toast shown above.
                            DatabaseReference questionsRef = database.getReference("questions2/" + Locale.getDefault().getDisplayLanguage());
                            questionsRef.push().setValue(new StaticPollPost(pollConfig.getTitle(), value.getJSONObject().optString("id")));
                        } catch (Exception e) {
                            // Something went wrong
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading.dismiss();
                        Toast.makeText(MillionairPollActivity.this, R.string.failed_to_post, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Requests a live video stream URL for the chosen target and privacy. On a good response it
     * stores the URL, the content id, a fresh database log node and the premium flag in the
     * config, and then starts the stream service. A second Graph request then fetches the post
     * details whose embed HTML is logged.
     */
    public void publishStream() {
        final MaterialDialog loading = new MaterialDialog
                .Builder(MillionairPollActivity.this)
                .title(R.string.starting_stream)
                .progressIndeterminateStyle(false)
                .cancelable(false)
                .show();

        String pageId = "me";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (pollConfig.getPage() != null) {
            pageId = pollConfig.getPage().getId();
        }
        // Same page-token wrapping as in the still-image post, so a page stream is created with
        // the page's token.
        if (pollConfig.getPage() != null) {
            pageId = pollConfig.getPage().getId();
            accessToken = new AccessToken(
                    pollConfig.getPage().getAccessToken(),
                    getApplicationContext().getString(R.string.facebook_app_id),
                    AccessToken.getCurrentAccessToken().getUserId(),
                    AccessToken.getCurrentAccessToken().getPermissions(),
                    null,
                    AccessTokenSource.FACEBOOK_APPLICATION_SERVICE,
                    AccessToken.getCurrentAccessToken().getExpires(),
                    AccessToken.getCurrentAccessToken().getLastRefresh());
        }

        // A final copy is needed because the anonymous Function below captures the token.
        final AccessToken finalAccessToken = accessToken;
        RxFacebookUtils.getStreamUrl(pollConfig.getPrivacy(), pageId, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<GraphResponse, SingleSource<GraphResponse>>() {
                    @Override
                    public SingleSource<GraphResponse> apply(GraphResponse response) throws Exception {

                        // The config is filled in before startStream, because the service receives
                        // its own parcelled copy of the config at that moment. For example, the
                        // log node's URL set here is what onSuccess later writes to.
                        if (response.getError() == null) {
                            try {
                                DatabaseReference questionsRef = database.getReference("1020213/live/" + Locale.getDefault().getDisplayLanguage());
                                DatabaseReference node = questionsRef.push();
                                pollConfig.setLogRef(node.getRef().toString());
                                pollConfig.setStreamUrl(response.getJSONObject().getString("stream_url"));
                                pollConfig.setContentId(response.getJSONObject().getString("id"));
                                pollConfig.setPremium(isPremiumUnlocked());
                                startStream();
                                showStreamingOverlay();
                                loading.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                // Rethrowing sends a response missing stream_url or id to onError,
                                // which dismisses the dialog and shows the failure toast.
                                throw e;
                            }
                        }
                        return Single.just(response);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<GraphResponse, SingleSource<GraphResponse>>() {
                    @Override
                    public SingleSource<GraphResponse> apply(GraphResponse response) throws Exception {
                        // Runs on an IO thread and looks up the created video by its id, using the
                        // same token as the stream request.
                        return RxFacebookUtils.getPostDetails(response.getJSONObject().getString("id"), finalAccessToken);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<GraphResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(GraphResponse response) {
                        // The embed HTML is only logged for a page other than "me" whose privacy
                        // is set and is not SELF, and only when the details request succeeded.
                        // Both writes catch their own exceptions, so one failing does not block
                        // the other.
                        if (pollConfig.getPage() != null && !pollConfig.getPage().getId().equals("me") &&
                                !(pollConfig.getPrivacy() == null || pollConfig.getPrivacy().equals(PostPrivacy.SELF))
                                && response.getError() == null) {
                            try {
                                // Writes into the node reserved before the stream started, using
                                // the URL stored in the config.
                                DatabaseReference node = database.getReferenceFromUrl(pollConfig.getLogRef());
                                node.setValue(new LivePollPost(response.getJSONObject().getString("embed_html"), pollConfig.getTitle()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }

                            try {
                                // Overwrites a single fixed node with this stream's embed HTML and
                                // title each time the condition above holds.
                                DatabaseReference questionsRef = database.getReference("1020213/latest");
                                questionsRef.setValue(new LivePollPost(response.getJSONObject().getString("embed_html"), pollConfig.getTitle()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading.dismiss();
                        Toast.makeText(MillionairPollActivity.this, R.string.failed_to_post, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sends the whole config to StreamService, wrapped with Parceler under the "pollConfig" extra.
     */
    private void startStream() {
        Intent serviceIntent = new Intent(MillionairPollActivity.this, StreamService.class);
        serviceIntent.putExtra("pollConfig", Parcels.wrap(pollConfig));
        startService(serviceIntent);
    }

    /**
     * Compares class names against the running services that ActivityManager reports.
     * Integer.MAX_VALUE as the limit asks for all of them.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Binds the six reaction rows of the picker layout and reports the tapped reaction to a
     * listener. Each row id maps to one Reaction, for example heart to Reaction.love.
     */
    static class ReactionListViewHolder {
        @BindView(R.id.like)
        IconRow like;
        @BindView(R.id.heart)
        IconRow heart;
        @BindView(R.id.haha)
        IconRow haha;
        @BindView(R.id.wow)
        IconRow wow;
        @BindView(R.id.sad)
        IconRow sad;
        @BindView(R.id.angry)
        IconRow angry;

        OnReactionPickedListener onReactionPickedListener;

        ReactionListViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick({R.id.like, R.id.heart, R.id.haha, R.id.wow, R.id.sad, R.id.angry})
        public void onClick(View view) {
            Reaction selectedReaction = null;

            switch (view.getId()) {
                case R.id.like:
                    selectedReaction = Reaction.like;
                    break;
                case R.id.heart:
                    selectedReaction = Reaction.love;
                    break;
                case R.id.haha:
                    selectedReaction = Reaction.haha;
                    break;
                case R.id.wow:
                    selectedReaction = Reaction.wow;
                    break;
                case R.id.sad:
                    selectedReaction = Reaction.sad;
                    break;
                case R.id.angry:
                    selectedReaction = Reaction.angry;
                    break;
            }

            // Ids with no mapping leave selectedReaction null, and nothing is reported when no
            // listener is set.
            if (selectedReaction != null && getOnReactionPickedListener() != null) {
                getOnReactionPickedListener().reactionPicked(selectedReaction);
            }
        }

        public OnReactionPickedListener getOnReactionPickedListener() {
            return onReactionPickedListener;
        }

        public void setOnReactionPickedListener(OnReactionPickedListener onReactionPickedListener) {
            this.onReactionPickedListener = onReactionPickedListener;
        }

        public interface OnReactionPickedListener {
            void reactionPicked(Reaction reaction);
        }
    }

    /**
     * Asks the running stream to stop by broadcasting "STOP_STREAM_ACTION". The stream's reaction
     * total comes back later through the "STOPPED_STREAM_ACTION" receiver registered in onStart.
     */
    @OnClick(R.id.stopStreaming)
    public void onViewClicked() {
        sendBroadcast(new Intent("STOP_STREAM_ACTION"));
    }
}
