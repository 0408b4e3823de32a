/*
 * Tints everything drawn through a wrapped MultiBufferSource. Each buffer request goes to the
 * inner source, and the consumer it returns is wrapped so that colour channels are scaled by four
 * factors while position, uv, overlay, light and normal pass through unchanged. The factors are
 * fixed in the constructor and shared by every wrapper handed out.
 */
package com.dortevan.afterlife.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Wraps another buffer source and multiplies the colour of every vertex drawn through it by fixed
 * red, green, blue and alpha factors.
 */
public class GhostBufferSource implements MultiBufferSource {
    private final MultiBufferSource inner;
    /**
     * Each factor multiplies a 0–255 channel. For example, 0.5 turns 255 into 127, because the
     * cast below truncates 127.5.
     */
    private final float red, green, blue, alpha;

    public GhostBufferSource(MultiBufferSource inner, float red, float green, float blue, float alpha) {
        this.inner = inner;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        VertexConsumer buffer = inner.getBuffer(type);
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                // Each method returns the wrapper, not the inner buffer, so chained calls keep
                // passing through the tint.
                buffer.addVertex(x, y, z);
                return this;
            }

            @Override
            public VertexConsumer setColor(int r, int g, int b, int a) {
                // The products are truncated and not clamped, so a channel stays within 0–255 only
                // while its factor lies between 0 and 1.
                buffer.setColor((int) (r * red), (int) (g * green), (int) (b * blue), (int) (a * alpha));
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                buffer.setUv(u, v);
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                buffer.setUv1(u, v);
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                buffer.setUv2(u, v);
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                buffer.setNormal(x, y, z);
                return this;
            }
        };
    }
}
