package com.my.televip.settings.ui;

import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;

/**
 * A runtime-shader layer that bends the content it is given as input, as a material would bend light.
 *
 * <p>The math: {@code sdRoundedRect} gives each pixel its signed distance to the rounded-rect edge;
 * inside the rim ({@code refractionHeight} px deep) that distance is mapped through a circular curve to
 * a displacement that is strongest ({@code refractionAmount}) at the very edge and falls to 0 at
 * {@code refractionHeight} px in, and that displacement is applied along the rounded-rect's gradient —
 * so the glass refracts at the rim and stays flat in the middle. With {@code circleMap(x) =
 * 1 - sqrt(1 - x*x)}:
 * <ul>
 *   <li>{@code x = 1 - dist/height} → {@code d = refractionAmount} at the edge, {@code d = 0} at
 *       {@code height} px in;</li>
 *   <li>{@code sdRoundedRect} is {@code ≤ 0} inside, so {@code -sd} is the distance from the edge;
 *       {@code sd = min(sd, 0)} clamps pixels outside the shape onto the edge.</li>
 * </ul>
 */
final class GlassRefraction {

    private static final String AGSL =
            "uniform shader content;\n"
            + "uniform float2 size;\n"
            + "uniform float4 cornerRadii;\n"
            + "uniform float refractionHeight;\n"
            + "uniform float refractionAmount;\n"
            // x>=0 -> right half -> r.y (top-right) or r.z (bottom-right); else left half -> r.x / r.w
            + "float radiusAt(float2 c, float4 r) {\n"
            + "  if (c.x >= 0.0) { return c.y <= 0.0 ? r.y : r.z; }\n"
            + "  return c.y <= 0.0 ? r.x : r.w;\n"
            + "}\n"
            // signed distance to a rounded box (negative inside)
            + "float sdRoundedRect(float2 c, float2 hs, float r) {\n"
            + "  float2 q = abs(c) - (hs - float2(r));\n"
            + "  return length(max(q, 0.0)) - r + min(max(q.x, q.y), 0.0);\n"
            + "}\n"
            // its gradient, the direction to push each pixel
            + "float2 gradSd(float2 c, float2 hs, float r) {\n"
            + "  float2 q = abs(c) - (hs - float2(r));\n"
            + "  if (q.x >= 0.0 || q.y >= 0.0) { return sign(c) * normalize(max(q, 0.0)); }\n"
            + "  float gx = step(q.y, q.x);\n"
            + "  return sign(c) * float2(gx, 1.0 - gx);\n"
            + "}\n"
            + "float circleMap(float x) { return 1.0 - sqrt(1.0 - x * x); }\n"
            + "half4 main(float2 coord) {\n"
            + "  float2 hs = size * 0.5;\n"
            + "  float2 cc = coord - hs;\n"
            + "  float radius = radiusAt(cc, cornerRadii);\n"
            + "  float sd = sdRoundedRect(cc, hs, radius);\n"
            + "  if (-sd >= refractionHeight) { return content.eval(coord); }\n"
            + "  sd = min(sd, 0.0);\n"
            + "  float d = circleMap(1.0 - (-sd) / refractionHeight) * refractionAmount;\n"
            + "  float gr = min(radius * 1.5, min(hs.x, hs.y));\n"
            + "  float2 grad = gradSd(cc, hs, gr);\n"
            + "  return content.eval(coord + d * grad);\n"
            + "}\n";

    private GlassRefraction() {
    }

    /**
     * Returns {@code downstream} with a refraction shader chained in as its input, the refraction alone
     * if {@code downstream} is null, or {@code downstream} unchanged if {@code width/height} aren't
     * positive or the shader can't be built. Never throws.
     */
    static RenderEffect over(RenderEffect downstream, int width, int height, float cornerRadiusPx,
                             float refractionHeightPx, float refractionAmountPx) {
        // A zero or negative size would give the shader a zero half-size and divide-by-zero
        // geometry, so no refraction is added at all.
        if (width <= 0 || height <= 0) {
            return downstream;
        }
        try {
            RuntimeShader shader = new RuntimeShader(AGSL);
            shader.setFloatUniform("size", width, height);
            float maxRadius = Math.min(width, height) / 2f;
            // Clamped to half the shorter side so the rounded corners never overlap; a negative
            // radius becomes 0, a square corner.
            float radius = Math.max(0f, Math.min(cornerRadiusPx, maxRadius));
            shader.setFloatUniform("cornerRadii", radius, radius, radius, radius);
            // At least 1 px, because the shader divides by this height when mapping distance to
            // displacement.
            shader.setFloatUniform("refractionHeight", Math.max(1f, refractionHeightPx));
            // Always negative, so pixels near the rim sample from further inside the shape along
            // the outward gradient, whatever sign the caller passes.
            shader.setFloatUniform("refractionAmount", -Math.abs(refractionAmountPx));
            // The name must match the "uniform shader content" declaration, which is where the
            // input layer is bound.
            RenderEffect refraction = RenderEffect.createRuntimeShaderEffect(shader, "content");
            if (downstream == null) {
                return refraction;
            }
            // The refraction is the inner effect, so it runs first and its output feeds
            // downstream.
            return RenderEffect.createChainEffect(downstream, refraction);
        } catch (Throwable t) {
            return downstream;
        }
    }
}
