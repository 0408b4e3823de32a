package com.dortevan.afterlife.world;

import com.dortevan.afterlife.data.AfterlifeData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The city of the afterlife: a blackstone plaza at (0,0), houses on square rings of cells spaced
 * 13 blocks apart in one of three styles, and the Citadel further north. Missing houses are only
 * built while no player is close enough to watch.
 */
public final class CityBuilder {

    /**
     * Pitch between house cells. A house reaches 3 blocks from its cell and its path 5 blocks
     * south, so neighbouring houses never overlap.
     */
    public static final int SPACING = 13;
    /**
     * Exactly fills three rings: 8 + 16 + 24 = 48 cells. The outermost houses stand 39 blocks from
     * the center.
     */
    public static final int MAX_HOUSES = 48;
    public static final int CITY_RADIUS = 48;

    /**
     * Only X and Z are read. The hall's height comes from surface(), and its 9-block radius spans
     * z -179 to -161, outside the 140-block watch radius.
     */
    public static final BlockPos CITADEL = new BlockPos(0, 0, -170);

    private CityBuilder() {}

    /** Terrain height at a spot, or 64 if the heightmap is at the bottom of the world. */
    public static int surface(ServerLevel level, int x, int z) {
        // Loaded first: no one may be near, and an unloaded chunk's heightmap reads as the bottom.
        level.getChunk(x >> 4, z >> 4);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // A heightmap at or within 4 blocks of the world bottom means an empty column (e.g. void).
        // Build at 64 rather than at the floor of the world.
        return y <= level.getMinBuildHeight() + 4 ? 64 : y;
    }

    // ---------------------------------------------------------------- plaza

