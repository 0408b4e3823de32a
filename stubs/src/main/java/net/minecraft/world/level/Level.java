// Stand-in for the game: a level of flat layers with placed blocks, entities and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final int minY, height;
    private final BlockState[] layers;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private int topPlaced = Integer.MIN_VALUE;
    private final Set<BlockPos> loadedChunks = new HashSet<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected long gameTime, dayTime;

    protected Level(ResourceKey<Level> dimension, int minY, int height, BlockState[] layers, boolean clientSide) {
        this.dimension = dimension;
        this.minY = minY;
        this.height = height;
        this.layers = layers;
        this.isClientSide = clientSide;
        if (dimension.equals(OVERWORLD)) loadedChunks.add(new BlockPos(0, 0, 0)); // the spawn chunk
    }

    public abstract List<? extends Player> players();

    public abstract GameRules getGameRules();

    public abstract HolderLookup.Provider registryAccess();

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public int getMinBuildHeight() {
        return minY;
    }

    public int getMaxBuildHeight() {
        return minY + height;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = blocks.get(pos);
        if (placed != null) return placed;
        int layer = pos.getY() - minY;
        return layer >= 0 && layer < layers.length ? layers[layer] : Blocks.AIR.defaultBlockState();
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Flags are ignored and no neighbour or client is updated; the game's level acts on them.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < minY || pos.getY() >= getMaxBuildHeight()) return false;
        blocks.put(pos, state);
        topPlaced = Math.max(topPlaced, pos.getY());
        return true;
    }

    public LevelChunk getChunk(int x, int z) {
        loadedChunks.add(new BlockPos(x, 0, z));
        return new LevelChunk();
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        // A column whose chunk is not loaded (asked for, or near a player) reads as the world bottom.
        if (!loadedChunks.contains(new BlockPos(x >> 4, 0, z >> 4)) && !isPositionEntityTicking(new BlockPos(x, 0, z))) return minY;
        for (int y = Math.max(topPlaced, minY + layers.length - 1); y >= minY; y--) {
            BlockState s = getBlockState(new BlockPos(x, y, z));
            if (s.blocksMotion() || !s.getFluidState().isEmpty()) return y + 1;
        }
        return minY;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    public boolean isNight() {
        // Uses time of day alone; the game's level goes by sky darkness, which rain also changes.
        long t = dayTime % 24000L;
        return t >= 13000L && t < 23000L;
    }

    public DamageSources damageSources() {
        // A new object on each call; the game's level keeps one built from its registries.
        return new DamageSources();
    }

    public boolean isPositionEntityTicking(BlockPos pos) {
        for (Player p : players()) {
            // A fixed square of 8 chunks round each player; the game's level reads each chunk's
            // ticking status instead.
            if (Math.abs((p.getBlockX() >> 4) - (pos.getX() >> 4)) <= 8 && Math.abs((p.getBlockZ() >> 4) - (pos.getZ() >> 4)) <= 8) {
                return true;
            }
        }
        return false;
    }

    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        // A second entity with a used UUID replaces the first here; the game's server level
        // refuses it.
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public void entityRemoved(Entity entity) {
        if (entities.remove(entity.getUUID(), entity)) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    @Nullable
    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    @Nullable
    public Player getNearestPlayer(Entity entity, double distance) {
        Player best = null;
        for (Player p : players()) {
            if (p.isSpectator() || !p.isAlive()) continue;
            // A negative distance still limits by its square here; the game's level treats below
            // zero as no limit.
            if (p.distanceToSqr(entity) <= distance * distance && (best == null || p.distanceToSqr(entity) < best.distanceToSqr(entity))) best = p;
        }
        return best;
    }

    @Nullable
    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
