/*
 * Client render hook for the afterlife dimension. It cancels the normal draw of each living entity
 * that is neither a player nor an echo, then draws that entity again itself through the same
 * renderer with a tinting buffer source. It uses the event's own pose stack, light and partial
 * tick for that second draw.
 */
package com.dortevan.afterlife.client;

import com.dortevan.afterlife.AfterlifeMod;
import com.dortevan.afterlife.entity.PlayerEchoEntity;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Renders living entities other than players and echoes with a ghostly tint while in
 * the afterlife. A reentrancy guard keeps the manual render from re-triggering this event.
 */
@EventBusSubscriber(modid = AfterlifeMod.MODID, value = Dist.CLIENT)
public final class SoulTint {

    /**
     * True only while the manual render below is running. The nested render fires this event
     * again, and the flag makes that inner call return at once, so it draws normally instead of
     * recursing.
     */
    private static boolean rendering;

    private SoulTint() {
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        if (rendering || entity instanceof Player || entity instanceof PlayerEchoEntity) {
            return;
        }
        if (!AfterlifeMod.isAfterlife(entity.level())) {
            return;
        }
        // Cancelling stops the default draw, so the entity appears only once, in its tinted form.
        event.setCanceled(true);
        rendering = true;
        try {
            float partialTick = event.getPartialTick();
            // Yaw interpolated for the partial tick, wrapping the short way round. For example,
            // yRotO 350 and yRot 10 at 0.5 give 360 (the same as 0), not 180.
            float yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
            ((LivingEntityRenderer) event.getRenderer()).render(
                    entity, yaw, partialTick, event.getPoseStack(),
                    new GhostBufferSource(event.getMultiBufferSource(), 0.55F, 0.85F, 1.0F, 1.0F),
                    event.getPackedLight());
        } finally {
            // Reset in finally so that an exception in the nested render cannot leave the flag
            // stuck on and stop later entities from being intercepted.
            rendering = false;
        }
    }
}
