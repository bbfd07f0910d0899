package com.my.televip.settings.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RecordingCanvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.my.televip.application.AndroidUtilities;
import com.my.televip.logging.Logger;

/**
 * A header that frosts the content behind it into its own background.
 *
 * <p>On API 31+ the backdrop and the source view are recorded into a
 * {@link RenderNode}, drawn through a light blur and a strong blur, the strong
 * one faded out downwards by a gradient mask. On API 33+ an optional lens view
 * additionally gets a rounded, refracted window of the content through
 * {@link GlassRefraction}.
 */
public final class GlassHeader extends LinearLayout {

    /**
     * A view the header lenses over. Notified whenever the lens appears or
     * disappears.
     */
    public interface LensTarget {
        void onLens(boolean covered);
    }

    /**
     * The palette is read once at construction; later palette changes are not picked up by this
     * instance.
     */
    private final SettingsPalette palette = SettingsPalette.get();
    private final Paint tint = new Paint();
    private final Paint fade = new Paint();

    private View source;
    private Drawable backdrop;
    private View lens;
    /**
     * Typed as Object so RenderNode only has to be loaded on API levels where drawBlurred actually
     * runs.
     */
    private Object node;
    private Object lensNode;
    /**
     * Both broken flags are sticky: after one failure the blur or lens is not tried again for this
     * view's lifetime.
     */
    private boolean blurBroken;
    private boolean lensBroken;
    private Paint feather;
    private int featherHeight = -1;
    private Paint gradient;
    private int gradientHeight = -1;

    private Paint lensMask;
    private boolean lensShown;
    private int lensW = -1;
    private int lensH = -1;
    private float lensBlur = -1;
    private final Rect lensRect = new Rect();
    private final RectF lensShape = new RectF();

