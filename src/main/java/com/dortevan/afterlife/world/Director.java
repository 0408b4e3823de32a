/*
 * Populates the afterlife dimension with the souls of the dead and handles their aftermath. A
 * level tick runs every 20 game ticks to draw soul auras, and every 40 ticks, for each living
 * non-spectator player, it spawns citizens, beasts, pets, lords, echoes and army waves from the
 * pools and records in AfterlifeData, then turns nearby golem souls on the player. A separate
 * server tick, outside the afterlife, returns bound pets and may start night hauntings, and sweeps
 * overworld army souls away. Three static maps hold runtime state: ACTIVE ties a record id to the
 * UUID of its single live body and is kept by the join and leave handlers, while NEXT_WAVE and
 * LORD_COOLDOWN hold game-time deadlines; all three are cleared when the server stops. The death,
 * blessing and obol handlers change the saved data and mark it dirty.
 */
package com.dortevan.afterlife.world;

import com.dortevan.afterlife.AfterlifeMod;
import com.dortevan.afterlife.data.AfterlifeData;
import com.dortevan.afterlife.data.EchoRecord;
import com.dortevan.afterlife.data.PlayerStats;
import com.dortevan.afterlife.data.SoulRecord;
import com.dortevan.afterlife.entity.ModEntities;
import com.dortevan.afterlife.entity.PlayerEchoEntity;
import com.dortevan.afterlife.item.ModItems;
import com.dortevan.afterlife.soul.Category;
import com.dortevan.afterlife.soul.Souls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The director: every second near the players in the afterlife it
 * maintains the souls of the dead —
 *  - citizens around the plaza and the houses,
 *  - ghost beasts in the wilds,
 *  - the dead's pets, seeking their owner or wandering the city,
 *  - lords at the citadel,
 *  - echoes of dead players,
 *  - and armies, whose size and makeup follow the player's tier and kills.
 * In the living world, high-tier players may be haunted at night.
 *
 * All of it is runtime-only; the persistent state (pools, records,
 * echoes) lives in AfterlifeData.
 */
@EventBusSubscriber(modid = AfterlifeMod.MODID)
public final class Director {

    /** record id -> the live entity of that soul. */
    private static final Map<Integer, UUID> ACTIVE = new HashMap<>();
    /** per-player next wave time (game ticks). */
    private static final Map<UUID, Long> NEXT_WAVE = new HashMap<>();
    /** per-type next summon time. */
    private static final Map<String, Long> LORD_COOLDOWN = new HashMap<>();

    /**
     * Radius in blocks used by cleanup. Squared distances are compared against 160 * 160 = 25600,
     * so a swept soul survives while any listed player is within 160 blocks of it.
     */
    private static final int DESPAWN_DISTANCE = 160;

    /**
     * Holds only static handlers and helpers, so no instance is ever created.
     */
    private Director() {
    }

    /**
     * Cadence runs off the level's game time. Aura particles come every 20 ticks, per-player
     * maintenance every 40, the city catch-up every 600 and cleanup every 200. Because 600 and 200
     * are multiples of 40, those checks sit after the 40-tick gate and still fire. At t = 600, for
     * example, every stage runs.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!AfterlifeMod.isAfterlife(level)) return;

        long t = level.getGameTime();
        if (t % 20 != 0) return; // the director breathes once a second

        // Dead and spectating players are left out. They get no auras, anchor no spawns, and do
        // not shield souls from the cleanup sweep, which is handed this same list.
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            if (p.isAlive() && !p.isSpectator()) players.add(p);
        }
        if (players.isEmpty()) return;

        AfterlifeData data = AfterlifeData.get(level.getServer());
        auras(level, players);
        if (t % 40 != 0) return; // quick maintenance every two seconds

        CityBuilder.ensurePlaza(level, data);
        // every half-minute the city builder catches up
        if (t % 600 == 0) CityBuilder.catchUp(level, data);

        // Each player's passes count the souls already in the level, including ones just spawned
        // for an earlier player. Two players standing near the city therefore share the citizen
        // cap instead of each filling it.
        for (ServerPlayer p : players) {
            // The stats object is fetched once per pass. Its tier feeds the beast, echo, army and
            // defender steps.
            PlayerStats s = data.stats(p);
            int tier = s.tier();
            maintainCitizens(level, data, p);
            maintainBeasts(level, data, p, tier);
            maintainPets(level, data, p);
            maintainLords(level, data, p);
            maintainEchoes(level, data, p, s, tier);
            maybeArmy(level, data, p, s, tier, t);
            provokeDefenders(level, p, tier);
        }
        // Cleanup reuses the filtered player list, so only living non-spectators keep distant
        // souls alive.
        if (t % 200 == 0) cleanup(level, players);
    }

    /**
     * Runs every 40 server ticks for every online player who is alive and outside the afterlife.
     * Players with no stats yet are skipped, so statsOrNull means this path never creates stats.
     * Work happens in the player's current level; maybeHaunt then limits itself to the overworld.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server.getTickCount() % 40 != 0) return;
        AfterlifeData data = AfterlifeData.get(server);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Players inside the afterlife are served by onLevelTick instead, so the two handlers
            // never act on the same player.
            if (!p.isAlive() || AfterlifeMod.isAfterlife(p.level())) continue;
            PlayerStats s = data.statsOrNull(p.getUUID());
            if (s == null) continue;
            // Pending pets are delivered before the haunting roll, so a player who leaves the
            // afterlife gets their pets on the first 40-tick check.
            if (!s.pendingPets.isEmpty()) deliverPets(p.serverLevel(), data, p, s);
            maybeHaunt(p.serverLevel(), data, p, s);
        }
        // every ten seconds, overworld hauntings fade by day or when no player is near
        if (server.getTickCount() % 200 == 0) dispelHauntings(server.overworld());
    }

    /** From tier 3, at night in the overworld, a small ghost party may
     *  hunt the player, unless army souls are already nearby. */
    private static void maybeHaunt(ServerLevel level, AfterlifeData data, ServerPlayer p, PlayerStats s) {
        // Each check rejects cheaply before any spawning. The tier must be 3 or more, the level
        // must be the overworld at night, and the player must not be in creative.
        int tier = s.tier();
        if (tier < 3 || level.dimension() != Level.OVERWORLD || !level.isNight() || p.isCreative()) return;
        // Haunters are drawn only from army types, so an empty pool means no haunting.
        if (data.armyPool.isEmpty()) return;
        // The chance of proceeding on a check is 0.003 * (tier - 2). That is 0.3% per two-second
        // check at tier 3 and 0.9% at tier 5.
        if (level.random.nextFloat() > 0.003f * (tier - 2)) return;
        // The area checked is an axis-aligned box grown 64 blocks on each side of the player, not
        // a sphere. One army soul anywhere in it blocks a new party.
        if (countSouls(level, p.getBoundingBox().inflate(64), k -> k == Souls.Kind.ARMY) > 0) return;
        RandomSource r = level.random;
        // The origin is a surface point 20 to 32 blocks from the player. If no loaded, dry spot is
        // found, the haunting is abandoned for this check.
        BlockPos origin = findSurface(level, p.blockPosition(), 20, 32, r);
        if (origin == null) return;
        // haunters come from the army pool, weighted like the army
        Map<String, Integer> weights = new HashMap<>(data.armyPool);
        s.killsByType.forEach((k, v) -> {
            if (data.armyPool.containsKey(k)) weights.merge(k, v * 3, Integer::sum);
        });
        // Tier 3 gives 3 or 4 haunters and tier 5 gives 7 or 8. Picks do not use up pool counts,
        // so one type may fill the whole party.
        int size = 1 + (tier - 2) * 2 + r.nextInt(2); // small group
        int spawned = 0;
        for (int i = 0; i < size; i++) {
            String type = weighted(weights, r);
            if (type == null) break;
            // Each haunter starts within 2 blocks of the origin at the origin's height.
            // placeOnSurface then moves it onto the top of its own column. spawnFresh returns null
            // for aquatic or non-mob types or when the level refuses the entity, and that haunter
            // is skipped.
            Mob m = spawnFresh(level, type, origin.offset(r.nextInt(5) - 2, 0, r.nextInt(5) - 2), Souls.Kind.ARMY);
            if (m == null) continue;
            placeOnSurface(level, m);
            // Tier scaling is applied first, and the follow range gets a flat +32. This lets a
            // party spawned 20 to 32 blocks away still track its target.
            empower(m, tier);
            addModifier(m, Attributes.FOLLOW_RANGE, "army_range", 32, AttributeModifier.Operation.ADD_VALUE);
            // 6000 ticks is five minutes of glowing.
            m.addEffect(new MobEffectInstance(MobEffects.GLOWING, 6000, 0));
            m.setCustomName(Component.translatable("afterlifeciv.name.ghost",
                    Souls.typeName(type)).withStyle(ChatFormatting.DARK_AQUA));
            m.setTarget(p);
            level.sendParticles(ParticleTypes.SOUL, m.getX(), m.getY() + 1, m.getZ(), 15, 0.3, 0.6, 0.3, 0.03);
            spawned++;
        }
        // The message and sound are only sent when at least one haunter stood up.
        if (spawned == 0) return;
        p.displayClientMessage(Component.translatable("afterlifeciv.msg.haunting").withStyle(ChatFormatting.DARK_AQUA), false);
        level.playSound(null, origin, SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 3f, 0.5f);
    }

