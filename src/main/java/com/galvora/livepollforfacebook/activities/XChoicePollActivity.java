/*
 * Lets the user set up a poll of two to six image-and-reaction items, preview it, and publish it
 * to the user's own timeline or to a managed page, either as a single rendered image post or as a
 * live video. The one PollConfig in pollConfig carries the whole setup: onCreate fills it with
 * defaults unless state was restored, the spinners, text watchers and pickers write into it, and
 * the publish path reads it. Publishing first asks for the needed publish permissions, then either
 * renders a 1280x720 bitmap and uploads it, or creates a live video and hands the config to
 * StreamService through its start intent. Results are logged to the Firebase database, and a
 * broadcast from the streaming side can trigger the rate dialog.
 */
package com.galvora.livepollforfacebook.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.TypedValue;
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
import com.galvora.livepollforfacebook.ui.ReactionIconWithCounter;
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

public class XChoicePollActivity extends BasePollConfigActivity {

    /**
     * Shared setup state for the whole screen. Icepick saves and restores it through
     * PollConfigBundler, so it survives recreation, and onCreate fills defaults only when nothing
     * was restored.
     */
    @State(PollConfigBundler.class)
    public PollConfig pollConfig;
    public int getCount() {
        // Falls back to 2 items while no config exists yet. The value decides how many of the six
        // item slots showHidePollItems shows.
        return this.pollConfig == null ? 2 : this.pollConfig.getPollItemCount();
    }
    @BindView(R.id.post_description) EditText postDescription;
    @BindView(R.id.post_title) EditText postTitle;
    @BindView(R.id.videoTitle) EditText videoTitle;
    @BindView(R.id.privacySpinner) MaterialSpinner privacySpinner;
    @BindView(R.id.counterSpinner) MaterialSpinner counterSpinner;
    @BindView(R.id.accountSpinner) MaterialSpinner accountSpinner;
    @BindView(R.id.profilePicture) ImageView profilePicture;
    @BindView(R.id.title) TextView title;

    @BindView(R.id.adView) AdView adView;

    @BindView(R.id.watermark) AutoResizeTextView watermark;
    @BindView(R.id.streamingOverlay) LinearLayout streamingOverlay;
    @BindView(R.id.stopStreaming) Button stopStreaming;

    /**
     * Six fixed slots whose array index is the poll item index, matching the index used in the
     * config's reactions and images arrays. The config icons, change buttons and images below
     * follow the same order.
     */
    @BindViews({R.id.reactionIcon1, R.id.reactionIcon2, R.id.reactionIcon3, R.id.reactionIcon4, R.id.reactionIcon5, R.id.reactionIcon6})
    ReactionIconWithCounter[] reactionIcons;

    @BindViews({R.id.configIcon1, R.id.configIcon2, R.id.configIcon3, R.id.configIcon4, R.id.configIcon5, R.id.configIcon6})
    ReactionIconImageView[] configIcons;

    @BindViews({R.id.changeIcon1, R.id.changeIcon2, R.id.changeIcon3, R.id.changeIcon4, R.id.changeIcon5, R.id.changeIcon6})
    LinearLayout[] changeIcons;

    @BindViews({R.id.changeImage1, R.id.changeImage2, R.id.changeImage3, R.id.changeImage4, R.id.changeImage5, R.id.changeImage6})
    LinearLayout[] changeImages;

    @BindViews({R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6})
    ImageView[] images;

    @BindView(R.id.publish) Button publish;

    /**
     * Accounts shown in accountSpinner. initProfilesList replaces it on each load, and onNext
     * reads this field rather than the emitted value.
     */
    private ArrayList<Page> pages = new ArrayList<>();
    private PickSetup pickSetup;

    /**
     * Holds the upload chain's subscription so onNext can dispose it after the first response.
     */
    private Disposable getSingleBitmapDisposable;

    /**
     * Read from the "live" extra, false when missing. It picks the streaming path over the image
     * post in publishStillImage and hides the reaction counters when false.
     */
    private boolean live;
    private FirebaseDatabase database;
    private CallbackManager callbackManager;

