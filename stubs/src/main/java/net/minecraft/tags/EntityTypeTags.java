// Stand-in for the game: entity type tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class EntityTypeTags {
    /**
     * Membership comes only from the fixed map in EntityType, not from data packs as in the game.
     */
    public static final TagKey<EntityType<?>> AQUATIC =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("aquatic"));

    private EntityTypeTags() {
    }
}