    /** Army souls vanish by day, or at night when no player is within
     *  96 blocks. */
    private static void dispelHauntings(ServerLevel level) {
        // Matching entities are collected first and discarded afterwards, so the level's entity
        // iteration is not changed while it is in progress.
        List<Entity> doomed = new ArrayList<>();
        boolean day = !level.isNight();
        for (Entity e : level.getAllEntities()) {
            if (Souls.kind(e) != Souls.Kind.ARMY) continue;
            // By day every army soul in the level is removed, whatever players are nearby.
            if (!day && level.getNearestPlayer(e, 96) != null) continue; // lurking near the living at night
            doomed.add(e);
        }
        for (Entity e : doomed) {
            level.sendParticles(ParticleTypes.SOUL, e.getX(), e.getY() + 1, e.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
            e.discard();
        }
    }

    /**
     * The maps are static and live as long as the JVM, so clearing them stops ids, wave times and
     * cooldowns from carrying into the next server started in the same process.
     */
    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        ACTIVE.clear();
        NEXT_WAVE.clear();
        LORD_COOLDOWN.clear();
    }

    /** The first wave comes after a grace period that shrinks with tier. */
    public static void scheduleFirstWave(ServerPlayer p, long now, int tier) {
        // The delay is max(400, 1600 - 240 * tier). Tier 0 waits 1600 ticks, tier 3 waits 880, and
        // from tier 5 the floor of 400 ticks applies. This replaces any wave time already stored
        // for the player.
        NEXT_WAVE.put(p.getUUID(), now + Math.max(400, 1600 - tier * 240));
    }

    // ------------------------------------------------------------------
    // Citizens around the city

    private static void maintainCitizens(ServerLevel level, AfterlifeData data, ServerPlayer p) {
        // Citizens are kept only while the player is within 112 blocks horizontally of the world
        // origin, around which homePos places the plaza strolls.
        if (horizontalDist(p.blockPosition(), BlockPos.ZERO) > 112) return;
        if (data.citizens.isEmpty()) return;
        // The cap is the smallest of the record count, 40, and 4 + 2 per house built. With 5
        // houses and 30 citizen records it is min(30, min(40, 14)) = 14. The 40 limit is reached
        // at 18 houses.
        int cap = Math.min(data.citizens.size(), Math.min(40, 4 + data.housesBuilt * 2));
        // Citizens are counted in a fixed 256-by-256 full-height box around the origin, regardless
        // of which player they appeared for.
        int present = countSouls(level, new AABB(-128, level.getMinBuildHeight(), -128, 128, level.getMaxBuildHeight(), 128), k -> k == Souls.Kind.CITIZEN);
        if (present >= cap) return;

        RandomSource r = level.random;
        // At most two citizens are spawned per pass, and never past the cap. With 13 present and a
        // cap of 14, only the first iteration runs.
        for (int i = 0; i < 2 && present + i < cap; i++) {
            // The lists are rebuilt on each iteration. Adding the first citizen fires the join
            // event, which records its id in ACTIVE, so the second pick cannot choose the same
            // record.
            List<SoulRecord> free = new ArrayList<>();
            List<SoulRecord> mine = new ArrayList<>();
            for (SoulRecord rec : data.citizens) {
                if (ACTIVE.containsKey(rec.id)) continue;
                free.add(rec);
                if (p.getUUID().equals(rec.killer)) mine.add(rec);
            }
            // Every citizen record already has a live body, so nothing is left to spawn.
            if (free.isEmpty()) return;
            // half the time favour souls this player killed
            var rec = (!mine.isEmpty() && r.nextBoolean()) ? mine.get(r.nextInt(mine.size())) : free.get(r.nextInt(free.size()));
            BlockPos home = homePos(level, data, r);
            // The home's Y of 0 is only a placeholder. findSurface takes the real height from the
            // heightmap within 4 blocks of home.
            BlockPos pos = findSurface(level, home, 0, 4, r);
            // A failed placement or spawn moves on to the next iteration rather than ending the
            // pass.
            if (pos == null) continue;
            Mob mob = spawnFromRecord(level, rec, pos, Souls.Kind.CITIZEN);
            if (mob == null) continue;
            // Citizens are marked persistent and are not a kind the cleanup sweep removes, so they
            // stay until killed or laid to rest.
            mob.setPersistenceRequired();
            if (rec.killer != null) {
                // the dead name their killer, and villagers hold a grudge against them
                mob.setCustomName(rec.displayName().copy().append(Component.literal(" \u2020 " + rec.killerName)).withStyle(ChatFormatting.GRAY));
                if (mob instanceof Villager v) {
                    v.getGossips().add(rec.killer, GossipType.MAJOR_NEGATIVE, 100);
                }
            }
        }
    }

    /** Where a soul strolls: around the plaza, or, once houses stand,
     *  mostly at one of the houses. */
    private static BlockPos homePos(ServerLevel level, AfterlifeData data, RandomSource r) {
        // With no houses, or on a 1-in-4 roll, the result is a point within 4 blocks of the origin
        // on each axis. With 3 houses built, three out of four picks land on one of those three
        // house cells.
        if (data.housesBuilt == 0 || r.nextInt(4) == 0) {
            return new BlockPos(r.nextInt(9) - 4, 0, r.nextInt(9) - 4);
        }
        // The returned cell is read as an x, z pair. The Y of 0 is replaced later by findSurface.
        int[] c = CityBuilder.houseCell(r.nextInt(data.housesBuilt));
        return new BlockPos(c[0], 0, c[1]);
    }

    // ------------------------------------------------------------------
    // Ghost beasts

