/*
 * Registers the player echo entity type through a deferred register and supplies its attribute set
 * when the attribute creation event fires. The event handler reads PLAYER_ECHO.get(), so the
 * ENTITIES register has to be attached to the mod bus before that event.
 */
package com.dortevan.afterlife.entity;

import com.dortevan.afterlife.AfterlifeMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = AfterlifeMod.MODID)
public final class ModEntities {
    private ModEntities() {
    }

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, AfterlifeMod.MODID);

    /**
     * A player-sized hitbox and eye height, in the MISC category, tracked by clients within a
     * range of 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlayerEchoEntity>> PLAYER_ECHO =
            ENTITIES.register("player_echo", () -> EntityType.Builder
                    .of(PlayerEchoEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build("player_echo"));

    /**
     * Without this entry the type would have no attribute map, and setup could not adjust health,
     * attack or armour.
     */
    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(PLAYER_ECHO.get(), PlayerEchoEntity.createAttributes().build());
    }
}
