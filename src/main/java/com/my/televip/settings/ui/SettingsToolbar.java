package com.my.televip.settings.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.televip.Drawable.ArrowDrawable;
import com.my.televip.application.AndroidUtilities;
import com.my.televip.language.Translator;

import java.util.function.Consumer;

/** Pinned top bar with a back arrow, a centered title and the pill actions. */
public final class SettingsToolbar extends FrameLayout {

    private final SettingsPalette palette = SettingsPalette.get();
    private final ImageView back;
    private final TextView title;
    private final EditText search;
    private final LinearLayout actions;
    private final ImageView themeButton;
    private final ImageView searchButton;
    private Consumer<String> onSearch;
    private boolean searching;
    private int fittedFor = -1;

    public SettingsToolbar(Context context) {
        super(context);
        int statusHeight = statusBarHeight(context.getResources());
        // The top padding equals the status bar height so contents sit below it. heightPx adds the
        // same amount.
        setPadding(AndroidUtilities.dp(6), statusHeight, AndroidUtilities.dp(6), 0);

        // Circular back button.
        back = button(context, new ArrowDrawable());
        back.getDrawable().setColorFilter(new PorterDuffColorFilter(palette.onSurface, PorterDuff.Mode.SRC_IN));
        back.setBackground(pill(palette, AndroidUtilities.dp(22)));
        LayoutParams backParams = new LayoutParams(AndroidUtilities.dp(44), AndroidUtilities.dp(44), Gravity.LEFT | Gravity.CENTER_VERTICAL);
        backParams.leftMargin = AndroidUtilities.dp(4);
        addView(back, backParams);

        // The selected page title is centered; large, wrapped over two lines if needed,
        // and auto-shrunk before it would touch the circular buttons (see fitTitle).
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        title.setTextColor(palette.onSurface);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        title.setIncludeFontPadding(false);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        // dp(100) on both sides keeps the title centered while clearing the back button on the
        // left and the two-button pill on the right. onMeasure reserves the same dp(200). The
        // title is placed by its margins alone: centring it too would shift it by half their
        // difference once fitTitle narrows one.
        titleParams.leftMargin = titleParams.rightMargin = AndroidUtilities.dp(100);
        addView(title, titleParams);

        // Inline search field (hidden until the search button toggles it). A pill-shaped EditText
        // styled to match the circular toolbar buttons.
        search = new EditText(context);
        search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        search.setTextColor(palette.onSurface);
        search.setHintTextColor(palette.onSurfaceVariant);
        search.setSingleLine(true);
        // IME_FLAG_NO_EXTRACT_UI keeps a landscape keyboard from opening a full-screen editor, so
        // the inline field stays in view.
        search.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH | android.view.inputmethod.EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        search.setGravity(Gravity.CENTER_VERTICAL | (Translator.isRTL() ? Gravity.RIGHT : Gravity.LEFT));
        search.setTextDirection(Translator.isRTL() ? android.view.View.TEXT_DIRECTION_RTL : android.view.View.TEXT_DIRECTION_LTR);
        search.setBackground(pill(palette, AndroidUtilities.dp(22)));
        search.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        search.setVisibility(GONE);
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Text reaches onSearch only while searching, and only once a consumer is set.
                if (searching && onSearch != null) onSearch.accept(s.toString());
            }
        });
        LayoutParams searchParams = new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44), Gravity.CENTER_VERTICAL);
        // dp(54) clears the dp(44) back button and its dp(4) margin. While searching the theme
        // button is hidden, so the same margin also clears the one-button pill on the right.
        searchParams.leftMargin = searchParams.rightMargin = AndroidUtilities.dp(54);
        addView(search, searchParams);

        // One pill holding the two circular action buttons (theme, search).
        actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setBackground(pill(palette, AndroidUtilities.dp(22)));
        themeButton = button(context, new GlyphDrawable(
                "M11.01 3.03c-5.03.47-9.01 4.73-9.01 9.97 0 5.52 4.48 10 10 10 5.24 0 9.5-3.98 9.97-9.01.04-.39-.39-.65-.73-.43-.98.63-2.15 1.01-3.41 1.01-3.47 0-6.29-2.82-6.29-6.29 0-1.26.37-2.42 1.01-3.41.21-.33-.04-.77-.44-.73z",
                palette.onSurface));
        actions.addView(themeButton, new LinearLayout.LayoutParams(AndroidUtilities.dp(44), AndroidUtilities.dp(44)));
        searchButton = button(context, new GlyphDrawable(
                "M15.5 14h-.79l-.28-.27a6.5 6.5 0 0 0 1.48-5.34c-.47-2.78-2.79-5-5.59-5.34a6.505 6.505 0 0 0-7.27 7.27c.34 2.8 2.56 5.12 5.34 5.59a6.5 6.5 0 0 0 5.34-1.48l.27.28v.79l4.25 4.25c.41.41 1.08.41 1.49 0 .41-.41.41-1.08 0-1.49L15.5 14zm-6 0C7.01 14 5 11.99 5 9.5S7.01 5 9.5 5 14 7.01 14 9.5 11.99 14 9.5 14z",
                palette.onSurface));
        searchButton.setOnClickListener(v -> setSearching(!searching));
        actions.addView(searchButton, new LinearLayout.LayoutParams(AndroidUtilities.dp(44), AndroidUtilities.dp(44)));
        LayoutParams actionsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(44), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        actionsParams.rightMargin = AndroidUtilities.dp(4);
        addView(actions, actionsParams);
    }

    /** Rounded background used for the toolbar buttons, the actions and the search field. */
    static GradientDrawable pill(SettingsPalette palette, int radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radiusPx);
        if (palette.isGlass()) {
            // Glass palettes get a translucent fill and a stroke of at least 1px; other palettes
            // use the solid surfaceHigh color.
            drawable.setColor(palette.dark ? 0x1AFFFFFF : 0x99FFFFFF);
            drawable.setStroke(Math.max(1, AndroidUtilities.dp(0.5f)), palette.dark ? 0x26FFFFFF : 0x14000000);
        } else {
            drawable.setColor(palette.surfaceHigh);
        }
        return drawable;
    }

    /** A frameless circular button (transparent + ripple) so it sits cleanly on the pill. */
    private ImageView button(Context context, Drawable icon) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10));
        view.setImageDrawable(icon);
        GradientDrawable mask = new GradientDrawable();
        mask.setShape(GradientDrawable.OVAL);
        mask.setColor(0xFFFFFFFF);
        // The oval mask keeps the ripple inside a circle. With null content the button has no fill
        // of its own, so the pill behind it shows.
        view.setBackground(new RippleDrawable(
                ColorStateList.valueOf(palette.ripple), null, mask));
        return view;
    }

    static int statusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, which yields a height of 0 rather
        // than an exception.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int heightPx(Resources resources) {
        // Total toolbar height in pixels, status-bar padding included. onMeasure uses it as an
        // exact height.
        return AndroidUtilities.dp(56) + statusBarHeight(resources);
    }

    public void setTitle(CharSequence text) { title.setText(text); }

    public void setSearchHint(CharSequence hint) { search.setHint(hint); }

    public void setOnBack(View.OnClickListener listener) {
        back.setOnClickListener(v -> {
            // While searching, back closes the search instead of calling the listener.
            if (searching) setSearching(false);
            else listener.onClick(v);
        });
    }

    public void setOnTheme(View.OnClickListener listener) { themeButton.setOnClickListener(listener); }

    /** Registers the consumer fed the query text as the user types. */
    public void setOnSearch(Consumer<String> listener) { this.onSearch = listener; }

    public boolean isSearching() { return searching; }

    /** Toggles the inline search field, dismissing the keyboard and clearing the query on close. */
    public void setSearching(boolean value) {
        // Repeated calls with the same state stop here. The keyboard is not re-requested and
        // onSearch never gets a second empty query.
        if (searching == value) return;
        // Flipped before the field is cleared below, so the TextWatcher skips forwarding that
        // setText("").
        searching = value;
        title.setVisibility(value ? GONE : VISIBLE);
        themeButton.setVisibility(value ? GONE : VISIBLE);
        search.setVisibility(value ? VISIBLE : GONE);
        // A fresh glyph is built on each toggle, switching the search button between two paths.
        searchButton.setImageDrawable(new GlyphDrawable(value
                ? "M18.3 5.71a.996.996 0 0 0-1.41 0L12 10.59 7.11 5.7A.996.996 0 1 0 5.7 7.11L10.59 12 5.7 16.89a.996.996 0 1 0 1.41 1.41L12 13.41l4.89 4.89a.996.996 0 1 0 1.41-1.41L13.41 12l4.89-4.89c.38-.38.38-1.02 0-1.4z"
                : "M15.5 14h-.79l-.28-.27a6.5 6.5 0 0 0 1.48-5.34c-.47-2.78-2.79-5-5.59-5.34a6.505 6.505 0 0 0-7.27 7.27c.34 2.8 2.56 5.12 5.34 5.59a6.5 6.5 0 0 0 5.34-1.48l.27.28v.79l4.25 4.25c.41.41 1.08.41 1.49 0 .41-.41.41-1.08 0-1.49L15.5 14zm-6 0C7.01 14 5 11.99 5 9.5S7.01 5 9.5 5 14 7.01 14 9.5 11.99 14 9.5 14z",
                palette.onSurface));
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (value) {
            search.requestFocus();
            if (imm != null) imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
        } else {
            search.setText("");
            search.clearFocus();
            if (imm != null) imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
            // The only empty-query notification on close. It fires even if nothing was typed, so
            // listeners can always reset their filter here.
            if (onSearch != null) onSearch.accept("");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reserve room on both sides for the back button and the actions pill
        // so the centered title can never reach them.
        int reserved = AndroidUtilities.dp(200);
        // This can go negative on narrow widths. fitTitle then returns early and leaves the title
        // as it was.
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - reserved;
        fitTitle(available);
        // fitTitle runs first because it rewrites the title's layout params and text size, which
        // this measure pass then uses. The height is forced to heightPx, so the status-bar padding
        // cannot shrink the dp(56) content area.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightPx(getResources()), MeasureSpec.EXACTLY));
    }

    /**
     * Ensures the title never touches the circular buttons. If the text would not fit on one
     * large line it is auto-sized over up to two lines; otherwise it is scaled down on one line.
     * The result is cached per width and text.
     */
    private void fitTitle(int maxWidthPx) {
        CharSequence text = title.getText();
        if (maxWidthPx <= 0 || text == null) return;
        // Width and text hash together form the cache key. A change to either refits, while
        // repeated measure passes with the same pair skip the work.
        int signature = 31 * maxWidthPx + text.toString().hashCode();
        if (signature == fittedFor) return;
        fittedFor = signature;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float max = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 19, metrics);
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10.5f, metrics);

        TextPaint paint = new TextPaint(title.getPaint());
        paint.setTextSize(max);
        // An empty title measures 0. It passes the first test below, gets the full 19sp size and
        // never reaches the division by full.
        float full = paint.measureText(text.toString());
        // Overflow when even the widest word, or a rough half of the text, would not fit
        // at the smallest size.
        String[] segments = text.toString().split(" ");
        float segment = 0;
        for (String part : segments) segment = Math.max(segment, paint.measureText(part));
        // min / max is 10.5 / 19, about 0.55. For example, a widest word of 200px and full of
        // 900px give max(200, 500) * 0.55 ≈ 276, so with 250px available the title overflows.
        boolean overflow = Math.max(segment, full / 1.8f) * min / max > maxWidthPx;

        // On overflow the margin on the back button's side shrinks to give the title more room.
        // The back button stays on the left and the two-button pill on the right in every
        // language, so only the left margin can shrink.
        LayoutParams params = (LayoutParams) title.getLayoutParams();
        // The left margin is rewritten on every fit, so a title that stops overflowing gets its
        // dp(100) back; the right one keeps the dp(100) the constructor gave it.
        params.leftMargin = overflow ? AndroidUtilities.dp(60) : AndroidUtilities.dp(100);
        title.setLayoutParams(params);
        // The freed 40dp counts toward the available width.
        float effectiveWidth = overflow ? maxWidthPx + AndroidUtilities.dp(40) : maxWidthPx;
        // The title stays on one line when it fits, or when shrinking it to fit keeps it at 15sp
        // or more. At a scaled density of 3, max is 57px; with full 600px and width 500px, 500 *
        // 57 / 600 = 47.5px, which is not below 45px, so it stays on one line.
        if (full <= effectiveWidth
                || effectiveWidth * max / full >= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, metrics)) {
            // Disable auto-size before setting the text size directly.
            title.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
            title.setSingleLine(true);
            title.setMaxLines(1);
            title.setLineSpacing(0f, 1f);
            // The 0.96 factor leaves about 4% of the width as slack, giving 57 * 500 * 0.96 / 600
            // ≈ 45.6px in the example above. Math.min keeps text that already fits at 19sp.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(max, max * effectiveWidth * 0.96f / full));
        } else {
            // Wrap over two lines and let auto-size shrink the text down to 9sp.
            params.height = AndroidUtilities.dp(52);
            title.setLayoutParams(params);
            title.setSingleLine(false);
            // This must follow setSingleLine(false), which lifts the line limit.
            title.setMaxLines(2);
            title.setLineSpacing(0f, 0.9f);
            // Auto-size picks a size between 9sp and max, stepping by at least 1px.
            title.setAutoSizeTextTypeUniformWithConfiguration(
                    Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, metrics)),
                    Math.round(max),
                    Math.max(1, AndroidUtilities.dp(0.5f)),
                    TypedValue.COMPLEX_UNIT_PX);
        }
    }
}
