// Stand-in for the game: the blocks that the mod and the flat levels use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    public static final Block AIR = register("air", new Block(true, false, FluidState.EMPTY));
    public static final Block WATER = register("water", new Block(false, false, new FluidState("water")));
    public static final Block LAVA = register("lava", new Block(false, false, new FluidState("lava")));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(false, false, FluidState.EMPTY));
    public static final Block POLISHED_BLACKSTONE_STAIRS = register("polished_blackstone_stairs", new StairBlock());
    public static final Block BEDROCK = register("bedrock", new Block(false, true, FluidState.EMPTY));
    public static final Block DIRT = register("dirt", new Block(false, true, FluidState.EMPTY));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(false, true, FluidState.EMPTY));
    public static final Block STONE = register("stone", new Block(false, true, FluidState.EMPTY));
    public static final Block DEEPSLATE = register("deepslate", new Block(false, true, FluidState.EMPTY));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(false, true, FluidState.EMPTY));
    public static final Block SOUL_SAND = register("soul_sand", new Block(false, true, FluidState.EMPTY));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block(false, true, FluidState.EMPTY));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(false, true, FluidState.EMPTY));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(false, true, FluidState.EMPTY));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(false, true, FluidState.EMPTY));
    public static final Block OBSIDIAN = register("obsidian", new Block(false, true, FluidState.EMPTY));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(false, true, FluidState.EMPTY));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(false, true, FluidState.EMPTY));
    public static final Block POLISHED_BLACKSTONE_WALL = register("polished_blackstone_wall", new Block(false, true, FluidState.EMPTY));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block(false, true, FluidState.EMPTY));
    public static final Block POLISHED_BASALT = register("polished_basalt", new Block(false, true, FluidState.EMPTY));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(false, true, FluidState.EMPTY));
    public static final Block POLISHED_BLACKSTONE_SLAB = register("polished_blackstone_slab", new Block(false, true, FluidState.EMPTY));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", new Block(false, true, FluidState.EMPTY));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", new Block(false, true, FluidState.EMPTY));
    public static final Block DEEPSLATE_TILE_SLAB = register("deepslate_tile_slab", new Block(false, true, FluidState.EMPTY));
    public static final Block DEEPSLATE_BRICK_SLAB = register("deepslate_brick_slab", new Block(false, true, FluidState.EMPTY));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(false, true, FluidState.EMPTY));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(false, true, FluidState.EMPTY));
    public static final Block GRAY_STAINED_GLASS = register("gray_stained_glass", new Block(false, true, FluidState.EMPTY));
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", new Block(false, true, FluidState.EMPTY));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(false, true, FluidState.EMPTY));
    public static final Block BLACKSTONE = register("blackstone", new Block(false, true, FluidState.EMPTY));

    private Blocks() {
    }

    private static <B extends Block> B register(String id, B block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), block);
    }
}