    private static void maintainBeasts(ServerLevel level, AfterlifeData data, ServerPlayer p, int tier) {
        // The cap is min(4 + tier, total beast count in the pool). At tier 2 with a pool total of
        // 3, the cap is 3.
        if (data.beastPool.isEmpty()) return;
        int cap = Math.min(4 + tier, AfterlifeData.sum(data.beastPool));
        // The local count uses a box 48 blocks out from the player.
        if (countSouls(level, p.getBoundingBox().inflate(48), k -> k == Souls.Kind.BEAST) >= cap) return;
        // A null box counts beasts across the whole level, capping them at 60 no matter how many
        // players are present.
        if (countSouls(level, null, k -> k == Souls.Kind.BEAST) >= 60) return;

        RandomSource r = level.random;
        // One type is picked per pass and the whole herd shares it. The herd's centre lies 20 to
        // 40 blocks from the player.
        String type = weighted(data.beastPool, r);
        BlockPos pos = findSurface(level, p.blockPosition(), 20, 40, r);
        if (type == null || pos == null) return;
        // The cap is checked once before the herd of 1 to 3 spawns. A herd can therefore overshoot
        // it by up to two: with 5 present and a cap of 6, the count can reach 8.
        int herd = 1 + r.nextInt(3);
        for (int i = 0; i < herd; i++) {
            Mob m = spawnFresh(level, type, pos.offset(r.nextInt(5) - 2, 0, r.nextInt(5) - 2), Souls.Kind.BEAST);
            if (m != null) placeOnSurface(level, m);
        }
    }

    // ------------------------------------------------------------------
    // Pets of the dead

    private static void maintainPets(ServerLevel level, AfterlifeData data, ServerPlayer p) {
        // In the first phase, the first record owned by this player with no live body is spawned
        // 14 to 26 blocks away, and the pass ends. This limits owners to one pet per pass.
        RandomSource r = level.random;
        // A pet seeks out its owner: a betrayed one comes back hostile,
        // any other comes looking for its master.
        for (var rec : data.pets) {
            if (!p.getUUID().equals(rec.owner) || ACTIVE.containsKey(rec.id)) continue;
            BlockPos pos = findSurface(level, p.blockPosition(), 14, 26, r);
            // A failed surface search ends the whole pass instead of trying the next record.
            if (pos == null) return;
            Mob mob = spawnFromRecord(level, rec, pos, Souls.Kind.PET);
            if (mob == null) continue;
            mob.setPersistenceRequired();
            if (rec.betrayed) {
                // Betrayed pets are untamed and lose their owner. Wolves also get a lasting anger
                // toward the player and target them at once.
                if (mob instanceof TamableAnimal ta) { ta.setTame(false, false); ta.setOwnerUUID(null); }
                if (mob instanceof AbstractHorse h) { h.setTamed(false); h.setOwnerUUID(null); }
                if (mob instanceof Wolf w) {
                    w.setPersistentAngerTarget(p.getUUID());
                    w.startPersistentAngerTimer();
                    w.setTarget(p);
                }
                mob.setCustomName(rec.displayName().copy()
                        .append(Component.translatable("afterlifeciv.name.betrayed")).withStyle(ChatFormatting.DARK_RED));
                p.displayClientMessage(Component.translatable("afterlifeciv.msg.pet_betrayed",
                        rec.displayName()).withStyle(ChatFormatting.RED), false);
            } else {
                p.displayClientMessage(Component.translatable("afterlifeciv.msg.pet_seeks",
                        rec.displayName()).withStyle(ChatFormatting.AQUA), false);
            }
            // Only one owned pet is handled per pass, whether it came back betrayed or seeking.
            return;
        }

        // Pets without an owner here wander the city, lost — only while
        // a player is near the city. A pet whose owner is in this level
        // comes to them instead.
        if (horizontalDist(p.blockPosition(), BlockPos.ZERO) > 96) return;
        // Lost pets are tried on a 1-in-3 roll per pass. They need a player within 96 blocks of
        // the origin and fewer than 6 pets inside the 192-wide city box.
        if (r.nextInt(3) != 0) return;
        var city = new AABB(-96, level.getMinBuildHeight(), -96, 96, level.getMaxBuildHeight(), 96);
        if (countSouls(level, city, k -> k == Souls.Kind.PET) >= 6) return;
        List<SoulRecord> lost = new ArrayList<>();
        for (SoulRecord rec : data.pets) {
            if (ACTIVE.containsKey(rec.id) || rec.betrayed) continue;
            // pets whose owner is here are handled above
            if (rec.owner == null || level.getPlayerByUUID(rec.owner) == null) lost.add(rec);
        }
        if (lost.isEmpty()) return;
        SoulRecord rec = lost.get(r.nextInt(lost.size()));
        // The lost pet is placed within 6 blocks of a plaza or house point chosen by homePos.
        BlockPos pos = findSurface(level, homePos(level, data, r), 0, 6, r);
        if (pos == null) return;
        Mob mob = spawnFromRecord(level, rec, pos, Souls.Kind.PET);
        if (mob == null) return;
        mob.setPersistenceRequired();
        // Clears any sit order so the lost pet can wander.
        if (mob instanceof TamableAnimal ta) ta.setOrderedToSit(false);
        mob.setCustomName(Component.translatable("afterlifeciv.name.seeks",
                rec.displayName(), rec.ownerName == null ? "?" : rec.ownerName).withStyle(ChatFormatting.AQUA));
    }

    // ------------------------------------------------------------------
    // Lords at the Citadel

    private static void maintainLords(ServerLevel level, AfterlifeData data, ServerPlayer p) {
        // Lords appear only when boss records exist and the player is within 110 blocks
        // horizontally of the citadel. The citadel is ensured on each such pass before lords are
        // placed.
        if (data.bosses.isEmpty()) return;
        BlockPos c = CityBuilder.CITADEL;
        if (horizontalDist(p.blockPosition(), c) > 110) return;
        CityBuilder.ensureCitadel(level, data);

        // group records by type; the latest record of a type is summoned
        Map<String, List<SoulRecord>> byType = new HashMap<>();
        for (SoulRecord rec : data.bosses) {
            // Records keep their data.bosses order within each type. The record summoned later is
            // the last one of that type in that order.
            byType.computeIfAbsent(rec.type, k -> new ArrayList<>()).add(rec);
        }
        Set<String> present = new HashSet<>();
        int lords = 0;
        // The whole level is scanned for live lords. This builds the set of types already standing
        // and the number of lords, which is limited to 3.
        for (Entity e : level.getAllEntities()) {
            if (Souls.kind(e) == Souls.Kind.LORD && e.isAlive()) {
                present.add(Souls.poolType(e));
                lords++;
            }
        }
        long now = level.getGameTime();
        for (var entry : byType.entrySet()) {
            // The limit is checked before each type, and lords summoned earlier in this pass count
            // toward it.
            if (lords >= 3) return;
            String type = entry.getKey();
            // A type is skipped while a lord of it stands or its cooldown deadline is still in the
            // future. A type never given a cooldown defaults to 0 and is free.
            if (present.contains(type) || LORD_COOLDOWN.getOrDefault(type, 0L) > now) continue;
            List<SoulRecord> recs = entry.getValue();
            SoulRecord rec = recs.get(recs.size() - 1);
            // The two flying bosses appear 14 blocks above the citadel floor. The rest stand at
            // citadelY.
            boolean flyer = type.equals("minecraft:ender_dragon") || type.equals("minecraft:wither");
            BlockPos pos = new BlockPos(c.getX(), data.citadelY + (flyer ? 14 : 0), c.getZ());
            Mob lord = spawnFromRecord(level, rec, pos, Souls.Kind.LORD);
            // A failed summon blocks the type for 6000 ticks, five minutes, so it is not retried
            // every two seconds.
            if (lord == null) { LORD_COOLDOWN.put(type, now + 6000); continue; }
            Souls.mark(lord, Souls.Kind.LORD, rec.id, type);
            lord.setPersistenceRequired();
            // each extra record of that type adds health, up to +400%
            double mult = Math.min(4.0, 0.5 * (recs.size() - 1));
            if (mult > 0) addModifier(lord, Attributes.MAX_HEALTH, "lord_health", mult, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            // Health is refilled after the modifier so the lord starts at its raised maximum.
            lord.setHealth(lord.getMaxHealth());
            lord.setCustomName(Component.translatable("afterlifeciv.name.lord",
                    Souls.typeName(type), recs.size()).withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
            // A successful summon holds the type back 2400 ticks, two minutes. Together with the
            // present-type check, this spaces out repeat lords of a type after one dies.
            LORD_COOLDOWN.put(type, now + 2400);
            lords++;
            for (ServerPlayer pl : level.players()) {
                // Every player in the level sees the title, with a 10-tick fade in, 60 ticks held
                // and a 20-tick fade out. The subtitle is the lord's own name.
                pl.connection.send(new ClientboundSetTitlesAnimationPacket(10, 60, 20));
                pl.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("afterlifeciv.title.lord").withStyle(ChatFormatting.DARK_PURPLE)));
                pl.connection.send(new ClientboundSetSubtitleTextPacket(lord.getCustomName()));
            }
            level.playSound(null, pos, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 3f, 0.7f);
        }
    }

