// Stand-in for the messenger client's glass blur (not the client): the render nodes whose blur
// radius the glass is drawn with.
package org.telegram.ui.Components.blur3;

import android.graphics.RenderEffect;

public class DownscaleScrollableNoiseSuppressor {

    public static class DownscaledRenderNode {
        public float blurRadius;
        public RenderEffect effect;

        public void setPrimaryEffectBlur(float radius) {
            blurRadius = radius;
        }

        /** The radius, with the effect drawn after the blur. */
        public void setPrimaryEffectBlur(float radius, RenderEffect effect) {
            blurRadius = radius;
            this.effect = effect;
        }
    }
}
