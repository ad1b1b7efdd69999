/*
 * Draws a four-answer quiz-style poll laid out on a 1280x720 design. Layers go bottom to top: a
 * background image that Picasso loads into the view, a template bitmap, glowing answer bars whose
 * opacity follows vote counts, then the reaction icons, answer texts and a centred title. Every
 * fixed point and rect is in design coordinates and is scaled by getWidth()/1280 when drawn, and
 * onMeasure keeps the height near 720/1280 of the width. init creates the paints, a default
 * PollConfig and a once-per-second counting timer, which onDetachedFromWindow disposes.
 */
package com.galvora.livepollforfacebook.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.models.PollConfig;
import com.galvora.livepollforfacebook.models.Reaction;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class MillionairPollView extends AppCompatImageView {

    private PollConfig pollConfig;
    private Bitmap backgroundImageBitmap;

    private Paint glowRectPaint;
    /**
     * Icon centres in design coordinates; each icon is drawn iconSize design pixels wide around
     * its centre.
     */
    private Point icon1Center = new Point(141, 575);
    private Point icon2Center = new Point(141, 662);
    private Point icon3Center = new Point(724, 575);
    private Point icon4Center = new Point(724, 662);

    /**
     * Text boxes beside each icon; text is cut to one line at the scaled box width and centred
     * vertically.
     */
    private Rect icon1TextRect = new Rect(190, 538, 598, 610);
    private Rect icon2TextRect = new Rect(190, 624, 598, 696);
    private Rect icon3TextRect = new Rect(775, 538, 1183, 610);
    private Rect icon4TextRect = new Rect(775, 624, 1183, 696);

    /**
     * Glow bars behind each answer, drawn with a corner radius equal to their own height.
     */
    private RectF selector1Rect = new RectF(98, 539, 607, 606);
    private RectF selector2Rect = new RectF(98, 624, 607, 691);
    private RectF selector3Rect = new RectF(672, 539, 1181, 606);
    private RectF selector4Rect = new RectF(672, 624, 1181, 691);
    private Rect titleRect = new Rect(100, 412, 1174, 523);
    /**
     * Icons are rasterized at twice this size (150 px) and then scaled down to this size times the
     * width ratio.
     */
    private int iconSize = 75;
    private TextPaint textPaint;
    /**
     * Counts only grow, through the timer in init; count N belongs to slot N-1.
     */
    private int reactionCount1;
    private int reactionCount2;
    private int reactionCount3;
    private int reactionCount4;
    /**
     * Set in onSubscribe during init and disposed on detach.
     */
    private Disposable demoCounting;

    public MillionairPollView(Context context) {
        super(context);
        init();
    }

    public MillionairPollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MillionairPollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint = new TextPaint();
        textPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);

        glowRectPaint = new Paint();
        glowRectPaint.setColor(ContextCompat.getColor(getContext(), R.color.green));
        glowRectPaint.setMaskFilter(new BlurMaskFilter(8f, BlurMaskFilter.Blur.NORMAL));

        if (pollConfig == null) {
            // The defaults are the first four Reaction constants in declaration order, so the enum
            // needs at least four.
            Reaction[] defaultReactions = new Reaction[4];
            String[] defaultReactionTexts = new String[]{"Kanye West", "Konman", "Yeezus", "Louis Vuitton Don"};

            for (int i = 0; i < 4; i++) {
                defaultReactions[i] = Reaction.values()[i];
            }

            pollConfig = new PollConfig();
            pollConfig.setPollItemCount(2);
            // An android.resource URI lets Picasso load the raw resource like any other image URI.
            pollConfig.setBackgroundImage("android.resource://" + getContext().getPackageName() + "/" + R.raw.millionair_background);
            pollConfig.setReactions(defaultReactions);
            pollConfig.setReactionTexts(defaultReactionTexts);
            pollConfig.setTitle(getContext().getString(R.string.config_title_placeholder));
            setPollConfig(pollConfig);
        }

        // Every second, on the main thread that draws them, adds 0 to 99 to each count and
        // requests a redraw. Below Lollipop the counts never change. It stops once the view is
        // detached.
        Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Long, ObservableSource<Long>>() {
                    @Override
                    public ObservableSource<Long> apply(Long aLong) throws Exception {
                        // ThreadLocalRandom is only available from API 21, which is why this guard
                        // exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            reactionCount1 = reactionCount1 + ThreadLocalRandom.current().nextInt(0, 100);
                            reactionCount2 = reactionCount2 + ThreadLocalRandom.current().nextInt(0, 100);
                            reactionCount3 = reactionCount3 + ThreadLocalRandom.current().nextInt(0, 100);
                            reactionCount4 = reactionCount4 + ThreadLocalRandom.current().nextInt(0, 100);

                            invalidate();
                        }
                        return Observable.just(aLong);
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        demoCounting = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Invalidates on every tick, even below Lollipop, so the view redraws with
                        // unchanged counts there.
                        invalidate();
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
     * Only stores the config; callers must invalidate themselves to see it drawn.
     */
    public void setPollConfig(PollConfig pollConfig) {
        this.pollConfig = pollConfig;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Because init runs only from constructors, the counting does not restart if the view is
        // attached again.
        demoCounting.dispose();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image view draws its drawable, the Picasso background, first, and everything below
        // paints over it.
        super.onDraw(canvas);

        if (pollConfig != null) {

            // Loaded once: a new drawable would invalidate the view and draw it again.
            if (getDrawable() == null) {
                Picasso.with(getContext()).load(pollConfig.getBackgroundImage()).fit().centerCrop().into(this);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Decoded on every draw. The 1280x720 source rect below takes that region of the
            // bitmap and stretches it over the whole view.
            Bitmap template = BitmapFactory.decodeResource(getResources(), R.drawable.millionair_template, options);
            Paint paint = new Paint();


            if (backgroundImageBitmap != null) {
                canvas.drawBitmap(backgroundImageBitmap, new Rect(0, 0, 1280, 720), new Rect(0, 0, getWidth(), getHeight()), paint);
            }

            canvas.drawBitmap(template, new Rect(0, 0, 1280, 720), new Rect(0, 0, getWidth(), getHeight()), paint);

            boolean icon1Glow = false;
            boolean icon2Glow = false;
            boolean icon3Glow = false;
            boolean icon4Glow = false;
            // The extra 1 keeps the divisor above zero when every count is still 0.
            float totalCount = reactionCount1 + reactionCount2 + reactionCount3 + reactionCount4 + 1;

            // Only a strict leader glows; when counts tie for first place, none of the four flags
            // is set.
            if (reactionCount1 > reactionCount2 && reactionCount1 > reactionCount3 && reactionCount1 > reactionCount4) {
                icon1Glow = true;
            }

            if (reactionCount2 > reactionCount1 && reactionCount2 > reactionCount3 && reactionCount2 > reactionCount4) {
                icon2Glow = true;
            }

            if (reactionCount3 > reactionCount1 && reactionCount3 > reactionCount2 && reactionCount3 > reactionCount4) {
                icon3Glow = true;
            }

            if (reactionCount4 > reactionCount1 && reactionCount4 > reactionCount2 && reactionCount4 > reactionCount3) {
                icon4Glow = true;
            }

            // The leader's count is added to the divisor and also to its own numerator. With
            // counts 30, 10, 10, 0 the divisor is 81, so the alphas are 60/81 and 10/81, and the
            // bars get about 188 and 31 out of 255.
            if (icon1Glow) {
                totalCount += reactionCount1;
            } else if (icon2Glow) {
                totalCount += reactionCount2;
            } else if (icon3Glow) {
                totalCount += reactionCount3;
            } else if (icon4Glow) {
                totalCount += reactionCount4;
            }

            drawSelectorRect(selector1Rect, canvas, (reactionCount1 + (icon1Glow ? reactionCount1 : 0)) / totalCount);
            drawSelectorRect(selector2Rect, canvas, (reactionCount2 + (icon2Glow ? reactionCount2 : 0)) / totalCount);
            drawSelectorRect(selector3Rect, canvas, (reactionCount3 + (icon3Glow ? reactionCount3 : 0)) / totalCount);
            drawSelectorRect(selector4Rect, canvas, (reactionCount4 + (icon4Glow ? reactionCount4 : 0)) / totalCount);

            // Reads indices 0 to 3, so the config must hold at least four reactions and four
            // texts.
            drawIcon(0, pollConfig.getReactions()[0], canvas);
            drawText(0, pollConfig.getReactionTexts()[0], canvas);
            drawIcon(1, pollConfig.getReactions()[1], canvas);
            drawText(1, pollConfig.getReactionTexts()[1], canvas);
            drawIcon(2, pollConfig.getReactions()[2], canvas);
            drawText(2, pollConfig.getReactionTexts()[2], canvas);
            drawIcon(3, pollConfig.getReactions()[3], canvas);
            drawText(3, pollConfig.getReactionTexts()[3], canvas);

            drawTextInCenterOfText(canvas, titleRect, pollConfig.getTitle(), Layout.Alignment.ALIGN_CENTER, 45);
        }
    }

    /**
     * Uses the width ratio on both axes, which works because onMeasure ties height to width. The
     * alpha fraction maps 0..1 to 0..255, and a corner radius equal to the height makes each end a
     * full half-circle.
     */
    private void drawSelectorRect(RectF selectorRect, Canvas canvas, float alpha) {
        float ratio = getWidth() / 1280f;
        RectF rect = new RectF(selectorRect.left * ratio, selectorRect.top * ratio, selectorRect.right * ratio, selectorRect.bottom * ratio);
        glowRectPaint.setAlpha((int) (alpha * 255f));

        canvas.drawRoundRect(rect, rect.height(), rect.height(), glowRectPaint);
    }

    /**
     * Slots 0 to 3 map to the four text boxes. Any other index leaves textRect null, which throws
     * when the box is scaled.
     */
    private void drawText(int i, String text, Canvas canvas) {
        Rect textRect = null;
        switch (i) {
            case 0:
                textRect = icon1TextRect;
                break;
            case 1:
                textRect = icon2TextRect;
                break;
            case 2:
                textRect = icon3TextRect;
                break;
            case 3:
                textRect = icon4TextRect;
                break;
        }

        drawTextInCenterOfText(canvas, textRect, text);
    }

    private void drawTextInCenterOfText(Canvas canvas, Rect textRect, String text) {
        drawTextInCenterOfText(canvas, textRect, text, Layout.Alignment.ALIGN_NORMAL, 35);
    }

    private void drawTextInCenterOfText(Canvas canvas, Rect textRect, String text, Layout.Alignment alignment, float textSize) {
        float ratio = getWidth() / 1280f;
        // The text size is in raw pixels and is not scaled by ratio, unlike the box.
        textPaint.setTextSize(textSize);
        Rect rect = new Rect((int) (textRect.left * ratio), (int) (textRect.top * ratio), (int) (textRect.right * ratio), (int) (textRect.bottom * ratio));

        // After ellipsizing, the text fits the box width on one line, so the layout has a single
        // line.
        CharSequence textEllipsized = TextUtils.ellipsize(text, textPaint, rect.width(), TextUtils.TruncateAt.END);
        StaticLayout sl = new StaticLayout(textEllipsized, textPaint, rect.width(), alignment, 1.0f, 1.0f, true);

        textPaint.measureText(text);
        // h is the height of one line at the current text size, used for vertical centring.
        float h = -textPaint.ascent() + textPaint.descent();

        canvas.save();
        // Offsets so a single line sits in the middle of the box: a 60 px box with h of 40 starts
        // the text 10 px below its top.
        canvas.translate(rect.left, rect.top + (rect.height() - h) / 2);

        sl.draw(canvas);
        canvas.restore();
    }

    /**
     * Slot picks the centre and reaction picks the drawable, with ic_angry as the starting value.
     * A null reaction throws at the switch.
     */
    private void drawIcon(int i, Reaction reaction, Canvas canvas) {
        Point iconCenter = null;

        switch (i) {
            case 0:
                iconCenter = icon1Center;
                break;
            case 1:
                iconCenter = icon2Center;
                break;
            case 2:
                iconCenter = icon3Center;
                break;
            case 3:
                iconCenter = icon4Center;
                break;
        }

        int reactionIconRes = R.drawable.ic_angry;

        switch (reaction) {
            case angry:
                reactionIconRes = R.drawable.ic_angry;
                break;
            case haha:
                reactionIconRes = R.drawable.ic_haha;
                break;
            case like:
                reactionIconRes = R.drawable.ic_like;
                break;
            case love:
                reactionIconRes = R.drawable.ic_heart;
                break;
            case sad:
                reactionIconRes = R.drawable.ic_sad;
                break;
            case wow:
                reactionIconRes = R.drawable.ic_wow;
                break;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        final float ratio = getWidth() / 1280f;

        // The source rect covers the whole 150x150 rasterized icon.
        final Rect inRect = new Rect(0, 0, iconSize * 2, iconSize * 2);
        // At a view width of 640 the ratio is 0.5. Slot 0's centre becomes (70, 287) and its
        // half-size becomes 37/2 = 18, giving the rect (52, 269, 88, 305).
        final Rect outRect = new Rect((int) (iconCenter.x * ratio) - (int) (iconSize * ratio) / 2,
                (int) (iconCenter.y * ratio) - (int) (iconSize * ratio) / 2,
                (int) (iconCenter.x * ratio) + (int) (iconSize * ratio) / 2,
                (int) (iconCenter.y * ratio) + (int) (iconSize * ratio) / 2);

        // The vector is rasterized again on every draw.
        BitmapDrawable reactionBitmap = getBitmapFromVectorDrawable(getContext(), reactionIconRes, iconSize * 2);
        canvas.drawBitmap(reactionBitmap.getBitmap(), inRect, outRect, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 0.561 is close to 720/1280: a width of 1080 gives a height of 605.
        int height = (int) (getMeasuredWidth() * 0.561);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * Draws the drawable into a new square ARGB bitmap of the given edge length. Below Lollipop
     * the drawable is wrapped and mutated first, so drawing it does not change state shared with
     * other users of the same resource.
     */
    public BitmapDrawable getBitmapFromVectorDrawable(Context context, int drawableId, int iconSize) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return new BitmapDrawable(getContext().getResources(), bitmap);
    }
}