    /**
     * Kept so onStop can unregister the same instance that onStart registered.
     */
    private BroadcastReceiver stopStreamBroadcastReceiver;

    /**
     * The "live" extra written here is the one onCreate reads to choose between the streaming and
     * still-image modes.
     */
    public static void start(Context context, boolean live) {
        Intent starter = new Intent(context, XChoicePollActivity.class);
        starter.putExtra("live", live);
        context.startActivity(starter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the @State fields, here pollConfig, into the bundle, so the next onCreate or
        // onRestoreInstanceState can read it back.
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
        // Restoring here, before the null check below, is what lets a recreated activity keep the
        // user's config instead of resetting to defaults.
        Icepick.restoreInstanceState(this, savedInstanceState);
        setContentView(R.layout.two_choice_poll_activity);

        ButterKnife.bind(this);

        // Initialize AdMob
        AdRequest adRequest = new AdRequest.Builder().build();
        // On a failed load the ad view is hidden, so it takes no space in the layout.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(adRequest);

        live = getIntent().getBooleanExtra("live", false);

        database = FirebaseDatabase.getInstance();

        if (pollConfig == null) {
            String kanye1 = "android.resource://" + getPackageName() + "/" + R.raw.poll_default_1;
            String kanye2 = "android.resource://" + getPackageName() + "/" + R.raw.poll_default_2;

            // Defaults alternate between two bundled images, so indexes 0 and 2 get the first and
            // 1 and 3 the second. Reactions are taken in enum order. All six slots get defaults,
            // so a count raised later by the counter spinner finds its items.
            String[] defaultImages = new String[6];
            Reaction[] defaultReactions = new Reaction[6];
            for (int i = 0; i < 6; i++) {
                if (i % 2 == 0) {
                    defaultImages[i] = kanye1;
                } else {
                    defaultImages[i] = kanye2;
                }
                // Needs the Reaction enum to have at least six constants, or this index throws.
                defaultReactions[i] = Reaction.values()[i];
            }

            pollConfig = new PollConfig();
            pollConfig.setPollItemCount(getCount());
            pollConfig.setImages(defaultImages);
            pollConfig.setReactions(defaultReactions);
            pollConfig.setTitle(getString(R.string.config_title_placeholder));
            pollConfig.setPostTitle(getString(R.string.config_title_placeholder));
            pollConfig.setPostDescription(getString(R.string.config_description_placeholder));
            pollConfig.setPrivacy(PostPrivacy.EVERYONE);
        }

        // Register size changes listener so we can readjust the text size on reaction icons
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                for(int i=0; i < 6; i++) {
                    reactionIcons[i].getReactionIcon().setMaxWidthForTotalWidth(getWindow().getDecorView().getWidth() );
                    reactionIcons[i].getReactionCountTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getWindow().getDecorView().getWidth()/20);
                    reactionIcons[i].getReactionIcon().requestLayout();
                    reactionIcons[i].getReactionCountTextView().requestLayout();
                    CastingHelper.setRelativePaddingOnTitle(title, XChoicePollActivity.this, getWindow().getDecorView().getWidth(), (int)(0.56 * getWindow().getDecorView().getWidth()));
                }
            }
        });

        // Applies each configured reaction to both the preview icon and the config icon, and loads
        // each image. The config's reactions array must have no more entries than the six bound
        // slots. resize(0, 720) scales to 720 px high and keeps the aspect ratio.
        for (int i = 0; i < pollConfig.getReactions().length; i++) {
            reactionIcons[i].setReaction(pollConfig.getReactions()[i]);
            configIcons[i].setReaction(pollConfig.getReactions()[i]);
            Picasso.with(this).load(pollConfig.getImages()[i]).resize(0, 720).into(images[i]);
        }

        // The spinners are set up before showHidePollItems, which then shows only the first
        // getCount() slots.
        initPrivacySpinner();
        initCounterSpinner();
        initProfilesList(pollConfig.getPage());
        showHidePollItems();

        // Static posts have no live reaction totals, so the counters are hidden when not live.
        if (!live) {
            for (ReactionIconWithCounter v : reactionIcons) {
                if (v != null) {
                    v.setCounterVisibility(View.GONE);
                }
            }
        }

        // ButterKnife is already bound, so these calls also fire the @OnTextChanged handlers,
        // which write the same values back into pollConfig and copy the video title into the
        // preview title.
        videoTitle.setText(pollConfig.getTitle());
        postTitle.setText(pollConfig.getPostTitle());
        postDescription.setText(pollConfig.getPostDescription());

        pickSetup = new PickSetup().setButtonOrientation(LinearLayout.HORIZONTAL).setGalleryIcon(R.mipmap.gallery_colored).setCameraIcon(R.mipmap.camera_colored);

        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);

        // Created last, but before any permission request can start. onActivityResult forwards
        // login results to it.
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
        // Passes Facebook login and permission results to callbackManager, which completes the
        // Observables from RxFacebookUtils used in requestPagesPermission and
        // checkPermissionsBeforePublishing.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with registration in onStart, so the receiver is only active while the activity is
        // started.
        if (stopStreamBroadcastReceiver != null) {
            unregisterReceiver(stopStreamBroadcastReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        postTitle.invalidate();
        videoTitle.invalidate();
        postDescription.invalidate();
        // Listen for the stopped-stream broadcast
        registerReceiver(stopStreamBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("totalReactionCount", 0) > 500) {
                    RateThisApp.showRateDialog(XChoicePollActivity.this);
                }
            }
        }, new IntentFilter("STOPPED_STREAM_ACTION"));
    }

    @Override
    public void hideStreamingOverlay() {
        if (streamingOverlay != null) {
            streamingOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void showStreamingOverlay() {
        if (streamingOverlay != null) {
            streamingOverlay.setVisibility(View.VISIBLE);
        }
    }

    private void initPrivacySpinner() {
        // privacyList and privacyStrings share their order, so the spinner position indexes
        // straight into privacyList.
        final PostPrivacy[] privacyList = { PostPrivacy.EVERYONE, PostPrivacy.ALL_FRIENDS, PostPrivacy.FRIENDS_OF_FRIENDS, PostPrivacy.SELF };
        final String[] privacyStrings = {
                getString(PostPrivacy.EVERYONE.getHumanString()),
                getString(PostPrivacy.ALL_FRIENDS.getHumanString()),
                getString(PostPrivacy.FRIENDS_OF_FRIENDS.getHumanString()),
                getString(PostPrivacy.SELF.getHumanString())
        };
        privacySpinner.setItems(privacyStrings);
        privacySpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                pollConfig.setPrivacy(privacyList[position]);
            }
        });
    }

    private void initCounterSpinner() {
        // Offers 2 to 4 items here, although the views and defaults cover six.
        counterSpinner.setItems("2", "3", "4");
        counterSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Counts above 2 need premium. Without it, the spinner snaps back to index 0
                // ("2"), the unlock dialog opens, and pollConfig keeps its previous count.
                if (Integer.parseInt(item) > 2 && !isPremiumUnlocked()) {
                    view.setSelectedIndex(0);
                    showUnlockPremiumDialog();
                } else {
                    pollConfig.setPollItemCount(Integer.parseInt(item));
                    showHidePollItems();
                }
            }
        });
    }

    /**
     * Shows slot i only when getCount() > i. For example, a count of 3 shows slots 0 to 2 and
     * hides 3 to 5. It hides the parent containers, so each whole item row disappears.
     */
    private void showHidePollItems() {
        for (int i=0; i < 6; i++) {
            if (getCount() > i) {
                ((View) reactionIcons[i].getParent()).setVisibility(View.VISIBLE);
                ((View) images[i].getParent()).setVisibility(View.VISIBLE);
                ((View) configIcons[i].getParent()).setVisibility(View.VISIBLE);
                changeImages[i].setVisibility(View.VISIBLE);
            } else {
                ((View) reactionIcons[i].getParent()).setVisibility(View.GONE);
                ((View) images[i].getParent()).setVisibility(View.GONE);
                ((View) configIcons[i].getParent()).setVisibility(View.GONE);
                changeImages[i].setVisibility(View.GONE);
            }
        }
    }

    private void initProfilesList(final Page page) {
        // The account list is built on an io thread, because executeAndWait blocks, and delivered
        // on the main thread. Its order is the given page first, then "me" unless that page is
        // already "me" (compared case-insensitively), then managed pages when manage_pages is
        // granted.
        Observable.fromCallable(new Callable<ArrayList<Page>>() {
            @Override
            public ArrayList<Page> call() throws Exception {
                Gson gson = new Gson();
                // A reload after manage_pages was granted starts a new list.
                pages = new ArrayList<>();
                if (page != null) {
                    pages.add(page);
                }
                if (page == null || !page.getId().equalsIgnoreCase("me")) {
                    // Add "me"
                    GraphRequest meRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "me", null, HttpMethod.GET);
                    GraphResponse meRequestResponse = meRequest.executeAndWait();
                    Page mePage = new Page();
                    mePage.setId("me");
                    mePage.setAccessToken(AccessToken.getCurrentAccessToken().getToken());
                    // getString throws if "name" is missing. The error reaches onError, which does
                    // nothing, so the spinner keeps whatever items it had.
                    mePage.setName(meRequestResponse.getJSONObject().getString("name"));
                    pages.add(mePage);
                }

                // Without manage_pages, the list holds only the current page and/or "me".
                if (!AccessToken.getCurrentAccessToken().getPermissions().contains("manage_pages")) {
                    return pages;
                } else {
                    GraphRequest request = new GraphRequest(
                            AccessToken.getCurrentAccessToken(), "me/accounts", null, HttpMethod.GET);
                    GraphResponse response = request.executeAndWait();
                    if (response.getError() == null) {
                        try {
                            // Each entry of "data" is mapped to a Page with Gson. Only pages whose
                            // perms include CREATE_CONTENT are kept, so the list offers only pages
                            // the user can post to.
                            JSONArray data = response.getJSONObject().getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                Page page = gson.fromJson(data.getJSONObject(i).toString(), Page.class);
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
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Page>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ArrayList<Page> value) {
                        // Shows the first entry's picture, which is the given page if there was
                        // one, otherwise "me".
                        if (pages.size() > 0) {
                            showProfilePicture(pages.get(0).getId());
                        }

                        if (pages.size() == 1 && !AccessToken.getCurrentAccessToken().getPermissions().contains("manage_pages")) {
                            // Add a bogus page so user can click on it to request permissions.
                            Page bogusPageAsButton = new Page();
                            // This id is the marker the selection listener checks to start a
                            // permission request instead of choosing a page.
                            bogusPageAsButton.setId("manage_pages_button");
                            bogusPageAsButton.setName(getString(R.string.post_to_page));
                            pages.add(bogusPageAsButton);
                        }

                        accountSpinner.setItems(pages);
                        accountSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Page>() {
                            @Override
                            public void onItemSelected(MaterialSpinner view, int position, long id, Page item) {
                                if (item.getId().equalsIgnoreCase("manage_pages_button")) {
                                    // The selection goes back to index 0 so the placeholder never
                                    // becomes pollConfig's page. After a granted request,
                                    // requestPagesPermission reloads the list.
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

    private void requestPagesPermission() {
        // Uses the shared callbackManager, so the result arrives through onActivityResult. On
        // success, the spinner closes and the list is rebuilt around the currently chosen page. A
        // refused request reaches onError, which leaves the list as it was.
        RxFacebookUtils.requestPublishPermissions(XChoicePollActivity.this, callbackManager, Collections.singletonList("manage_pages"))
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

    private void showProfilePicture(String id) {
        Bundle params = new Bundle();
        // With redirect set to false, the picture edge returns JSON whose data.url field holds the
        // image address, rather than the image itself. That URL is then loaded with Picasso.
        params.putBoolean("redirect", false);
        new GraphRequest(AccessToken.getCurrentAccessToken(), id + "/picture", params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() == null) {
                    try {
                        Picasso.with(XChoicePollActivity.this).load(response.getJSONObject().getJSONObject("data").getString("url")).into(profilePicture);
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
        // The preview title and the config are updated together, so the live preview matches what
        // gets published.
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
     * R.id.title is bound here but matches no case in the switch, so a click on it has no effect
     * in this handler.
     */
    @OnClick({R.id.title, R.id.changeIcon1, R.id.changeIcon2, R.id.changeIcon3, R.id.changeIcon4, R.id.changeIcon5, R.id.changeIcon6,
            R.id.changeImage1, R.id.changeImage2, R.id.changeImage3, R.id.changeImage4, R.id.changeImage5, R.id.changeImage6})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.changeIcon1:
            case R.id.changeIcon2:
            case R.id.changeIcon3:
            case R.id.changeIcon4:
            case R.id.changeIcon5:
            case R.id.changeIcon6:
                View reactionList = LayoutInflater.from(this).inflate(R.layout.reaction_list, null, false);
                ReactionListViewHolder reactionListViewHolder = new ReactionListViewHolder(reactionList);
                final MaterialDialog dialog =
                        new MaterialDialog.Builder(this)
                                .customView(reactionList, true)
                                .title(R.string.config_pick_reaction)
                                .show();
                // The clicked view is looked up in the bound array, so changeIconN maps to index
                // N-1 through the @BindViews order.
                final int reactionIndex = Arrays.asList(changeIcons).indexOf(view);
                reactionListViewHolder.setOnReactionPickedListener(new ReactionListViewHolder.OnReactionPickedListener() {
                    @Override
                    public void reactionPicked(Reaction reaction) {
                        // The preview icon, the config icon and the config entry are all updated
                        // with the same index so they stay in step.
                        reactionIcons[reactionIndex].setReaction(reaction);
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
            case R.id.changeImage5:
            case R.id.changeImage6:
                // Same index mapping as the icons. The picked URI is stored as a string so it can
                // be saved with the config and loaded again by Picasso in onCreate.
                final int imageIndex = Arrays.asList(changeImages).indexOf(view);
                PickImageDialog.build(pickSetup, new IPickResult() {
                    @Override
                    public void onPickResult(PickResult r) {
                        //the returned uri
                        Picasso.with(XChoicePollActivity.this).load(r.getUri()).resize(0, 720).into(images[imageIndex]);
                        pollConfig.setImage(imageIndex, r.getUri().toString());
                    }
                }).show(this);
                break;
        }
    }

    /**
     * Handles both modes: after permissions are granted, live mode starts a stream and otherwise
     * the rendered image is posted.
     */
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
                        // Any failure of the permission request ends here with a toast, and
                        // nothing is published.
                        Toast.makeText(XChoicePollActivity.this, R.string.failed_to_get_permission_from_facebook, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private Observable<LoginResult> checkPermissionsBeforePublishing() {

        // Posting as the user ("me", or no page chosen) needs only publish_actions. Posting to a
        // page also needs publish_pages.
        if (pollConfig.getPage() == null || pollConfig.getPage().getId().equals("me")) {
            return RxFacebookUtils.requestPublishPermissions(this, callbackManager, Arrays.asList("publish_actions"));

        } else {
            return RxFacebookUtils.requestPublishPermissions(this, callbackManager, Arrays.asList("publish_pages", "publish_actions"));
        }
    }

    private void getAndPostBitmapToFacebook() {
        // Set before CastingHelper is built, since the helper receives pollConfig and renders from
        // it.
        pollConfig.setPremium(isPremiumUnlocked());
        CastingHelper castingHelper = new CastingHelper(this, pollConfig, 1280, 720, false);
        final MaterialDialog loading = new MaterialDialog.Builder(this)
                .title(R.string.generating_image)
                .progressIndeterminateStyle(false)
                .cancelable(false)
                .show();

        // take(1) keeps only the first rendered bitmap. The upload then runs on an io thread, and
        // the result is handled on the main thread.
        castingHelper.getSingleBitmap()
                .take(1)
                .observeOn(Schedulers.io())
                .flatMap(new Function<Bitmap, ObservableSource<GraphResponse>>() {
                    @Override
                    public ObservableSource<GraphResponse> apply(Bitmap bitmap) throws Exception {

                        String pageId = "me";
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        // For a page, a token is built from the page's own access token plus the
                        // current user's id, permissions, expiry and refresh time, so the post
                        // goes out as the page. With no page, it posts to "me" with the user
                        // token.
                        if (pollConfig.getPage() != null) {
                            pageId = pollConfig.getPage().getId();
                            accessToken = new AccessToken(pollConfig.getPage().getAccessToken(),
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
                        getSingleBitmapDisposable = d;
                    }

                    @Override
                    public void onNext(final GraphResponse value) {
                        // Disposes the chain after the first response, so the upload handling runs
                        // once.
                        if (!getSingleBitmapDisposable.isDisposed()) {
                            getSingleBitmapDisposable.dispose();
                        }

                        loading.dismiss();

                        Toast.makeText(XChoicePollActivity.this, R.string.successfully_posted_to_facebook, Toast.LENGTH_SHORT).show();

                        try {
                            // Logs the poll title and the new post id under a node named after the
                            // device's display language, for example "questions2/English". Any
                            // failure here is caught, so it cannot undo the success already shown.
                            DatabaseReference questionsRef = database.getReference("questions2/" + Locale.getDefault().getDisplayLanguage());
                            questionsRef.push().setValue(new StaticPollPost(pollConfig.getTitle(), value.getJSONObject().optString("id")));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when rendering or uploading fails. The dialog is dismissed so
                        // the screen is not left blocked, since the dialog is not cancelable.
                        loading.dismiss();
                        Toast.makeText(XChoicePollActivity.this, R.string.failed_to_post, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void publishStream() {
        final MaterialDialog loading = new MaterialDialog.Builder(this)
                .title(R.string.starting_stream)
                .progressIndeterminateStyle(false)
                .cancelable(false)
                .show();

        String pageId = "me";
        // Stream creation uses the user token for "me" or no page, and otherwise a token built
        // from the page's token, as in getAndPostBitmapToFacebook.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (pollConfig.getPage() != null) {
            pageId = pollConfig.getPage().getId();
        }
        if (pollConfig.getPage() != null) {
            pageId = pollConfig.getPage().getId();
            accessToken = new AccessToken(pollConfig.getPage().getAccessToken(),
                    getApplicationContext().getString(R.string.facebook_app_id),
                    AccessToken.getCurrentAccessToken().getUserId(),
                    AccessToken.getCurrentAccessToken().getPermissions(),
                    null,
                    AccessTokenSource.FACEBOOK_APPLICATION_SERVICE,
                    AccessToken.getCurrentAccessToken().getExpires(),
                    AccessToken.getCurrentAccessToken().getLastRefresh());
        }
        // Captured by the second flatMap, so the post details are read with the same token that
        // created the live video.
        final AccessToken finalAccessToken = accessToken;
        RxFacebookUtils.getStreamUrl(pollConfig.getPrivacy(), pageId, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<GraphResponse, SingleSource<GraphResponse>>() {
                    @Override
                    public SingleSource<GraphResponse> apply(GraphResponse response) throws Exception {
                        // The log node reference, stream URL, content id and premium flag must be
                        // set on pollConfig before startStream(), because the service gets the
                        // config through its start intent. The loading dialog is dismissed on this
                        // path, or by onError when the video could not be created.
                        if (response.getError() == null) {
                            try {
                                // A new child is pushed under the live path for the device's
                                // display language. Its URL string is kept in logRef so onSuccess
                                // can write the embed HTML to this exact node later.
                                DatabaseReference questionsRef = database.getReference("1020213/live/").child(Locale.getDefault().getDisplayLanguage());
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
                                // Rethrowing fails the chain, so onError dismisses the loading
                                // dialog and shows the failure toast.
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

                        // Reads the created video's details with the id from the creation
                        // response. onSuccess uses their embed_html.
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
                        // No embed is shared when there is no page, the page id is "me", or the
                        // privacy is null or SELF. Otherwise the embed HTML goes both to this
                        // stream's log node and to the shared "latest" node. Each write is tried
                        // separately, so a failure in one does not skip the other.
                        if (pollConfig.getPage() == null
                                || pollConfig.getPage().getId().equals("me")
                                || pollConfig.getPrivacy() == null
                                | pollConfig.getPrivacy().equals(PostPrivacy.SELF)) {

                        } else {
                            if (response.getError() == null) {

                                try {
                                    // Turns the URL string stored in logRef back into the same
                                    // node pushed before the stream started.
                                    DatabaseReference node = database.getReferenceFromUrl(pollConfig.getLogRef());
                                    node.setValue(new LivePollPost(response.getJSONObject().getString("embed_html"), pollConfig.getTitle()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                                try {
                                    // setValue on a fixed path replaces the earlier value, so this
                                    // node holds only the most recently shared stream.
                                    DatabaseReference questionsRef = database.getReference("1020213/latest");
                                    questionsRef.setValue(new LivePollPost(response.getJSONObject().getString("embed_html"), pollConfig.getTitle()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading.dismiss();
                        Toast.makeText(XChoicePollActivity.this, R.string.failed_to_post, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The config is wrapped with Parceler into the "pollConfig" extra. The service reads the
     * stream URL, content id, log node and premium flag from it, which is why publishStream sets
     * them first.
     */
    private void startStream() {
        Intent serviceIntent = new Intent(this, StreamService.class);
        serviceIntent.putExtra("pollConfig", Parcels.wrap(pollConfig));
        startService(serviceIntent);
    }

    @OnClick(R.id.stopStreaming)
    public void onViewClicked() {
        // Only sends the request. This activity listens for STOPPED_STREAM_ACTION, a different
        // action, and the overlay is hidden through hideStreamingOverlay.
        sendBroadcast(new Intent("STOP_STREAM_ACTION"));
    }

    /**
     * Binds the six rows of an inflated reaction_list view and turns a row click into a Reaction.
     * The heart row maps to Reaction.love.
     */
    static class ReactionListViewHolder {
        @BindView(R.id.like) IconRow like;
        @BindView(R.id.heart) IconRow heart;
        @BindView(R.id.haha) IconRow haha;
        @BindView(R.id.wow) IconRow wow;
        @BindView(R.id.sad) IconRow sad;
        @BindView(R.id.angry) IconRow angry;

        ReactionListViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public interface OnReactionPickedListener {
            public void reactionPicked(Reaction reaction);
        }

        OnReactionPickedListener onReactionPickedListener;

        @OnClick({R.id.angry, R.id.haha, R.id.heart, R.id.like, R.id.sad, R.id.wow})
        public void onClick(View view) {
            Reaction selectedReaction = null;
            switch (view.getId()) {
                case R.id.angry:
                    selectedReaction = Reaction.angry;
                    break;
                case R.id.haha:
                    selectedReaction = Reaction.haha;
                    break;
                case R.id.heart:
                    selectedReaction = Reaction.love;
                    break;
                case R.id.like:
                    selectedReaction = Reaction.like;
                    break;
                case R.id.sad:
                    selectedReaction = Reaction.sad;
                    break;
                case R.id.wow:
                    selectedReaction = Reaction.wow;
                    break;
            }
            // A click before a listener is set, or from an unmatched id, does nothing.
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
    }
}