    // ------------------------------------------------------------------
    // The returning echoes

    /**
     * Echoes come two ways: the player's own echo, while it still holds
     * lost experience or items, hunts them fairly often; echoes of other
     * dead players wander in more rarely, more often those the player
     * killed.
     */
    private static void maintainEchoes(ServerLevel level, AfterlifeData data, ServerPlayer p, PlayerStats s, int tier) {
        if (data.echoes.isEmpty()) return;
        RandomSource r = level.random;

        // the player's own echo hunts only while it has something to return
        EchoRecord own = data.echoes.get(p.getUUID());
        // The player's own echo hunts only if it is not resting, has no live body, and still holds
        // experience or lost items.
        boolean ownHunts = own != null && !own.resting && !ACTIVE.containsKey(own.id)
            && (own.xp > 0 || Remembrance.lostCount(data, p.getUUID()) > 0);

        EchoRecord rec;
        // A hunting own echo is chosen 35% of the time. Otherwise the wanderer branch runs, and
        // since the player is in this level, their own echo is never picked as a wanderer.
        if (ownHunts && r.nextFloat() < 0.35f) {
            rec = own;
        } else {
            // The wanderer chance is 0.08 + 0.02 * tier, which is 8% at tier 0 and 18% at tier 5.
            if (r.nextFloat() > 0.08f + tier * 0.02f) return;
            // Wanderers are limited to 2 + tier / 2 echoes in a 64-block box; integer division
            // gives 3 at tier 3. The own-echo path skips this limit.
            if (countSouls(level, p.getBoundingBox().inflate(64), k -> k == Souls.Kind.ECHO) >= 2 + tier / 2) return;
            // wanderers are echoes of players not in this level;
            // the player's PvP victims come four times as often
            Map<EchoRecord, Integer> w = new HashMap<>();
            for (EchoRecord e : data.echoes.values()) {
                if (e.resting || ACTIVE.containsKey(e.id)) continue;
                if (level.getPlayerByUUID(e.uuid) != null) continue;
                w.put(e, s.pvpVictims.contains(e.uuid) ? 4 : 1);
            }
            // If no echo is eligible, the weighted pick returns null and the pass ends at the null
            // check below.
            rec = weighted(w, r);
        }
        // The echo appears 18 to 30 blocks from the player.
        BlockPos pos = findSurface(level, p.blockPosition(), 18, 30, r);
        if (rec == null || pos == null) return;

        PlayerEchoEntity echo = ModEntities.PLAYER_ECHO.get().create(level);
        if (echo == null) return;
        // The echo is centred in the block with a random yaw.
        echo.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, r.nextFloat() * 360, 0);
        Set<UUID> extra = new HashSet<>();
        // from tier 4 the echo is also given this player
        if (tier >= 4) extra.add(p.getUUID());
        echo.setup(rec, extra);
        // If the level refuses the echo, no message and no retinue follow.
        if (!level.addFreshEntity(echo)) return;

        if (rec.uuid.equals(p.getUUID())) {
            p.displayClientMessage(Component.translatable("afterlifeciv.msg.own_echo",
                    Remembrance.lostCount(data, p.getUUID()), rec.xp / 2).withStyle(ChatFormatting.GOLD), false);
        } else {
            p.displayClientMessage(Component.translatable("afterlifeciv.msg.echo",
                    rec.name).withStyle(ChatFormatting.AQUA), false);
        }

