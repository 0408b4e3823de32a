/*
 * Entry point that registers the item and entity registers on the mod event bus when the mod is
 * constructed. It also gives the rest of the code two shared helpers: building ids in this mod's
 * namespace, and testing whether a level is the afterlife dimension.
 */
package com.dortevan.afterlife;

import com.dortevan.afterlife.entity.ModEntities;
import com.dortevan.afterlife.item.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(AfterlifeMod.MODID)
public class AfterlifeMod {
    public static final String MODID = "afterlifeciv";

    public static final ResourceKey<Level> AFTERLIFE = ResourceKey.create(
            Registries.DIMENSION, id("afterlife"));

    public AfterlifeMod(IEventBus modBus, ModContainer container) {
        ModItems.ITEMS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    public static boolean isAfterlife(Level level) {
        // Reference equality works here because ResourceKey.create interns its keys, so equal keys
        // are the same object.
        return level.dimension() == AFTERLIFE;
    }
}
