/*
 * Edits one colour held as a shared HSV triple, shown as a round swatch, a hex text field and
 * three draggable gradient bars. Dragging a bar writes its own component, and a complete hex entry
 * overwrites all three; either way changed() then repaints the swatch and bars and, unless the hex
 * field was the source, rewrites its text. The typing flag breaks the loop between writing the hex
 * field and reacting to its edits.
 */
package com.my.televip.settings.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.televip.application.AndroidUtilities;
import com.my.televip.language.Translator;
import com.my.televip.virtuals.Theme;

import java.util.Locale;

/**
 * A small HSV picker: a live swatch, hue / saturation / brightness bars drawn
 * directly, and a hex entry that stays in sync both ways. Always returns a
 * fully opaque colour.
 */
public final class ColorPickerView extends LinearLayout {

    /**
     * Hue in degrees from 0 to 360, then saturation and brightness from 0 to 1; the bars read and
     * write this array directly, so it is the only copy of the colour.
     */
    private final float[] hsv = new float[3];
    private final View preview;
    private final EditText hex;
    private final Bar hue, saturation, brightness;
    /**
     * True while code writes the hex field or while a typed edit is applied, so the watcher
     * ignores its own writes and changed() leaves the user's text alone.
     */
    private boolean typing;

    public ColorPickerView(final Context ctx, int initialColor) {
        super(ctx);
        setOrientation(VERTICAL);
        final int pad = AndroidUtilities.dp(22);
        setPadding(pad, AndroidUtilities.dp(8), pad, AndroidUtilities.dp(4));

        // A zero argument, which is also transparent black, is replaced by the default 0xFF3390EC;
        // alpha in any other value is dropped by the HSV conversion.
        if (initialColor == 0) initialColor = 0xFF3390EC;
        Color.colorToHSV(initialColor, hsv);

        final int textColor = Theme.getTextColor();

        // Swatch + hex field
        LinearLayout top = new LinearLayout(ctx);
        top.setOrientation(HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        preview = new View(ctx) {
            final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            @Override protected void onDraw(Canvas canvas) {
                fill.setColor(color());
                float r = Math.min(getWidth(), getHeight()) / 2f;
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, fill);
            }
        };
        top.addView(preview, new LayoutParams(AndroidUtilities.dp(48), AndroidUtilities.dp(48)));

        hex = new EditText(ctx);
        hex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        hex.setTextColor(textColor);
        hex.setSingleLine(true);
        hex.setTypeface(Typeface.MONOSPACE);
        hex.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Seven characters fit "#RRGGBB"; six bare digits also fit and get the "#" added by the
        // watcher.
        hex.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        hex.setTextDirection(View.TEXT_DIRECTION_LTR);
        LayoutParams hexLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        hexLp.leftMargin = AndroidUtilities.dp(16);
        top.addView(hex, hexLp);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The three bars, each with its own label
        hue = addBar(ctx, Translator.get("ColorHue"), textColor, Bar.HUE);
        saturation = addBar(ctx, Translator.get("ColorSaturation"), textColor, Bar.SATURATION);
        brightness = addBar(ctx, Translator.get("ColorBrightness"), textColor, Bar.BRIGHTNESS);

        hex.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable e) {
                if (typing) return;
                String text = e.toString().trim();
                // "3390ec" becomes "#3390ec" and goes on; a half-typed "#339" fails the length
                // check and is ignored until complete.
                if (!text.startsWith("#")) text = "#" + text;
                if (text.length() != 7) return;
                try {
                    // Invalid digits make parseColor throw, which is swallowed so the previous
                    // colour stays; typing is set before changed() so the field is not reformatted
                    // under the cursor.
                    Color.colorToHSV(Color.parseColor(text), hsv);
                    typing = true;
                    changed();
                } catch (IllegalArgumentException ignored) {
                } finally {
                    typing = false;
                }
            }
        });

        changed();
    }

    /**
     * Adds a dimmed label aligned to the reading direction above a 36dp bar and returns the bar so
     * the constructor can keep it.
     */
    private Bar addBar(Context ctx, String label, int textColor, int kind) {
        TextView name = new TextView(ctx);
        name.setText(label);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name.setTextColor(textColor);
        name.setAlpha(0.7f);
        name.setGravity(Translator.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        LayoutParams nameLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nameLp.topMargin = AndroidUtilities.dp(14);
        addView(name, nameLp);

        Bar bar = new Bar(ctx, kind);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(36)));
        return bar;
    }

    public int color() {
        return Color.HSVToColor(hsv) | 0xFF000000;
    }

    private void changed() {
        preview.invalidate();
        // Guards a call made before the bars are built; hue stands in for all three, which are
        // assigned one after another.
        if (hue != null) {
            hue.invalidate();
            saturation.invalidate();
            brightness.invalidate();
        }
        if (!typing) {
            typing = true;
            // Masks off alpha and prints six upper-case hex digits, e.g. 0xFF3390EC gives
            // "#3390EC"; Locale.ROOT keeps the digits ASCII.
            hex.setText(String.format(Locale.ROOT, "#%06X", color() & 0xFFFFFF));
            typing = false;
        }
    }

    /**
     * One slider for a single HSV component chosen by kind, drawn as a rounded gradient track with
     * a white ring at the current value.
     */
    private final class Bar extends View {
        static final int HUE = 0, SATURATION = 1, BRIGHTNESS = 2;

        private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final int kind;

        Bar(Context ctx, int kind) {
            super(ctx);
            this.kind = kind;
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(AndroidUtilities.dp(3));
            ring.setColor(0xFFFFFFFF);
            ring.setShadowLayer(AndroidUtilities.dp(2), 0, 0, 0x66000000);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        private float value() {
            // Normalises the component to 0..1, dividing hue by 360, so drawing and touch share
            // one scale.
            return kind == HUE ? hsv[0] / 360f : kind == SATURATION ? hsv[1] : hsv[2];
        }

        private float pad() {
            return AndroidUtilities.dp(14);
        }

        @Override protected void onDraw(Canvas canvas) {
            int w = getWidth(), h = getHeight();
            float pad = pad(), barH = AndroidUtilities.dp(14);
            // A 14dp track centred vertically and inset by pad on both sides; the same inset maps
            // values to x.
            rect.set(pad, h / 2f - barH / 2f, w - pad, h / 2f + barH / 2f);

            int[] colors;
            if (kind == HUE) {
                // Stops at hue 0, 60, ... 360; the last wraps back to red, so the track runs the
                // full spectrum.
                colors = new int[7];
                for (int i = 0; i < colors.length; i++)
                    colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
            } else if (kind == SATURATION) {
                // Grey at the current brightness to full saturation of the current hue, so only
                // saturation varies along the track.
                colors = new int[]{
                        Color.HSVToColor(new float[]{hsv[0], 0f, hsv[2]}),
                        Color.HSVToColor(new float[]{hsv[0], 1f, hsv[2]})};
            } else {
                colors = new int[]{
                        0xFF000000,
                        Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f})};
            }
            // Rebuilt on every draw because the saturation and brightness tracks follow the other
            // components.
            track.setShader(new LinearGradient(rect.left, 0, rect.right, 0, colors, null, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rect, barH / 2f, barH / 2f, track);

            float cx = pad + (w - 2f * pad) * value();
            canvas.drawCircle(cx, h / 2f, AndroidUtilities.dp(10), ring);
        }

        @Override public boolean onTouchEvent(MotionEvent e) {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Keeps a scrolling parent from taking the gesture, so a sideways drag stays on
                // the bar; down and move both go on to set the value.
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_MOVE) {
                // dragging: fall through to update the value
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Release only hands the gesture back; the last down or move already set the
                // value.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            } else {
                return super.onTouchEvent(e);
            }
            float span = getWidth() - 2f * pad();
            // Inverts the drawing map and clamps, so touches past either end pin the value; a
            // zero-width bar yields 0 instead of dividing by zero. E.g. pad 42 and width 342 give
            // span 258; x 171 gives (171 − 42) / 258 = 0.5, hue 180.
            float fraction = span <= 0 ? 0 : Math.max(0, Math.min(1, (e.getX() - pad()) / span));
            if (kind == Bar.HUE) hsv[0] = fraction * 360f;
            else if (kind == Bar.SATURATION) hsv[1] = fraction;
            else hsv[2] = fraction;
            changed();
            return true;
        }
    }
}
