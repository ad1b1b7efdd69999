package com.galvora.livepollforfacebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.galvora.livepollforfacebook.models.PollConfig;
import com.galvora.livepollforfacebook.renderers.DefaultPollRenderer;
import com.galvora.livepollforfacebook.renderers.PollRenderer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

/**
 * Renders a poll offscreen at a given size, for a picture post or, frame by frame, for a live
 * stream. Must be created on the main thread, where all rendering happens.
 */
public class CastingHelper {

    private final PollRenderer renderer;
    private Disposable capturing;

    public CastingHelper(Context context, PollConfig pollConfig, int width, int height, boolean showCounters) {
        renderer = new DefaultPollRenderer(pollConfig, context, width, height, showCounters);
    }

    /**
     * Pads the title by title_text_padding scaled from a 1440 px wide reference to the width, as
     * DefaultPollRenderer does for its title.
     */
    public static void setRelativePaddingOnTitle(TextView title, Context context, int width, int height) {
        int padding = (int) (context.getResources().getDimensionPixelSize(R.dimen.title_text_padding) / 1440f * width);
        title.setPadding(padding, padding, padding, padding);
    }

    /**
     * Emits the rendered poll on the main thread once every item's image has loaded, checking
     * every 100 ms.
     */
    public Observable<Bitmap> getSingleBitmap() {
        return Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<Long>() {
                    @Override
                    public boolean test(Long tick) {
                        return renderer.isReady();
                    }
                })
                .map(new Function<Long, Bitmap>() {
                    @Override
                    public Bitmap apply(Long tick) {
                        return renderer.getBitmap(true);
                    }
                });
    }

    public void setReactionCounts(int[] reactionCounts) {
        renderer.setReactionCounts(reactionCounts);
    }

    public int[] getReactionCounts() {
        return renderer.getReactionCounts();
    }

    /**
     * Renders the poll fps times a second, once its images have loaded, and hands each frame to
     * the recorder.
     */
    public void startCapturingView(int fps, final ScreenRecorder screenRecorder) {
        capturing = Observable.interval(1000 / fps, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) {
                        if (renderer.isReady()) {
                            screenRecorder.addFrame(renderer.getBitmap(false));
                        }
                    }
                });
    }

    public void release() {
        if (capturing != null) {
            capturing.dispose();
        }
    }
}
