/*
 * Draws a full-screen dimmed overlay with a circular cut-out around a target view and a pulsing
 * accent ring. It also draws a rounded tooltip panel holding an optional tag pill, a title, a
 * description, a button and optional page dots. A static on(...) factory binds the view to a root
 * ViewGroup and records the target's position, chained setters supply text and style, and
 * display() adds it to the root and fades it in. Panel geometry is built lazily while drawing
 * whenever the view width differs from the last built width, so setters should be called before
 * the first draw. Every touch is consumed, and the listener fires only on a release inside the
 * button.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SpotlightView extends View {

    public interface OnSpotlightAction {
        void onSpotlightButtonClicked();
    }

    /**
     * Alpha byte 0xB3 (179 of 255) gives roughly 70% opaque dimming.
     */
    private static final int OVERLAY_COLOR = 0xB3081522;
    private static final int DEFAULT_ACCENT = 0xFFFFD429;
    private static final int PANEL_COLOR = 0xFF162638;
    private static final int TITLE_COLOR = 0xFFFFFFFF;
    private static final int DESC_COLOR = 0xFFB8C4D6;
    private static final int BUTTON_TEXT_COLOR = 0xFF18202A;
    private static final int DOT_INACTIVE_COLOR = 0x40FFFFFF;

    /**
     * CLEAR mode erases pixels instead of painting them, which is what cuts the hole in the
     * overlay bitmap.
     */
    private final Paint holePaint;
    private final Paint ringPaint;
    private final Paint pulsePaint;
    private final Paint panelPaint;
    private final Paint panelStrokePaint;
    private final Paint buttonPaint;
    private final Paint tagPaint;
    private final Paint dotPaint;

    private final TextPaint titlePaint;
    private final TextPaint descPaint;
    private final TextPaint buttonTextPaint;
    private final TextPaint tagTextPaint;

    private ViewGroup root;
    private View target;
    private String titleText = "";
    private String descText = "";
    private String buttonText = "";
    private String tagText;
    private int accentColor = DEFAULT_ACCENT;
    private int tagBgColor;
    private boolean hasTag;
    private boolean hasDots;
    /**
     * Dots are drawn only when total is above zero and active is zero or more; an active index at
     * or beyond total highlights no dot.
     */
    private int dotsTotal = 0, dotsActive = -1;
    /**
     * Negative means the hole is centred on the target. Zero or more places the centre that many
     * dp in from the target's right edge.
     */
    private float anchorRightDp = -1f;

    /**
     * Hole centre and radius in the root's coordinate space, which is also this overlay's space
     * because it fills the root.
     */
    private float cx, cy, radius;
    private StaticLayout titleLayout, descLayout;

    private final RectF panelRect = new RectF();
    private final RectF buttonRect = new RectF();
    private final RectF tagRect = new RectF();
    private float contentTop;

    private OnSpotlightAction actionListener;
    private boolean displayed;

    private ValueAnimator pulseAnimator;
    private float pulse;

    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    /**
     * Starts at -1 so the first draw always builds the tooltip layout.
     */
    private int builtWidth = -1;

    public SpotlightView(Context context) {
        super(context);

        holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dp(2));

        // Copies the ring's stroke style and 2dp width; only colour and alpha change later.
        pulsePaint = new Paint(ringPaint);

        panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        panelPaint.setColor(PANEL_COLOR);

        panelStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        panelStrokePaint.setStyle(Paint.Style.STROKE);
        panelStrokePaint.setStrokeWidth(dp(1));
        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(TITLE_COLOR);
        titlePaint.setTextSize(sp(20));
        titlePaint.setFakeBoldText(true);
        titlePaint.setTypeface(appFont());

        descPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        descPaint.setColor(DESC_COLOR);
        descPaint.setTextSize(sp(16));
        descPaint.setTypeface(appFont());

        buttonTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        buttonTextPaint.setColor(BUTTON_TEXT_COLOR);
        buttonTextPaint.setTextSize(sp(14));
        buttonTextPaint.setTypeface(appFont());

        tagTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tagTextPaint.setColor(TITLE_COLOR);
        tagTextPaint.setTextSize(sp(11));
        tagTextPaint.setFakeBoldText(true);
        tagTextPaint.setTypeface(appFont());
    }

    private static Typeface appFont() {
        return G.iranSansXMedium != null ? G.iranSansXMedium : Typeface.DEFAULT;
    }

    public static SpotlightView on(Activity activity, View target) {
        // Returns null instead of throwing, so callers must null-check before chaining.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return null;
        ViewGroup root = activity.findViewById(android.R.id.content);
        return on(root, target);
    }

    public static SpotlightView on(ViewGroup root, View target) {
        // Window locations are only meaningful for an attached target.
        if (root == null || target == null || !target.isAttachedToWindow()) return null;
        SpotlightView s = new SpotlightView(root.getContext());
        s.root = root;
        s.target = target;
        s.computePositions();
        return s;
    }

    public SpotlightView title(String t) { titleText = t; return this; }
    public SpotlightView desc(String d) { descText = d; return this; }
    public SpotlightView accent(int color) { accentColor = color; return this; }
    /**
     * A null or blank tag hides the tag pill.
     */
    public SpotlightView tag(String t, int bgColor) { tagText = (t == null || t.trim().isEmpty()) ? null : t; tagBgColor = bgColor; return this; }
    public SpotlightView dots(int total, int active) { dotsTotal = total; dotsActive = active; return this; }
    public SpotlightView anchorFromRight(float marginDp) { anchorRightDp = marginDp; return this; }
    public SpotlightView button(String text, OnSpotlightAction action) { buttonText = text; actionListener = action; return this; }

    public void display() {
        // Guards against adding the same overlay twice or showing it for a detached target.
        if (displayed || root == null || target == null || !target.isAttachedToWindow()) return;
        displayed = true;
        applyAccent();
        root.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fades in over 220 ms after a 120 ms delay.
        setAlpha(0f);
        animate().alpha(1f).setDuration(220).setStartDelay(120).start();
    }

    private void applyAccent() {
        ringPaint.setColor(accentColor);
        pulsePaint.setColor(accentColor);
        buttonPaint.setColor(accentColor);
        // Keeps the accent's RGB and replaces its alpha with 0x4D, for example 0xFFFFD429 becomes
        // 0x4DFFD429.
        panelStrokePaint.setColor((accentColor & 0x00FFFFFF) | 0x4D000000);
    }

    public void dismissSpotlight() {
        if (pulseAnimator != null) pulseAnimator.cancel();
        // Parent is captured now; the end action checks it still holds this view before removing
        // it after the 180 ms fade.
        final ViewGroup parent = (ViewGroup) getParent();
        animate().alpha(0f).setDuration(180).withEndAction(new Runnable() {
            @Override public void run() {
                if (parent != null && parent.indexOfChild(SpotlightView.this) >= 0) parent.removeView(SpotlightView.this);
            }
        });
    }

    private void computePositions() {
        if (root == null || target == null) return;
        // Subtracting the root's window location converts the target's position into overlay
        // coordinates.
        int[] tl = new int[2]; target.getLocationInWindow(tl);
        int[] rl = new int[2]; root.getLocationInWindow(rl);
        cx = tl[0] + target.getWidth() / 2f - rl[0];
        if (anchorRightDp >= 0f) {
            // Example at density 2 with a 16dp anchor: target at x 100, width 200, root at x 0
            // gives cx = 100 + 200 - 0 - 32 = 268.
            cx = tl[0] + target.getWidth() - rl[0] - dp(anchorRightDp);
        }
        cy = tl[1] + target.getHeight() / 2f - rl[1];
        // Radius is at least 80dp; taller targets get half their height plus 8dp. At density 2
        // that is 160 px, and a 400 px tall target gives 208 px.
        radius = dp(80);
        if (target.getHeight() > radius * 2f) radius = target.getHeight() / 2f + dp(8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;

        // Reallocates the offscreen bitmap only when the view size changes.
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            if (bitmap != null) bitmap.recycle();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }

        // Clearing first stops the translucent overlay from stacking frame after frame and
        // darkening toward opaque.
        bitmapCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        bitmapCanvas.drawColor(OVERLAY_COLOR);
        // The erased disc stays transparent in the bitmap, so the views beneath show through when
        // it is drawn.
        bitmapCanvas.drawCircle(cx, cy, radius, holePaint);
        canvas.drawBitmap(bitmap, 0, 0, null);

        canvas.drawCircle(cx, cy, radius, ringPaint);

        // As pulse goes from 0 to 1, the outer ring fades from alpha 150 to 0 and grows from
        // radius+6dp to radius+18dp. At 0.5 it has alpha 75 at radius+12dp.
        pulsePaint.setAlpha((int) (150 * (1f - pulse)));
        canvas.drawCircle(cx, cy, radius + dp(6) + dp(12) * pulse, pulsePaint);

        drawTooltip(canvas);
    }

    private void drawTooltip(Canvas canvas) {
        // Rebuilds when the width changed since the last build, which includes the first draw.
        if (builtWidth != getWidth()) buildTooltip();
        if (titleLayout == null || descLayout == null) return;

        float r = dp(16);
        canvas.drawRoundRect(panelRect, r, r, panelPaint);
        canvas.drawRoundRect(panelRect, r, r, panelStrokePaint);

        if (hasTag) {
            tagPaint.setColor(tagBgColor);
            canvas.drawRoundRect(tagRect, tagRect.height() / 2f, tagRect.height() / 2f, tagPaint);
            Paint.FontMetrics fm = tagTextPaint.getFontMetrics();
            // Offsets the baseline by half the ascent-descent span so the text is vertically
            // centred in the pill.
            float ty = tagRect.centerY() - (fm.ascent + fm.descent) / 2f;
            float tw = tagTextPaint.measureText(tagText);
            canvas.drawText(tagText, tagRect.centerX() - tw / 2f, ty, tagTextPaint);
        }

        canvas.save();
        // The 24dp inset matches the 48dp taken off the text width in buildTooltip.
        canvas.translate(panelRect.left + dp(24), contentTop);
        titleLayout.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate(panelRect.left + dp(24), contentTop + titleLayout.getHeight() + dp(6));
        descLayout.draw(canvas);
        canvas.restore();

        canvas.drawRoundRect(buttonRect, buttonRect.height() / 2f, buttonRect.height() / 2f, buttonPaint);
        Paint.FontMetrics bfm = buttonTextPaint.getFontMetrics();
        float bty = buttonRect.centerY() - (bfm.ascent + bfm.descent) / 2f;
        float btw = buttonTextPaint.measureText(buttonText);
        canvas.drawText(buttonText, buttonRect.centerX() - btw / 2f, bty, buttonTextPaint);

        if (hasDots) {
            float dr = dp(3), ds = dp(10);
            // Example with 4 dots: dw = 4*6 + 3*10 = 54dp, and the first centre sits 27dp left of
            // the panel centre plus 3dp.
            float dw = dotsTotal * dr * 2f + (dotsTotal - 1) * ds;
            float sx = panelRect.centerX() - dw / 2f + dr;
            float dy = panelRect.bottom - dp(14) - dr;
            for (int i = 0; i < dotsTotal; i++) {
                float x = sx + i * (dr * 2f + ds);
                dotPaint.setColor(i == dotsActive ? accentColor : DOT_INACTIVE_COLOR);
                // The active dot is drawn 1dp larger and in the accent colour.
                canvas.drawCircle(x, dy, i == dotsActive ? dr + dp(1) : dr, dotPaint);
            }
        }
    }

    private void buildTooltip() {
        builtWidth = getWidth();
        // Panel width is the smaller of view width minus 28dp and 340dp. At density 2 on a 1080 px
        // view that is min(1024, 680) = 680 px, leaving 584 px for text.
        int maxW = Math.min((int) (getWidth() - dp(28)), (int) dp(340));
        // Falls back to the full width when the view is narrower than 28dp.
        if (maxW <= 0) maxW = getWidth();
        int tw = maxW - (int) dp(24) * 2;

        titleLayout = makeLayout(titleText, titlePaint, tw);
        descLayout = makeLayout(descText, descPaint, tw);

        hasTag = tagText != null;
        int th = (int) dp(22);
        int tagW = hasTag ? (int) (tagTextPaint.measureText(tagText) + dp(20)) : 0;
        hasDots = dotsTotal > 0 && dotsActive >= 0;
        int bh = (int) dp(42);
        int bw = (int) buttonTextPaint.measureText(buttonText) + (int) dp(48);
        int top = (int) (hasTag ? dp(14) + th + dp(8) : dp(16));
        int bot = (int) (hasDots ? dp(12) + dp(6) + dp(14) : dp(18));
        // Sums top padding, title, 6dp gap, description, 16dp gap, button and bottom padding,
        // truncated to whole pixels.
        float ph = (int) (top + titleLayout.getHeight() + dp(6) + descLayout.getHeight() + dp(16) + bh + bot);

        float pw = maxW;
        // Centred on the hole, then clamped to keep 14dp from each side.
        float px = cx - pw / 2f;
        if (px < dp(14)) px = dp(14);
        if (px + pw > getWidth() - dp(14)) px = getWidth() - dp(14) - pw;

        // Placed 14dp below the circle first; it flips above if it would pass the bottom margin,
        // then is clamped to 14dp from the top.
        float py = cy + radius + dp(14);
        if (py + ph > getHeight() - dp(14)) py = cy - radius - dp(14) - ph;
        if (py < dp(14)) py = dp(14);

        panelRect.set(px, py, px + pw, py + ph);
        contentTop = panelRect.top + top;

        if (hasTag) {
            // The tag is centred on the hole and kept 20dp inside the panel edges.
            float tx = cx - tagW / 2f;
            if (tx < panelRect.left + dp(20)) tx = panelRect.left + dp(20);
            if (tx + tagW > panelRect.right - dp(20)) tx = panelRect.right - dp(20) - tagW;
            float tagTop = panelRect.top + dp(14);
            tagRect.set(tx, tagTop, tx + tagW, tagTop + th);
        }

        float bx = cx - bw / 2f;
        if (bx < panelRect.left + dp(20)) bx = panelRect.left + dp(20);
        if (bx + bw > panelRect.right - dp(20)) bx = panelRect.right - dp(20) - bw;
        // The button sits just above the bottom padding, which is larger when dots are shown.
        float by = panelRect.bottom - bot - bh;
        buttonRect.set(bx, by, bx + bw, by + bh);
    }

    private StaticLayout makeLayout(String text, TextPaint paint, int width) {
        // Width is clamped to at least 1 px. Text is centred, laid out right-to-left, with 2dp
        // extra line spacing.
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 1))
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setTextDirection(TextDirectionHeuristics.RTL)
                .setLineSpacing(dp(2), 1f)
                .setIncludePad(true).build();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps touches from reaching views beneath. Without a
        // listener, taps do nothing and the overlay stays until dismissSpotlight().
        if (event.getAction() == MotionEvent.ACTION_UP && actionListener != null) {
            if (buttonRect.contains(event.getX(), event.getY())) actionListener.onSpotlightButtonClicked();
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This also runs on the first layout from 0x0, so an anchorFromRight value set after on()
        // is applied here.
        if (oldw != w || oldh != h) computePositions();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is made on each attach; REVERSE repeat moves pulse 0 to 1 and back, 850
        // ms per leg.
        pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
        pulseAnimator.setDuration(850);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator a) { pulse = (float) a.getAnimatedValue(); invalidate(); }
        });
        pulseAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelled and cleared so no updates or invalidations arrive after detach.
        if (pulseAnimator != null) { pulseAnimator.cancel(); pulseAnimator = null; }
    }

    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }
    private float sp(float v) { return v * getResources().getDisplayMetrics().scaledDensity; }
}
