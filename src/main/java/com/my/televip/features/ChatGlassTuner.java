/*
 * Installs two hooks on the client's blur3 classes at most once, and only on API 31 and up, then
 * adjusts them from two 0..100 preferences. After the drawable's colour update runs, the clarity
 * hook rewrites the stored background colour with a scaled alpha and invalidates the drawable.
 * Before a render node's radius setter runs, the blur hook multiplies the radius argument. Both
 * hooks read their preference and the picked style on every call, so changes apply without
 * re-hooking. A missing class or member is only logged, and that hook is left out.
 */
package com.my.televip.features;

import android.graphics.RenderEffect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.my.televip.Class.ClassLoad;
import com.my.televip.Configs.ConfigPreferences;
import com.my.televip.base.AbstractMethodHook;
import com.my.televip.hooks.HMethod;
import com.my.televip.logging.Logger;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.settings.ui.SettingsPalette;

/**
 * Tunes the chat's blur3 glass with two sliders: clarity scales the alpha of the glass's
 * background colour, blur scales the radius passed to the downscaled render nodes.
 * At 50 both leave the glass unchanged. Only applies while style 0 is picked.
 */
public final class ChatGlassTuner {

    /**
     * Centre value of both sliders; leaves the glass as the client draws it.
     */
    public static final int DEFAULT = 50;

    /**
     * Preference key for the clarity slider, read through setting on every colour update.
     */
    public static final String CLARITY_PREF = "ChatGlassClarity";

    public static final String BLUR_PREF = "ChatGlassBlur";

    private ChatGlassTuner() {
    }

    /**
     * Clamps the stored value into 0..100 so the scale formulas stay in range; an absent key gives
     * 50, and a stored 140 is read as 100.
     */
    private static int setting(String key) {
        return Math.max(0, Math.min(100, ConfigPreferences.getInt(key, DEFAULT)));
    }

    /**
     * Checked inside both hooks on every call rather than at install time, so switching style
     * turns the tuning on or off without touching the hooks.
     */
    private static boolean active() {
        return SettingsPalette.pickedStyle() == SettingsPalette.STYLE_GLASS;
    }

    /**
     * Guards init. It is set before the API check, so later calls return at once even on devices
     * where nothing was hooked.
     */
    private static boolean hooked;

    public static void init() {
        if (hooked) {
            return;
        }
        hooked = true;
        // RenderEffect needs API 31
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        hookClarity();
        hookBlur();
    }

    static final String DRAWABLE =
            "org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable";

    /**
     * Both the resolved setter and the resolved background field must exist before hooking; a
     * client lacking either keeps its clarity untouched.
     */
    private static void hookClarity() {
        try {
            Class<?> drawable = ClassLoad.getClass(DRAWABLE);
            if (drawable == null) {
                Logger.l("chat glass: the client has no blur3 glass, so its clarity stays as it is");
                return;
            }
            String setter = AutomationResolver.resolve("BlurredBackgroundDrawable", "updateColors", AutomationResolver.ResolverType.Method);
            String field = AutomationResolver.resolve("BlurredBackgroundDrawable", "backgroundColor", AutomationResolver.ResolverType.Field);
            if (XReflect.findMethodExactIfExists(drawable, setter) == null
                    || XReflect.findFieldIfExists(drawable, field) == null) {
                Logger.w("chat glass: the glass's colours were not found, so its clarity stays as it is");
                return;
            }
            HMethod.hookMethod(drawable, setter, new AbstractMethodHook() {
                @Override
                protected void afterMethod(MethodHookParam param) {
                    if (!active()) {
                        return;
                    }
                    // Slider 25 gives scale 1.5, slider 75 gives 0.5, and slider 100 gives 0,
                    // which makes a translucent background fully transparent.
                    float scale = alphaScale(setting(CLARITY_PREF));
                    if (scale == 1f) {
                        return;
                    }
                    // after the client has set its colours, scale the background's alpha
                    int current = XReflect.getIntField(param.thisObject, field);
                    // Alpha 128 at scale 1.5 becomes 192. Fully transparent or opaque colours come
                    // back unchanged, so the write below is skipped.
                    int lifted = tinted(current, scale);
                    if (lifted == current) {
                        return;
                    }
                    // Written after the original method, so it replaces what the client just set
                    // until the next colour update runs the hook again.
                    XReflect.setIntField(param.thisObject, field, lifted);
                    // the field changed behind the drawable's back, so redraw it
                    if (param.thisObject instanceof Drawable) {
                        ((Drawable) param.thisObject).invalidateSelf();
                    }
                }
            });
            Logger.l("chat glass: clarity follows its slider (" + drawable.getName() + "#" + setter + ")");
        } catch (Throwable t) {
            Logger.e(t);
        }
    }

