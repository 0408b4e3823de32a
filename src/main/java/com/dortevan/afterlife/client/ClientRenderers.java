package com.dortevan.afterlife.client;

import com.dortevan.afterlife.AfterlifeMod;
import com.dortevan.afterlife.entity.ModEntities;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Registers the mod's entity renderers on the client; an entity type without one cannot be drawn.
 */
@EventBusSubscriber(modid = AfterlifeMod.MODID, value = Dist.CLIENT)
public final class ClientRenderers {
    private ClientRenderers() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.PLAYER_ECHO.get(), PlayerEchoRenderer::new);
    }
}
