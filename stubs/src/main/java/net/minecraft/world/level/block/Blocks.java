// Stand-in for the game: the blocks that the mod and the flat levels use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    public static final Block AIR = register("air", new Block(true, false, FluidState.EMPTY));
    /**
     * Water and lava are plain Blocks here that only carry a named fluid, unlike the game, where
     * they are liquid blocks.
     */
    public static final Block WATER = register("water", new Block(false, false, new FluidState("water")));
    public static final Block LAVA = register("lava", new Block(false, false, new FluidState("lava")));
    /**
     * Soul fire is a plain non-solid Block here, not the game's own soul fire block class.
     */
    public static final Block SOUL_FIRE = register("soul_fire", new Block(false, false, FluidState.EMPTY));
    public static final Block POLISHED_BLACKSTONE_STAIRS = register("polished_blackstone_stairs", new StairBlock());
    /**
     * Each block made through solid is a plain solid Block with no fluid, lanterns, campfires,
     * glass, slabs and walls included, which the game gives their own block classes and shapes.
     */
    public static final Block BEDROCK = solid("bedrock");
    public static final Block DIRT = solid("dirt");
    public static final Block GRASS_BLOCK = solid("grass_block");
    public static final Block DEEPSLATE = solid("deepslate");
    public static final Block SOUL_SOIL = solid("soul_soil");
    public static final Block CHISELED_POLISHED_BLACKSTONE = solid("chiseled_polished_blackstone");
    public static final Block DEEPSLATE_TILES = solid("deepslate_tiles");
    public static final Block POLISHED_BLACKSTONE_BRICKS = solid("polished_blackstone_bricks");
    public static final Block DEEPSLATE_BRICKS = solid("deepslate_bricks");
    public static final Block OBSIDIAN = solid("obsidian");
    public static final Block CRYING_OBSIDIAN = solid("crying_obsidian");
    public static final Block SOUL_LANTERN = solid("soul_lantern");
    public static final Block POLISHED_BLACKSTONE_WALL = solid("polished_blackstone_wall");
    public static final Block SOUL_CAMPFIRE = solid("soul_campfire");
    public static final Block POLISHED_BASALT = solid("polished_basalt");
    public static final Block POLISHED_BLACKSTONE = solid("polished_blackstone");
    public static final Block POLISHED_BLACKSTONE_SLAB = solid("polished_blackstone_slab");
    public static final Block SMOOTH_BASALT = solid("smooth_basalt");
    public static final Block CHISELED_DEEPSLATE = solid("chiseled_deepslate");
    public static final Block DEEPSLATE_TILE_SLAB = solid("deepslate_tile_slab");
    public static final Block DEEPSLATE_BRICK_SLAB = solid("deepslate_brick_slab");
    public static final Block POLISHED_DEEPSLATE = solid("polished_deepslate");
    public static final Block COBBLED_DEEPSLATE = solid("cobbled_deepslate");
    public static final Block GRAY_STAINED_GLASS = solid("gray_stained_glass");
    public static final Block CHISELED_BOOKSHELF = solid("chiseled_bookshelf");
    public static final Block GILDED_BLACKSTONE = solid("gilded_blackstone");
    public static final Block BLACKSTONE = solid("blackstone");

    private Blocks() {
    }

    private static Block solid(String id) {
        return register(id, new Block(false, true, FluidState.EMPTY));
    }

    private static <B extends Block> B register(String id, B block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), block);
    }
}