    /**
     * One shared handler goes on up to two radius setters. The overloads found are counted so that
     * a client with neither logs a warning instead of a success.
     */
    private static void hookBlur() {
        try {
            Class<?> node = ClassLoad.getClass(DOWNSCALED_NODE);
            if (node == null) {
                Logger.l("chat glass: the client has no blur3 blur nodes, so its blur stays as it is");
                return;
            }
            int hookedOverloads = 0;
            AbstractMethodHook handler = new AbstractMethodHook() {
                @Override
                protected void beforeMethod(MethodHookParam param) {
                    if (!active() || !(param.args[0] instanceof Float)) {
                        return;
                    }
                    float scale = blurScale(setting(BLUR_PREF));
                    if (scale == 1f) {
                        return;
                    }
                    // The node receives the scaled radius. A radius of 20 becomes 40 with the
                    // slider at 100, and 2 with the slider at 0.
                    param.args[0] = (Float) param.args[0] * scale;
                }
            };
            // both overloads of the radius setter get the same scaling
            String setter = AutomationResolver.resolve("DownscaleScrollableNoiseSuppressor$DownscaledRenderNode", "setPrimaryEffectBlur", AutomationResolver.ResolverType.Method);
            if (XReflect.findMethodExactIfExists(node, setter, float.class) != null) {
                HMethod.hookMethod(node, setter, float.class, handler);
                hookedOverloads++;
            }
            String withEffect = AutomationResolver.resolveOverload("DownscaleScrollableNoiseSuppressor$DownscaledRenderNode", "setPrimaryEffectBlurFR", "setPrimaryEffectBlur");
            if (XReflect.findMethodExactIfExists(node, withEffect, float.class, RenderEffect.class) != null) {
                HMethod.hookMethod(node, withEffect, float.class, RenderEffect.class, handler);
                hookedOverloads++;
            }
            if (hookedOverloads == 0) {
                Logger.w("chat glass: the blur's radius was not found, so its blur stays as it is");
                return;
            }
            Logger.l("chat glass: blur follows its slider (" + node.getName() + "#" + setter + ", " + hookedOverloads + ")");
        } catch (Throwable t) {
            Logger.e(t);
        }
    }

    // 0..50 maps to 2..1, 50..100 maps to 1..0
    static float alphaScale(int value) {
        // alphaScale(30) = 1 + 20/50 = 1.4 and alphaScale(80) = 20/50 = 0.4. Exactly 1 comes only
        // from 50, which is what lets the hooks skip their work.
        return value <= DEFAULT
                ? 1f + (DEFAULT - value) / (float) DEFAULT
                : (100 - value) / (float) DEFAULT;
    }

    // 0..50 maps to 0.1..1, 50..100 maps to 1..2
    static float blurScale(int value) {
        // blurScale(20) = 0.1 + 0.9*20/50 = 0.46 and blurScale(80) = 1 + 30/50 = 1.6. The 0.1
        // floor keeps the lowest setting from turning the radius into zero.
        return value <= DEFAULT
                ? 0.1f + 0.9f * value / DEFAULT
                : 1f + (value - DEFAULT) / (float) DEFAULT;
    }

    /**
     * Scales the alpha of a colour. Fully transparent and fully opaque colours are left alone,
     * the result is capped at 235, and a scale above 1 never lowers the alpha.
     */
    static int tinted(int color, float scale) {
        int alpha = color >>> 24;
        if (alpha == 0 || alpha == 255 || scale == 1f) {
            return color;
        }
        // Alpha 200 at scale 2 rounds to 400 and is capped at 235; alpha 128 at scale 0.3 gives
        // 38.
        int adjusted = Math.max(0, Math.min(235, Math.round(alpha * scale)));
        if (scale > 1f) {
            // Alpha 240 at scale 1.5 would be capped at 235, which is below where it started, so
            // the original 240 is kept.
            adjusted = Math.max(adjusted, alpha);
        }
        // Only the top byte is replaced, and the colour's RGB bits stay as they were.
        return color & 0x00ffffff | adjusted << 24;
    }

    static final String DOWNSCALED_NODE =
            "org.telegram.ui.Components.blur3.DownscaleScrollableNoiseSuppressor$DownscaledRenderNode";
}
