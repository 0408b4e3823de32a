// Stand-in for the game: draws a living entity's box as white vertices, after RenderLivingEvent.Pre.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected final M model;

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffers, packedLight)).isCanceled()) return;
        // Unlike the game, which draws the textured model, this stub writes only four white
        // vertices at bounding box corners.
        VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucent(getTextureLocation(entity)));
        AABB box = entity.getBoundingBox();
        for (double y : new double[] { box.minY(), box.maxY() }) {
            out.addVertex((float) box.minX(), (float) y, (float) box.minZ()).setColor(255, 255, 255, 255).setUv(0, 1).setUv1(0, 10)
                    .setUv2(packedLight & 0xFFFF, packedLight >> 16).setNormal(0, 1, 0);
            out.addVertex((float) box.maxX(), (float) y, (float) box.maxZ()).setColor(255, 255, 255, 255).setUv(1, 0).setUv1(0, 10)
                    .setUv2(packedLight & 0xFFFF, packedLight >> 16).setNormal(0, 1, 0);
        }
    }
}