    public GlassHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        fade.setColor(palette.divider);
    }

    /**
     * The content to blur and the backdrop drawn behind it.
     */
    public void setSource(View source, Drawable backdrop) {
        this.source = source;
        this.backdrop = backdrop;
    }

    /**
     * Tracks whether the lens is drawn and tells the lens view when that
     * changes.
     */
    private void lensShown(boolean shown) {
        if (shown == lensShown) return;
        lensShown = shown;
        if (lens instanceof LensTarget) ((LensTarget) lens).onLens(shown);
    }

    public void setLens(View lens) {
        this.lens = lens;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Dropping the nodes forces a fresh record after attach, visibility, focus or size
        // changes.
        refreshBlur();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) refreshBlur();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        refreshBlur();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshBlur();
    }

    /**
     * Forces the nodes to be rebuilt on the next draw.
     */
    private void refreshBlur() {
        node = null;
        lensNode = null;
        invalidate();
    }

    private boolean canBlur(Canvas canvas) {
        return palette.isGlass() && !blurBroken && source != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && canvas.isHardwareAccelerated();
    }

    /** Draws the blur (when available), the tint and, in glass mode, the bottom feather. */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        boolean glass = palette.isGlass();
        // A layer so the feather below can fade out everything drawn here.
        int save = glass ? canvas.saveLayer(0, 0, w, h, null) : -1;

        // Short-circuit: drawBlurred runs only when canBlur holds, so RenderNode is never touched
        // below API 31 or on a software canvas.
        boolean drawn = canBlur(canvas) && drawBlurred(canvas, w, h);
        if (!drawn) {
            lensShown(false);
        }

        // Without a blur, glass mode uses a nearly opaque background (alpha 242 of 255) so content
        // behind is not seen unfrosted.
        tint.setColor(glass ?
                (drawn ? palette.glassTint : SettingsPalette.withAlpha(palette.background, 242)) :
                palette.background);
        canvas.drawRect(0, 0, w, h, tint);

        if (glass) {
            int fadeHeight = Math.min(h, AndroidUtilities.dp(14));
            // The gradient depends only on height, so it is rebuilt only when h changes.
            if (feather == null || featherHeight != h) {
                feather = new Paint();
                feather.setShader(new LinearGradient(
                        0, h - fadeHeight, 0, h, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP));
                // DST_IN keeps what is already in the layer scaled by the gradient's alpha, fading
                // the bottom 14dp to transparent.
                feather.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                featherHeight = h;
            }
            canvas.drawRect(0, h - fadeHeight, w, h, feather);
            canvas.restoreToCount(save);
        }
        super.onDraw(canvas);
    }

    /** False when the blur could not be drawn. */
    private boolean drawBlurred(Canvas canvas, int w, int h) {
        if (w <= 0 || h <= 0) return false;
        try {
            RenderNode[] nodes = (RenderNode[]) node;
            if (nodes == null) {
                // glassBlur scales both blur radii.
                float strong = Math.max(1, AndroidUtilities.dp(28) * palette.glassBlur);
                float light = Math.max(1, AndroidUtilities.dp(8) * palette.glassBlur);
                // The recorded content, then a strong and a light blur of it.
                nodes = new RenderNode[]{
                        new RenderNode("ReTeleVipGlassContent"),
                        blurNode("ReTeleVipGlassStrong", strong),
                        blurNode("ReTeleVipGlassLight", light),
                };
                node = nodes;
            }

            // Record the backdrop and the source in this view's coordinates.
            RenderNode content = nodes[0];
            content.setPosition(0, 0, w, h);
            RecordingCanvas recording = content.beginRecording(w, h);
            try {
                // The first translate moves into parent coordinates for the backdrop; the second
                // moves on into the source's scrolled content, so both line up with this header.
                recording.translate(-getLeft(), -getTop());
                if (backdrop != null) {
                    backdrop.draw(recording);
                }
                recording.translate(source.getLeft() - source.getScrollX(),
                        source.getTop() - source.getScrollY());
                source.draw(recording);
            } finally {
                content.endRecording();
            }

            // Feed the recorded content through each blur node.
            for (int i = 1; i < nodes.length; i++) {
                nodes[i].setPosition(0, 0, w, h);
                RecordingCanvas blur = nodes[i].beginRecording(w, h);
                try {
                    blur.drawRenderNode(content);
                } finally {
                    nodes[i].endRecording();
                }
            }
            // The light blur is drawn first as the base; the strong blur is layered on top of it.
            canvas.drawRenderNode(nodes[2]);

            // The strong blur on top, fading out downwards.
            int mask = canvas.saveLayer(0, 0, w, h, null);
            canvas.drawRenderNode(nodes[1]);
            if (gradient == null || gradientHeight != h) {
                gradient = new Paint();
                // Strong blur at full opacity at the top, about 70% at 45% of the height, gone at
                // the bottom.
                gradient.setShader(new LinearGradient(0, 0, 0, h,
                        new int[]{0xFF000000, 0xB3000000, 0x00000000},
                        new float[]{0f, 0.45f, 1f}, Shader.TileMode.CLAMP));
                gradient.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                gradientHeight = h;
            }
            canvas.drawRect(0, 0, w, h, gradient);
            canvas.restoreToCount(mask);
            drawLens(canvas, content);
            return true;
        } catch (Throwable t) {
            // A broken RenderEffect must never take the header down with it.
            blurBroken = true;
            Logger.e(t);
            return false;
        }
    }

    /**
     * The rounded glass window over the lens view: the recorded content,
     * blurred and refracted through {@link GlassRefraction}, masked to a pill.
     */
    private void drawLens(Canvas canvas, RenderNode content) {
        View lens = this.lens;
        if (lens == null || lensBroken || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                lens.getWidth() <= 0 || lens.getHeight() <= 0 || !lens.isShown()) {
            lensShown(false);
            return;
        }
        try {
            Rect at = lensRect;
            at.set(0, 0, lens.getWidth(), lens.getHeight());
            // Converts the lens bounds into this header's coordinates; the lens is expected to be
            // a descendant.
            offsetDescendantRectToMyCoords(lens, at);
            int w = at.width(), h = at.height();
            float radius = h / 2f;
            float blurRadius = Math.max(1, AndroidUtilities.dp(4) * palette.glassBlur);

            // Displacement is 0.375 of the lens height in both axes, e.g. a 48 px pill refracts by
            // 18 px.
            float displace = h * 0.375f;
            RenderNode effect = (RenderNode) lensNode;
            // The RenderEffect is rebuilt only when size or blur radius changes; recording happens
            // every frame.
            if (effect == null || w != lensW || h != lensH || blurRadius != lensBlur) {
                if (effect == null) {
                    effect = new RenderNode("ReTeleVipGlassLens");
                }
                effect.setRenderEffect(GlassRefraction.over(
                        blurEffect(blurRadius, 1.5f), w, h, radius, displace, displace));
                lensNode = effect;
                lensW = w;
                lensH = h;
                lensBlur = blurRadius;
            }
            effect.setPosition(0, 0, w, h);
            RecordingCanvas recording = effect.beginRecording(w, h);
            try {
                // The recorded content is shifted so the lens's top-left lands at the node origin.
                recording.translate(-at.left, -at.top);
                recording.drawRenderNode(content);
            } finally {
                effect.endRecording();
            }

            if (lensMask == null) {
                lensMask = new Paint(Paint.ANTI_ALIAS_FLAG);
                lensMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }
            // A layer, because DST_IN has to clip the lens and nothing else.
            int save = canvas.saveLayer(at.left, at.top, at.right, at.bottom, null);
            canvas.translate(at.left, at.top);
            canvas.drawRenderNode(effect);
            canvas.translate(-at.left, -at.top);

            // Clear everything outside the rounded pill, then mask it.
            lensShape.set(at);
            lensPath.rewind();
            lensPath.addRoundRect(lensShape, radius, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipOutPath(lensPath);
            // CLEAR outside the pill removes corner pixels the refraction effect may have drawn
            // past the rounded shape.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.restore();

            canvas.drawRoundRect(lensShape, radius, radius, lensMask);
            canvas.restoreToCount(save);
            lensShown(true);
        } catch (Throwable t) {
            lensBroken = true;
            lensShown(false);
            Logger.e(t);
        }
    }

    private final Path lensPath = new Path();

    private static RenderNode blurNode(String name, float radius) {
        RenderNode node = new RenderNode(name);
        node.setRenderEffect(blurEffect(radius, 1.6f));
        return node;
    }

    /** Blur first, then saturate. */
    private static RenderEffect blurEffect(float radius, float saturate) {
        // The chain applies the blur first, then the colour filter; saturation above 1 boosts
        // colour dulled by blurring.
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(saturate);
        return RenderEffect.createChainEffect(
                RenderEffect.createColorFilterEffect(new ColorMatrixColorFilter(saturation)),
                RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP));
    }
}