        // high-level echoes bring a retinue
        if (rec.level >= 15 && !data.armyPool.isEmpty()) {
            // From level 15, the retinue is min(5, 1 + level / 15): 2 soldiers at level 15, 3 at
            // 30, and the maximum of 5 from level 60. Soldiers are drawn from the plain pool, not
            // kill-weighted and not tier-empowered, within 3 blocks of the echo.
            int retinue = Math.min(5, 1 + rec.level / 15);
            for (int i = 0; i < retinue; i++) {
                String type = weighted(data.armyPool, r);
                if (type == null) return;
                Mob m = spawnFresh(level, type, pos.offset(r.nextInt(7) - 3, 0, r.nextInt(7) - 3), Souls.Kind.ARMY);
                if (m != null) {
                    placeOnSurface(level, m);
                    m.setCustomName(Component.translatable("afterlifeciv.name.retinue", rec.name)
                            .withStyle(ChatFormatting.DARK_AQUA));
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Armies

    private static void maybeArmy(ServerLevel level, AfterlifeData data, ServerPlayer p,
                                  PlayerStats s, int tier, long now) {
        if (data.armyPool.isEmpty()) return;
        // A player seen for the first time without scheduleFirstWave gets a default grace of 1600
        // ticks.
        long next = NEXT_WAVE.computeIfAbsent(p.getUUID(), u -> now + 1600);
        if (now < next) return;
        // next wave in 30 s to 2.5 min, sooner at higher tier
        NEXT_WAVE.put(p.getUUID(), now + Math.max(600, 3000 - tier * 420));

        RandomSource r = level.random;
        int pool = AfterlifeData.sum(data.armyPool);
        // Size is 2 + 3 * tier, plus a random 0 to tier + 1, plus one per 100 monster kills,
        // capped by the pool total and by 36. At tier 2 with 250 monster kills and a pool of 50,
        // that is 2 + 6 + (0 to 3) + 2, so 10 to 13.
        int size = Math.min(Math.min(36, pool),
                2 + tier * 3 + r.nextInt(tier + 2) + s.kills(Category.MONSTER) / 100);
        // A pool whose counts are all zero or negative gives a size of zero or less, and no wave
        // follows.
        if (size <= 0) return;
        // Waves gather 28 to 40 blocks out, farther than hauntings.
        BlockPos origin = findSurface(level, p.blockPosition(), 28, 40, r);
        if (origin == null) return;

        // The dead remember you: the more of a type the player has
        // killed, the more of it returns.
        Map<String, Integer> weights = new HashMap<>(data.armyPool);
        s.killsByType.forEach((k, v) -> {
            if (data.armyPool.containsKey(k)) weights.merge(k, v * 3, Integer::sum);
        });

        // a living lord strengthens the whole army
        boolean lordAlive = false;
        // The scan stops at the first live lord found.
        for (Entity e : level.getAllEntities()) {
            if (Souls.kind(e) == Souls.Kind.LORD && e.isAlive()) { lordAlive = true; break; }
        }
        Mob captain = null;
        int spawned = 0;
        for (int i = 0; i < size; i++) {
            String type = weighted(weights, r);
            if (type == null) break;
            // Soldiers spread up to 4 blocks around the origin on each axis.
            BlockPos at = origin.offset(r.nextInt(9) - 4, 0, r.nextInt(9) - 4);
            Mob m = spawnFresh(level, type, at, Souls.Kind.ARMY);
            if (m == null) continue;
            placeOnSurface(level, m);
            spawned++;
            empower(m, tier);
            addModifier(m, Attributes.FOLLOW_RANGE, "army_range", 32, AttributeModifier.Operation.ADD_VALUE);
            if (lordAlive) {
                m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 12000, 0));
                m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 12000, 0));
            }
            m.setTarget(p);
            // The first soldier that actually spawns becomes captain.
            if (captain == null) {
                captain = m;
                // Both this bonus and the tier bonus add to base health. At tier 2, +30% plus
                // +200% gives 3.3 times base health, and setHealth fills it.
                addModifier(m, Attributes.MAX_HEALTH, "captain_health", 2.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
                m.setHealth(m.getMaxHealth());
                m.addEffect(new MobEffectInstance(MobEffects.GLOWING, 12000, 0));
                m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 12000, 1));
                m.setCustomName(Component.translatable("afterlifeciv.name.captain", Souls.typeName(type))
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            }
        }
        if (spawned == 0) return; // the dead refuse to stand up
        // The subtitle shows only alongside a title, so an empty title is sent with it.
        p.connection.send(new ClientboundSetTitlesAnimationPacket(5, 40, 15));
        p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("")));
        p.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable(
                lordAlive ? "afterlifeciv.title.army_lord" : "afterlifeciv.title.army", spawned).withStyle(ChatFormatting.RED)));
        // The high volume lets the horn be heard far from the origin.
        level.playSound(null, origin, SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 48f, 0.8f);
    }

    // ------------------------------------------------------------------
    // Angry city

    private static void provokeDefenders(ServerLevel level, ServerPlayer p, int tier) {
        // Creative players are never targeted by soul golems.
        if (p.isCreative()) return;
        AfterlifeData data = AfterlifeData.get(level.getServer());
        // A golem soul within 24 blocks targets the player if its record names them as killer, or
        // whatever the record says once the player's tier is 3 or more. A golem with no matching
        // record holds no grudge, so only the tier decides. Golems that already have a target keep
        // it.
        for (IronGolem g : level.getEntitiesOfClass(IronGolem.class, p.getBoundingBox().inflate(24), Souls::isSoul)) {
            SoulRecord rec = data.findRecord(Souls.recordId(g));
            boolean grudge = rec != null && p.getUUID().equals(rec.killer);
            if (!grudge && tier < 3) continue;
            if (g.getTarget() == null) g.setTarget(p);
        }
        // insults are rarer than steel
        if (level.random.nextInt(3) == 0) {
            // On a 1-in-3 roll per pass, villager souls within 10 blocks that this player killed
            // show an angry particle and are set to an unhappy counter of 40.
            for (Villager v : level.getEntitiesOfClass(Villager.class, p.getBoundingBox().inflate(10), Souls::isSoul)) {
                SoulRecord rec = data.findRecord(Souls.recordId(v));
                if (rec != null && p.getUUID().equals(rec.killer)) {
                    level.sendParticles(ParticleTypes.ANGRY_VILLAGER, v.getX(), v.getY() + 2.1, v.getZ(), 1, 0.2, 0.1, 0.2, 0);
                    v.setUnhappyCounter(40);
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Aura wisps for souls around players

    private static void auras(ServerLevel level, List<ServerPlayer> players) {
        for (ServerPlayer p : players) {
            AABB box = p.getBoundingBox().inflate(28);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, Souls::isSoul)) {
                // Each soul has a 1-in-3 chance of a wisp per second for each nearby player. A
                // soul near two players gets two chances.
                if (level.random.nextInt(3) != 0) continue;
                // Lords emit soul-fire flames and other souls emit soul particles, scaled to the
                // entity's size and placed at 60% of its height.
                level.sendParticles(Souls.kind(e) == Souls.Kind.LORD ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.SOUL,
                        e.getX(), e.getY() + e.getBbHeight() * 0.6, e.getZ(),
                        1, e.getBbWidth() * 0.4, e.getBbHeight() * 0.3, e.getBbWidth() * 0.4, 0.01);
            }
        }
    }

    // ------------------------------------------------------------------
    // Despawn armies, beasts and echoes far from every player

    private static void cleanup(ServerLevel level, List<ServerPlayer> players) {
        List<Entity> doomed = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            Souls.Kind k = Souls.kind(e);
            // Only army, beast and echo souls are swept. Citizens, pets and lords are never
            // removed here.
            if (k != Souls.Kind.ARMY && k != Souls.Kind.BEAST && k != Souls.Kind.ECHO) continue;
            double best = Double.MAX_VALUE;
            // The nearest player's squared distance is compared to the squared radius, so no
            // square root is needed.
            for (ServerPlayer p : players) best = Math.min(best, p.distanceToSqr(e));
            if (best > DESPAWN_DISTANCE * DESPAWN_DISTANCE) doomed.add(e);
        }
        // As in dispelHauntings, bodies are discarded only after the iteration is finished.
        for (Entity e : doomed) e.discard();
    }

    // ------------------------------------------------------------------
    // Spawn helpers

    /** Respawn a remembered soul from its saved data, at full health. */
    @Nullable
    private static Mob spawnFromRecord(ServerLevel level, SoulRecord rec, BlockPos pos, Souls.Kind kind) {
        // An unknown type id gives null. A created entity that is not a mob is discarded before
        // null is returned.
        EntityType<?> type = Souls.type(rec.type).orElse(null);
        if (type == null) return null;
        Entity e = type.create(level);
        if (!(e instanceof Mob mob)) {
            if (e != null) e.discard();
            return null;
        }
        boolean loaded = false;
        if (rec.nbt != null) {
            // Changes are made to a copy, so the stored record keeps its full tag for the next
            // respawn.
            CompoundTag c = rec.nbt.copy();
            // drop identity, position and transient state of the old body
            for (String key : new String[]{"UUID", "Pos", "Motion", "Rotation", "Health", "DeathTime", "HurtTime",
                    "HurtByTimestamp", "Fire", "Brain", "leash", "Leash", "Passengers", "ActiveEffects",
                    "active_effects", "FallDistance", "AngerTime", "AngryAt", "Sitting", "OnGround", "Air",
                    "SleepingX", "SleepingY", "SleepingZ"}) {
                c.remove(key);
            }
            try {
                // If loading throws, loaded stays false and the body is finished as a freshly
                // spawned mob instead.
                mob.load(c);
                loaded = true;
            } catch (Exception ignored) {
                // corrupt data: fall back to a fresh body
            }
        }
        // The position is set after loading, which takes effect because "Pos" was stripped from
        // the tag.
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360, 0);
        // Only bodies without saved data are finalized. Loaded ones keep the equipment and
        // attributes they were saved with rather than rolling new ones.
        if (!loaded) EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        // "Health" was removed from the tag, so health is set to full explicitly. Death time and
        // fire are cleared as well.
        mob.setHealth(mob.getMaxHealth());
        mob.deathTime = 0;
        mob.clearFire();
        if (mob instanceof TamableAnimal ta) {
            ta.setOrderedToSit(false);
            ta.setInSittingPose(false);
        }
        // The body is marked before it is added. This lets the join handler see its kind and
        // record id, and it may cancel the join when the record is gone or a live twin exists;
        // addFreshEntity then returns false and the method returns null.
        Souls.mark(mob, kind, rec.id, rec.type);
        if (!level.addFreshEntity(mob)) return null;
        return mob;
    }

    /** Fresh body of a pool type (non-aquatic mobs only). */
    @Nullable
    private static Mob spawnFresh(ServerLevel level, String typeId, BlockPos pos, Souls.Kind kind) {
        EntityType<?> type = Souls.type(typeId).orElse(null);
        // Aquatic types are refused, so pool picks of them simply produce no body.
        if (type == null || type.is(EntityTypeTags.AQUATIC)) return null;
        Entity e = type.create(level);
        if (!(e instanceof Mob mob)) {
            if (e != null) e.discard();
            return null;
        }
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360, 0);
        EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        // Record id 0 makes onJoin ignore the mob, so pool souls never enter ACTIVE. The pool type
        // is stored so onSoulDeath can decrement the right pool entry.
        Souls.mark(mob, kind, 0, typeId);
        // Equipment rolled during finalization is set never to drop.
        for (EquipmentSlot slot : EquipmentSlot.values()) mob.setDropChance(slot, 0);
        if (!level.addFreshEntity(mob)) return null;
        return mob;
    }

    /** Army souls grow stronger with the tier of the player they hunt. */
    private static void empower(Mob m, int tier) {
        // Tier 0 or below leaves the mob unchanged. Each tier adds 15% of base health and 20% of
        // base attack. At tier 4 that is +60% and +80%, so a 20-health zombie gets 32.
        if (tier <= 0) return;
        addModifier(m, Attributes.MAX_HEALTH, "tier_health", 0.15 * tier, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        addModifier(m, Attributes.ATTACK_DAMAGE, "tier_damage", 0.2 * tier, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        m.setHealth(m.getMaxHealth());
        // From tier 3, zombies and skeletons, including their subclasses, wear an iron helmet and
        // chestplate, with leggings from tier 4. From tier 5 all of it is diamond. Drop chances
        // are zeroed again because this armour is added after spawnFresh set them.
        if (tier >= 3 && (m instanceof Zombie || m instanceof AbstractSkeleton)) {
            boolean dia = tier >= 5;
            m.setItemSlot(EquipmentSlot.HEAD, new ItemStack(dia ? Items.DIAMOND_HELMET : Items.IRON_HELMET));
            m.setItemSlot(EquipmentSlot.CHEST, new ItemStack(dia ? Items.DIAMOND_CHESTPLATE : Items.IRON_CHESTPLATE));
            if (tier >= 4) m.setItemSlot(EquipmentSlot.LEGS, new ItemStack(dia ? Items.DIAMOND_LEGGINGS : Items.IRON_LEGGINGS));
            for (EquipmentSlot slot : EquipmentSlot.values()) m.setDropChance(slot, 0f);
        }
    }

    private static void addModifier(LivingEntity e, Holder<Attribute> attr,
                                    String name, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = e.getAttribute(attr);
        // Mobs that lack the attribute, such as those with no attack damage, are skipped silently.
        if (inst == null) return;
        ResourceLocation id = AfterlifeMod.id(name);
        // The modifier id is removed first because vanilla throws when a permanent modifier with
        // the same id is added twice. Applying it again therefore replaces the old amount.
        inst.removeModifier(id);
        inst.addPermanentModifier(new AttributeModifier(id, amount, op));
    }

    /** Move a mob onto the surface of its column. */
    private static void placeOnSurface(ServerLevel level, Mob m) {
        // The heightmap height is the first free block above the highest motion-blocking non-leaf
        // block. The mob keeps its x and z and is set to that Y.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, m.getBlockX(), m.getBlockZ());
        m.moveTo(m.getX(), y, m.getZ());
    }

    @Nullable
    private static BlockPos findSurface(ServerLevel level, BlockPos center, int minR, int maxR, RandomSource r) {
        // Makes up to 12 tries at a uniform angle and a distance uniform between minR and maxR.
        // Because of that, points cluster toward the inner edge of the ring. Null is returned when
        // all 12 tries miss.
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = r.nextDouble() * Math.PI * 2;
            double dist = minR + r.nextDouble() * (maxR - minR);
            int x = center.getX() + Mth.floor(Math.cos(angle) * dist);
            int z = center.getZ() + Mth.floor(Math.sin(angle) * dist);
            BlockPos probe = new BlockPos(x, center.getY(), z);
            // Columns outside entity-ticking chunks are skipped, so souls are never spawned into
            // unloaded or inactive terrain.
            if (!level.isPositionEntityTicking(probe)) continue; // not yet loaded
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // A heightmap at or near the bottom of the world means the column has no ground to
            // stand on.
            if (y <= level.getMinBuildHeight() + 1) continue;
            BlockPos pos = new BlockPos(x, y, z);
            // The block under the surface must hold no fluid, which rejects spots on water or
            // lava.
            if (level.getFluidState(pos.below()).isEmpty()) return pos;
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Helpers

    private static int countSouls(ServerLevel level, @Nullable AABB box, Predicate<Souls.Kind> kinds) {
        int n = 0;
        // A null box scans every entity in the level. A box narrows the search to soul entities
        // inside it. Either way, only live entities of an accepted kind are counted.
        if (box == null) {
            for (Entity e : level.getAllEntities()) {
                Souls.Kind k = Souls.kind(e);
                if (k != null && kinds.test(k) && e.isAlive()) n++;
            }
        } else {
            for (Entity e : level.getEntities((Entity) null, box, Souls::isSoul)) {
                Souls.Kind k = Souls.kind(e);
                if (k != null && kinds.test(k) && e.isAlive()) n++;
            }
        }
        return n;
    }

    /**
     * Y is ignored, so depth or height does not affect the radius checks against the origin and
     * the citadel.
     */
    private static double horizontalDist(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Weighted pick; null if empty or all weights are zero. */
    @Nullable
    private static <T> T weighted(Map<T, Integer> weights, RandomSource r) {
        // Negative weights count as zero. For {a: 2, b: 0, c: 3} the total is 5; a pick of 3 goes
        // to 1 after a, stays 1 after b, and drops to -2 at c, so c is returned. Order follows the
        // map's iteration, which leaves the odds unchanged.
        int total = 0;
        for (int v : weights.values()) total += Math.max(0, v);
        if (total <= 0) return null;
        int pick = r.nextInt(total);
        for (var e : weights.entrySet()) {
            pick -= Math.max(0, e.getValue());
            if (pick < 0) return e.getKey();
        }
        return null;
    }

    public static void onSoulDeath(ServerLevel level, AfterlifeData data, LivingEntity e,
                                   @Nullable ServerPlayer killer) {
        // Bodies with no soul kind are ignored, and nothing is marked dirty.
        Souls.Kind kind = Souls.kind(e);
        if (kind == null) return;
        int id = Souls.recordId(e);
        switch (kind) {
            // Killing an army or beast soul takes one from its type's pool count. Pools therefore
            // shrink as their souls are slain, whoever or whatever kills them.
            case ARMY -> AfterlifeData.inc(data.armyPool, Souls.poolType(e), -1);
            case BEAST -> AfterlifeData.inc(data.beastPool, Souls.poolType(e), -1);
            case CITIZEN, PET -> {
                SoulRecord rec = data.findRecord(id);
                // The record is removed even without a killer. Any later body carrying this id is
                // then refused by onJoin.
                data.removeRecord(id); // the record dies with the body
                if (killer != null && rec != null) {
                    PlayerStats s = data.stats(killer);
                    // heavier categories weigh harder
                    s.aggression += rec.category.weight * 0.5;
                    killer.displayClientMessage(Component.translatable("afterlifeciv.msg.soul_destroyed",
                            rec.displayName()).withStyle(ChatFormatting.DARK_RED), true);
                }
            }
            case LORD -> {
                SoulRecord rec = data.findRecord(id);
                data.removeRecord(id);
                String type = Souls.poolType(e);
                // the type returns only after a long cooldown
                LORD_COOLDOWN.put(type, level.getGameTime() + 12000);
                // Counted after removal, so it is the number of records of this type still waiting
                // to return.
                long left = data.bosses.stream().filter(b -> b.type.equals(type)).count();
                for (ServerPlayer pl : level.players()) {
                    pl.sendSystemMessage(Component.translatable("afterlifeciv.msg.lord_fallen",
                            rec != null ? rec.displayName() : Souls.typeName(type),
                            killer != null ? killer.getGameProfile().getName() : "?", left)
                            .withStyle(ChatFormatting.LIGHT_PURPLE));
                }
                // The fallen lord drops 8 to 15 soul essence and 2 obols on top of its normal
                // loot, which onDrops leaves alone for lords.
                level.addFreshEntity(new ItemEntity(level, e.getX(), e.getY() + 1, e.getZ(),
                        new ItemStack(ModItems.SOUL_ESSENCE.get(), 8 + level.random.nextInt(8))));
                level.addFreshEntity(new ItemEntity(level, e.getX(), e.getY() + 1, e.getZ(),
                        new ItemStack(ModItems.OBOL.get(), 2)));
            }
        }
        data.setDirty();
    }

    /** Only an echo slain by a player has consequences. */
    public static void onEchoDeath(ServerLevel level, AfterlifeData data, PlayerEchoEntity echo,
                                   @Nullable ServerPlayer killer) {
        // Echo deaths without a player killer, or with no matching record, change nothing and skip
        // setDirty.
        if (killer == null) return;
        EchoRecord rec = data.findEcho(echo.getRecordId());
        if (rec == null) return;
        if (rec.uuid.equals(killer.getUUID())) {
            // beating your own echo: half its experience comes back as
            // orbs, the lost items drop where it stood
            int xp = rec.xp / 2;
            if (xp > 0) ExperienceOrb.award(level, echo.position(), xp);
            // The count of released lost items is shown in the message alongside the experience
            // awarded.
            int items = Remembrance.releaseLost(level, data, rec.uuid, echo.position());
            rec.xp = 0;
            // With xp zeroed and resting set, both branches of maintainEchoes skip this echo from
            // now on.
            rec.resting = true;
            killer.sendSystemMessage(Component.translatable("afterlifeciv.msg.own_echo_defeated",
                    xp, items).withStyle(ChatFormatting.GOLD));
        } else if (!rec.killers.contains(killer.getUUID())) {
            // slaying someone else's echo raises aggression, unless the
            // echo counts the killer among its killers
            data.stats(killer).aggression += 3.0;
            killer.displayClientMessage(Component.translatable("afterlifeciv.msg.echo_slain",
                    rec.name).withStyle(ChatFormatting.DARK_RED), true);
        }
        data.setDirty();
    }

    // ------------------------------------------------------------------
    // Blessings

    /** Talking to an echo grants effects at most every five minutes;
     *  more influence gives more, longer and stronger effects. */
    public static void bless(ServerLevel level, PlayerEchoEntity echo, ServerPlayer player) {
        AfterlifeData data = AfterlifeData.get(level.getServer());
        PlayerStats s = data.stats(player);
        long now = level.getGameTime();
        // 6000 ticks is five minutes. A player still cooling down gets an action-bar message and
        // nothing else.
        if (now - s.lastBlessing < 6000) {
            player.displayClientMessage(Component.translatable("afterlifeciv.msg.echo_silent"), true);
            return;
        }
        // The cooldown starts here, before any effect is applied.
        s.lastBlessing = now;
        data.setDirty();

        // Regeneration is always given. Luck is added at 5 influence, Strength at 10, Resistance
        // at 20 and Health Boost at 30, and from 40 every effect is level II. At influence 25 the
        // player gets four effects for 1200 + 25 * 40 = 2200 ticks, 110 seconds.
        int inf = echo.getInfluence();
        List<Holder<MobEffect>> gifts = new ArrayList<>();
        gifts.add(MobEffects.REGENERATION);
        if (inf >= 5) gifts.add(MobEffects.LUCK);
        if (inf >= 10) gifts.add(MobEffects.DAMAGE_BOOST);
        if (inf >= 20) gifts.add(MobEffects.DAMAGE_RESISTANCE);
        if (inf >= 30) gifts.add(MobEffects.HEALTH_BOOST);
        int duration = 1200 + inf * 40; // one minute, plus two seconds per point of influence
        for (var g : gifts) player.addEffect(new MobEffectInstance(g, duration, inf >= 40 ? 1 : 0));

        EchoRecord rec = data.findEcho(echo.getRecordId());
        String name = rec != null ? rec.name : "?";
        // One of six saying keys, numbered 0 to 5, is picked at random.
        String key = "afterlifeciv.words." + level.random.nextInt(6);
        // a random saying, and the echo's last killer if known
        player.sendSystemMessage(Component.translatable("afterlifeciv.msg.blessing", name, Component.translatable(key))
                .withStyle(ChatFormatting.AQUA));
        if (rec != null && rec.lastKiller != null) {
            player.sendSystemMessage(Component.translatable("afterlifeciv.msg.echo_killer", rec.lastKiller)
                    .withStyle(ChatFormatting.GRAY));
        }
        level.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + 1, player.getZ(), 20, 0.5, 0.8, 0.5, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1f, 0.6f);
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        // Only obol use on a non-player living target inside the afterlife is handled. Any other
        // interaction passes through untouched.
        if (!AfterlifeMod.isAfterlife(player.level())) return;
        ItemStack held = event.getItemStack();
        if (!held.is(ModItems.OBOL.get())) return;
        if (!(event.getTarget() instanceof LivingEntity target) || target instanceof Player) return;
        // Cancelled on both sides before the server-only check, so the client also treats the
        // click as handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The remaining steps touch saved data and run only on the server.
        if (!(player instanceof ServerPlayer sp) || !(player.level() instanceof ServerLevel level)) return;

        Souls.Kind kind = Souls.kind(target);
        AfterlifeData data = AfterlifeData.get(level.getServer());
        PlayerStats s = data.stats(sp);

        // A pet can be taken home only by its owner and only if unbetrayed. Anyone else gets the
        // refusal message, and the obol is kept.
        if (kind == Souls.Kind.PET) {
            // only the owner's own, unbetrayed pet may be taken home
            SoulRecord rec = data.findRecord(Souls.recordId(target));
            if (rec != null && sp.getUUID().equals(rec.owner) && !rec.betrayed) {
                CompoundTag tag = new CompoundTag();
                // If the entity declines to save, nothing is consumed and the pet stays.
                if (!target.save(tag)) return;
                // strip the soul markers so it returns as a plain animal
                tag.getCompound("NeoForgeData").remove(Souls.KIND);
                tag.getCompound("NeoForgeData").remove(Souls.RECORD);
                tag.getCompound("NeoForgeData").remove(Souls.POOL_TYPE);
                // The UUID is removed so the delivered copy gets a fresh identity when created.
                tag.remove("UUID");
                // The custom name is reset to the record's plain name, or removed when the record
                // has none, dropping any ghostly suffix.
                if (rec.name == null) tag.remove("CustomName");
                else tag.putString("CustomName",
                        Component.Serializer.toJson(Component.literal(rec.name), level.registryAccess()));
                // The saved tag waits in the player's stats until the server tick delivers it
                // outside the afterlife.
                s.pendingPets.add(tag);
                // With the record gone, onJoin refuses any stray body of this pet that loads
                // later.
                data.removeRecord(rec.id); // the pet leaves the afterlife
                held.consume(1, sp);
                level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, target.getX(), target.getY() + 0.5,
                        target.getZ(), 30, 0.4, 0.6, 0.4, 0.2);
                target.discard();
                sp.sendSystemMessage(Component.translatable("afterlifeciv.msg.pet_bound",
                        rec.displayName()).withStyle(ChatFormatting.GREEN));
                data.setDirty();
                return;
            }
            sp.displayClientMessage(Component.translatable("afterlifeciv.msg.not_your_pet"), true);
            return;
        }

        // Army souls, lords, echoes and untagged mobs all refuse the obol, and it is not consumed.
        if (kind != Souls.Kind.CITIZEN && kind != Souls.Kind.BEAST) {
            sp.displayClientMessage(Component.translatable("afterlifeciv.msg.obol_refused"), true);
            return;
        }

        double relief;
        Component name;
        if (kind == Souls.Kind.CITIZEN) {
            SoulRecord rec = data.findRecord(Souls.recordId(target));
            if (rec == null) return;
            // a small mercy for all, a great one for those you felled
            relief = sp.getUUID().equals(rec.killer) ? rec.category.weight : rec.category.weight * 0.25;
            name = rec.displayName();
            data.removeRecord(rec.id); // the soul is laid to rest for good
        } else {
            // A beast soul takes one from its pool count and gives a fixed 0.5 relief.
            AfterlifeData.inc(data.beastPool, Souls.poolType(target), -1);
            relief = 0.5;
            name = target.getType().getDescription();
        }
        // Aggression is floored at zero. Every soul laid to rest still counts and pays 5
        // experience.
        s.aggression = Math.max(0, s.aggression - relief);
        s.laidToRest++;
        held.consume(1, sp);
        level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + 0.8, target.getZ(), 25, 0.3, 0.8, 0.3, 0.05);
        level.playSound(null, target.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.NEUTRAL, 1f, 1.6f);
        ExperienceOrb.award(level, target.position(), 5);
        target.discard();
        sp.sendSystemMessage(Component.translatable("afterlifeciv.msg.laid_to_rest",
                name, String.format("%.1f", relief)).withStyle(ChatFormatting.GREEN));
        data.setDirty();
    }

    /** Bound pets appear next to their owner in the living world. */
    private static void deliverPets(ServerLevel level, AfterlifeData data, ServerPlayer p, PlayerStats s) {
        // A copy is iterated so entries can be removed from the live list in the loop. Each tag is
        // removed before the result is checked, so a tag that creates no living entity, or one the
        // level refuses, is dropped rather than retried.
        for (CompoundTag tag : new ArrayList<>(s.pendingPets)) {
            Entity e = EntityType.create(tag, level).orElse(null);
            s.pendingPets.remove(tag);
            if (!(e instanceof LivingEntity living)) continue;
            // The pet lands within one block of the player on each axis, at the player's height
            // and facing the player's yaw.
            e.moveTo(p.getX() + level.random.nextInt(3) - 1.0, p.getY(), p.getZ() + level.random.nextInt(3) - 1.0,
                    p.getYRot(), 0);
            // Health is refilled and any sitting state cleared so the pet arrives able to follow.
            living.setHealth(living.getMaxHealth());
            if (e instanceof TamableAnimal ta) {
                ta.setOrderedToSit(false);
                ta.setInSittingPose(false);
            }
            if (level.addFreshEntity(e)) {
                level.sendParticles(ParticleTypes.HEART, e.getX(), e.getY() + 1, e.getZ(), 8, 0.4, 0.4, 0.4, 0);
                p.sendSystemMessage(Component.translatable("afterlifeciv.msg.pet_returned",
                        e.getDisplayName()).withStyle(ChatFormatting.GREEN));
            }
        }
        data.setDirty();
    }

    // ------------------------------------------------------------------
    // Identity tracking: one record, at most one living ghost

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only soul entities in the afterlife are checked. Pool souls carry id 0 and pass straight
        // through.
        if (event.getLevel().isClientSide() || !(event.getLevel() instanceof ServerLevel level)) return;
        Entity e = event.getEntity();
        if (!AfterlifeMod.isAfterlife(level) || !Souls.isSoul(e)) return;
        int id = Souls.recordId(e);
        if (id <= 0) return;
        AfterlifeData data = AfterlifeData.get(level.getServer());
        // Cancelling the join keeps bodies from loading chunks or respawns out of the world once
        // their record has been removed.
        if (!data.recordExists(id)) { // record's gone: laid to rest
            event.setCanceled(true);
            return;
        }
        UUID current = ACTIVE.get(id);
        // A different UUID already registered for this id means a twin. The newcomer is refused
        // only while that other body is present and alive in this level; otherwise it takes over
        // the slot.
        if (current != null && !current.equals(e.getUUID())) {
            Entity other = level.getEntity(current);
            if (other != null && other.isAlive()) { // twin; one is enough
                event.setCanceled(true);
                return;
            }
        }
        // Also runs for the same UUID joining again, which just rewrites the existing entry.
        ACTIVE.put(id, e.getUUID());
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        // This runs in every server level, not only the afterlife.
        if (event.getLevel().isClientSide()) return;
        Entity e = event.getEntity();
        if (!Souls.isSoul(e)) return;
        int id = Souls.recordId(e);
        // The slot is freed only if the leaving entity is the one registered, so a refused twin or
        // replaced body cannot clear the live one. Unloading a chunk frees the slot too, which
        // lets maintenance spawn a new body while the old one sits saved. If the old one later
        // loads while the new one lives, onJoin refuses it.
        if (id > 0 && e.getUUID().equals(ACTIVE.get(id))) ACTIVE.remove(id);
    }

    // ------------------------------------------------------------------
    // Drops: the dead do not return with beds on their backs

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity e = event.getEntity();
        // This applies wherever a soul dies, including haunters in the overworld.
        Souls.Kind kind = Souls.kind(e);
        // lords keep their normal drops; other souls drop nothing, army
        // souls sometimes soul essence
        if (kind == null || kind == Souls.Kind.LORD) return;
        // Cancelling drops everything the soul would have dropped, equipment included.
        event.setCanceled(true);
        // An army soul has a 30% chance to drop one soul essence.
        if (kind == Souls.Kind.ARMY && e.getRandom().nextFloat() < 0.3f) {
            e.spawnAtLocation(new ItemStack(ModItems.SOUL_ESSENCE.get()));
        }
    }
}