    /** One-time: the central plaza and its obelisk. Idempotent; marks dirty. */
    public static void ensurePlaza(ServerLevel level, AfterlifeData data) {
        // The flag is persisted, so the plaza is built once per world and never repaired or
        // rebuilt.
        if (data.plazaBuilt) return;
        int y = surface(level, 0, 0);
        int r = 6;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Square ring index (Chebyshev distance): 0 at the obelisk, 6 on the rim. Ring 3
                // gets the chiseled band, ring 6 the tile border.
                int ring = Math.max(Math.abs(dx), Math.abs(dz));
                BlockState top = ring == 3 ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
                        : ring == r ? Blocks.DEEPSLATE_TILES.defaultBlockState()
                        : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                column(level, dx, dz, y, top, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 8);
            }
        }
        // A short black obelisk with a crying crown.
        for (int i = 0; i < 4; i++) set(level, 0, y + i, 0, Blocks.OBSIDIAN.defaultBlockState());
        set(level, 0, y + 4, 0, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        set(level, 0, y + 5, 0, Blocks.SOUL_LANTERN.defaultBlockState());
        // lantern posts at the rim corners, soul campfires on the inner ring
        for (int sx : new int[] { -1, 1 })
            for (int sz : new int[] { -1, 1}) {
                set(level, sx * r, y, sz * r, Blocks.POLISHED_BLACKSTONE_WALL.defaultBlockState());
                set(level, sx * r, y + 1, sz * r, Blocks.SOUL_LANTERN.defaultBlockState());
                set(level, sx * 3, y, sz * 3, Blocks.SOUL_CAMPFIRE.defaultBlockState());
            }
        // arrivalPoint() reads plazaY, so it must be set whenever plazaBuilt becomes true.
        data.plazaY = y;
        data.plazaBuilt = true;
        data.setDirty();
    }

    /** Where arriving players stand — in the plaza, facing the obelisk (north). */
    public static BlockPos arrivalPoint(AfterlifeData data) {
        // Two blocks south of the obelisk, standing on the plaza surface. plazaY is the first air
        // block, one above the top layer.
        return new BlockPos(0, data.plazaY, 2);
    }

    // ---------------------------------------------------------------- houses

    /** Grid cell (x,z) for the Nth house: rings around the city center, 13-block pitch. */
    public static int[] houseCell(int index) {
        // Enumerates square rings outward. Ring k holds 8k cells, so index 0-7 is ring 1, 8-23
        // ring 2, and so on. Index 0 is (-13, -13), index 1 is (-13, 0). index must be >= 0, or no
        // cell ever matches.
        int n = 0;
        for (int ring = 1; ; ring++) {
            for (int x = -ring; x <= ring; x++) {
                for (int z = -ring; z <= ring; z++) {
                    if (Math.max(Math.abs(x), Math.abs(z)) != ring) continue;
                    if (n++ == index) return new int[] { x * SPACING, z * SPACING };
                }
            }
        }
    }

    /** Houses the city deserves so far: 8 from the start, +1 per 2 citizen deaths. */
    public static int targetHouses(AfterlifeData data) {
        // Integer division: 10 deaths give 8 + 5 = 13 houses, 11 deaths still 13. The cap of 48 is
        // reached at 80 deaths.
        return Math.min(MAX_HOUSES, 8 + data.citizenDeaths / 2);
    }

    /** Is any player close enough to spot a construction crew? */
    public static boolean watched(ServerLevel level) {
        for (ServerPlayer p : level.players()) {
            double dx = p.getX(), dz = p.getZ();
            // Horizontal distance only, compared squared to avoid a square root. Height and the
            // Citadel (170 blocks out) do not count.
            if (dx * dx + dz * dz < 140.0 * 140.0) return true; // inside the city
        }
        return false;
    }

    /** Builds every missing house at once, but only while nobody is watching. */
    public static void catchUp(ServerLevel level, AfterlifeData data) {
        // All or nothing: while anyone is near, not even the plaza is built.
        if (watched(level)) return;
        ensurePlaza(level, data);
        int target = targetHouses(data);
        while (data.housesBuilt < target) {
            // Cells and styles follow housesBuilt, so the layout is the same in every world and
            // resumes where the persisted counter stopped.
            int[] c = houseCell(data.housesBuilt);
            buildHouse(level, c[0], c[1], data.housesBuilt);
            data.housesBuilt++;
        }
        data.setDirty();
    }

    /**
     * variant picks the palette (mod 3) and the wall height (mod 2), so styles repeat every 6
     * houses. The door faces south (+z).
     */
    private static void buildHouse(ServerLevel level, int cx, int cz, int variant) {
        // palettes: blackstone / deepslate / basalt families
        BlockState wall, corner, roof, slab;
        switch (variant % 3) {
            case 0 -> {
                wall = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                corner = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
                roof = Blocks.DEEPSLATE_TILES.defaultBlockState();
                slab = Blocks.DEEPSLATE_TILE_SLAB.defaultBlockState();
            }
            case 1 -> {
                wall = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
                corner = Blocks.POLISHED_BASALT.defaultBlockState();
                roof = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
                slab = Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState();
            }
            default -> {
                wall = Blocks.SMOOTH_BASALT.defaultBlockState();
                corner = Blocks.CHISELED_DEEPSLATE.defaultBlockState();
                roof = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
                slab = Blocks.DEEPSLATE_BRICK_SLAB.defaultBlockState();
            }
        }
        BlockState floor = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        int y = surface(level, cx, cz);
        // 4 or 5 blocks. The roof sits at y + h, its slab one higher and the lantern two higher,
        // all inside the 12 cleared blocks.
        int h = 4 + variant % 2; // wall height varies a little
        int r = 3;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                int x = cx + dx, z = cz + dz;
                // The column is prepared before the walls of the same column are placed, so its
                // clearing never erases this house's own walls.
                column(level, x, z, y, floor, Blocks.COBBLED_DEEPSLATE.defaultBlockState(), 12);
                boolean edgeX = Math.abs(dx) == r, edgeZ = Math.abs(dz) == r;
                for (int dy = 0; dy < h; dy++) {
                    BlockState s;
                    if (edgeX && edgeZ) {
                        s = corner;
                    } else if (edgeX || edgeZ) {
                        // Two blocks high, in the middle of the south wall.
                        boolean door = dz == r && dx == 0 && dy < 2; // south door
                        // Glass one block either side of each wall's center, at head height. On
                        // the south wall the door column is excluded.
                        boolean window = dy == 1 && (Math.abs(dx) == 1 || Math.abs(dz) == 1)
                                && !(dz == r && dx == 0);
                        s = door ? AIR : window ? Blocks.GRAY_STAINED_GLASS.defaultBlockState() : wall;
                    } else {
                        s = AIR;
                    }
                    set(level, x, y + dy, z, s);
                }
                set(level, x, y + h, z, roof);
                // Slabs cover only the inner 5x5, leaving the full-block roof edge exposed.
                if (Math.abs(dx) <= r - 1 && Math.abs(dz) <= r - 1)
                    set(level, x, y + h + 1, z, slab);
            }
        }
        // furnishing: a roof lantern, a soul lantern and a bookshelf inside
        set(level, cx, y + h + 2, cz, Blocks.SOUL_LANTERN.defaultBlockState());
        set(level, cx + r - 1, y, cz - r + 1, Blocks.SOUL_LANTERN.defaultBlockState());
        set(level, cx - r + 1, y, cz - r + 1, Blocks.CHISELED_BOOKSHELF.defaultBlockState());
        // a short path out of the door
        set(level, cx, y - 1, cz + r + 1, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        set(level, cx, y - 1, cz + r + 2, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
    }

    // ---------------------------------------------------------------- citadel

    /** One-time: the Citadel — a cleared hall, pillars with soul fire, and a throne. */
    public static void ensureCitadel(ServerLevel level, AfterlifeData data) {
        // The persisted flag makes this once per world.
        if (data.citadelBuilt) return;
        int cx = CITADEL.getX(), cz = CITADEL.getZ();
        int y = surface(level, cx, cz);
        int r = 9;
        // hall floor + clearance
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                int ring = Math.max(Math.abs(dx), Math.abs(dz));
                // In Java, -1 % 2 is -1, so any odd sum fails the == 0 test and the checkerboard
                // stays regular on negative offsets too.
                BlockState top = ring == r ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                        : (dx + dz) % 2 == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                        : Blocks.GILDED_BLACKSTONE.defaultBlockState();
                column(level, cx + dx, cz + dz, y, top, Blocks.BLACKSTONE.defaultBlockState(), 14);
                for (int dy = 0; dy < 14; dy++) set(level, cx + dx, y + dy, cz + dz, AIR);
            }
        }
        // four pillars with soul fire
        for (int px : new int[] { -6, 6 })
            for (int pz : new int[] { -6, 6 }) {
                // Soul fire needs soul soil beneath it to stay, hence the soil cap on each 6-high
                // pillar.
                for (int dy = 0; dy < 6; dy++) set(level, cx + px, y + dy, cz + pz, Blocks.OBSIDIAN.defaultBlockState());
                set(level, cx + px, y + 6, cz + pz, Blocks.SOUL_SOIL.defaultBlockState());
                set(level, cx + px, y + 7, cz + pz, Blocks.SOUL_FIRE.defaultBlockState());
            }
        // the throne: an obsidian dais, a stair seat and a tall obsidian back
        int tz = cz - 7;
        // Five-block dais two blocks inside the north rim. The seat and its tall back (tz - 1)
        // face the hall to the south.
        for (int dx = -2; dx <= 2; dx++)
            set(level, cx + dx, y, tz, Blocks.OBSIDIAN.defaultBlockState());
        set(level, cx, y + 1, tz, Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.NORTH));
        for (int dy = 1; dy <= 4; dy++)
            set(level, cx, y + dy, tz - 1, Blocks.OBSIDIAN.defaultBlockState());
        set(level, cx, y + 5, tz - 1, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        // crying obsidian on either side of the seat
        set(level, cx - 1, y + 1, tz, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        set(level, cx + 1, y + 1, tz, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        // Persisted alongside the flag so the hall height is known later without probing terrain.
        data.citadelY = y;
        data.citadelBuilt = true;
        data.setDirty();
    }

    // ----------------------------------------------------------------- helpers

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    /**
     * Lays top at y - 1 and makes y the first air block. It fills down through air, fluid or
     * replaceable blocks until solid ground, so builds don't hang over dips or water, then clears
     * clearHeight blocks upward from y.
     */
    private static void column(ServerLevel level, int x, int z, int y,
                               BlockState top, BlockState fill, int clearHeight) {
        set(level, x, y - 1, z, top);
        // At most 12 blocks: y - 2 down to y - 13.
        for (int yy = y - 2; yy > y - 14; yy--) {
            BlockState s = level.getBlockState(new BlockPos(x, yy, z));
            if (s.isAir() || !s.getFluidState().isEmpty() || s.canBeReplaced())
                set(level, x, yy, z, fill);
            else
                break;
        }
        // Already-air blocks are left alone to save needless updates.
        for (int yy = y; yy < y + clearHeight; yy++)
            if (!level.getBlockState(new BlockPos(x, yy, z)).isAir()) set(level, x, yy, z, AIR);
    }

    private static void set(ServerLevel level, int x, int y, int z, BlockState s) {
        // UPDATE_CLIENTS only sends the change to clients, without neighbour updates, so placement
        // does not set off neighbouring blocks while building.
        level.setBlock(new BlockPos(x, y, z), s, Block.UPDATE_CLIENTS);
    }
}
