/*
 * Turns server-side deaths into afterlife records. Both event handlers feed handle, which
 * deduplicates non-player victims, resolves the crediting player and routes the death by kind:
 * echoes and marked souls go to the Director, players get an echo record plus remembrance, and
 * ordinary mobs are sorted into pool counts or full soul records. For categorized mob deaths, the
 * killer's stats and aggression grow by the category weight. The RECENT set is the only state kept
 * here, and it lets a dragon reported by both events be counted once.
 */
package com.dortevan.afterlife.soul;

import com.dortevan.afterlife.AfterlifeMod;
import com.dortevan.afterlife.data.AfterlifeData;
import com.dortevan.afterlife.data.EchoRecord;
import com.dortevan.afterlife.data.PlayerStats;
import com.dortevan.afterlife.data.SoulRecord;
import com.dortevan.afterlife.entity.PlayerEchoEntity;
import com.dortevan.afterlife.world.Director;
import com.dortevan.afterlife.world.Remembrance;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Records deaths on the server from LivingDeathEvent and, for the ender dragon, from
 * EntityLeaveLevelEvent.
 */
@EventBusSubscriber(modid = AfterlifeMod.MODID)
public final class DeathRecorder {

    private DeathRecorder() {
    }

    /**
     * Lowest priority makes this run after other listeners, so it sees any cancellation they made;
     * cancelled deaths are never recorded.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        // Client-side deaths are ignored, since handle needs the server to reach the saved data.
        if (victim.level() instanceof ServerLevel level) {
            handle(level, victim, event.getSource());
        }
    }

    /** Also catches the ender dragon when it is removed as killed. */
    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (event.getEntity() instanceof EnderDragon dragon
                && dragon.getRemovalReason() == Entity.RemovalReason.KILLED) {
            // When the dragon has no recorded last damage, a generic source is used, so
            // resolveKiller can still fall back to the nearest player.
            DamageSource src = dragon.getLastDamageSource() != null
                    ? dragon.getLastDamageSource()
                    : level.damageSources().generic();
            handle(level, dragon, src);
        }
    }

    // Deduplicate by UUID without growing forever.
    private static final Set<UUID> RECENT = new LinkedHashSet<>();

    private static void handle(ServerLevel level, LivingEntity victim, DamageSource source) {
        // Players skip deduplication, so each of their deaths counts. Any other victim is handled
        // only the first time its UUID is seen, which stops a dragon reported by both onDeath and
        // onLeave from being counted twice.
        if (!(victim instanceof ServerPlayer) && !remember(victim.getUUID())) {
            return;
        }
        AfterlifeData data = AfterlifeData.get(level.getServer());
        // Resolved before routing because the echo and soul branches also pass the killer on.
        ServerPlayer killer = resolveKiller(source, victim, level);

        // Echoes and summoned souls are handed to the Director.
        if (victim instanceof PlayerEchoEntity echo) {
            Director.onEchoDeath(level, data, echo, killer);
            return;
        }
        // This is checked after the echo case, so an echo never reaches onSoulDeath whatever
        // markers it carries. Neither branch touches the pools, stats or totals here.
        if (Souls.isSoul(victim)) {
            Director.onSoulDeath(level, data, victim, killer);
            return;
        }

        // Player deaths are handled before the dimension check, so they are recorded even inside
        // the afterlife.
        if (victim instanceof ServerPlayer player) {
            recordPlayer(level, data, player, killer);
            Remembrance.onPlayerDeath(level, data, player);
            return;
        }

        // Deaths inside the afterlife dimension are not recorded.
        if (AfterlifeMod.isAfterlife(level)) {
            return;
        }

        // categorize never returns PLAYER, so the switch's default only sees CITIZEN, PET and
        // BOSS.
        Category cat = Souls.categorize(victim);
        if (cat == null) {
            return; // not a mob
        }

        data.totalDeaths += 1L;

        String type = Souls.typeId(victim.getType());
        UUID owner = Souls.ownerOf(victim);
        // A null owner makes this false, because equals(null) is false. A player killing their own
        // tamed pet makes it true.
        boolean betrayed = killer != null && killer.getUUID().equals(owner);

        switch (cat) {
            // Monsters and beasts only add one to a count keyed by the registry id string, with no
            // per-entity record.
            case MONSTER -> AfterlifeData.inc(data.armyPool, type, 1);
            case BEAST -> AfterlifeData.inc(data.beastPool, type, 1);
            default -> {
                // CITIZEN, PET and BOSS get a full record.
                SoulRecord rec = new SoulRecord();
                rec.category = cat;
                rec.type = type;
                rec.name = victim.hasCustomName() ? victim.getCustomName().getString() : null;
                // Keeps the full entity state without its id; the type is stored separately in
                // rec.type.
                rec.nbt = victim.saveWithoutId(new CompoundTag());
                rec.killer = killer != null ? killer.getUUID() : null;
                rec.killerName = killer != null ? killer.getGameProfile().getName() : null;
                rec.owner = owner;
                rec.ownerName = owner != null ? data.nameOf(owner, level.getServer()) : null;
                rec.betrayed = betrayed;
                rec.time = level.getGameTime();
                data.addRecord(rec);
                if (cat == Category.CITIZEN) {
                    data.citizenDeaths++;
                }
            }
        }

        // Worked example: killing one's own pet adds 8 × 2 = 16 aggression, a villager adds 5, and
        // a monster adds 0.5.
        if (killer != null) {
            PlayerStats stats = data.stats(killer);
            stats.kills.merge(cat, 1, Integer::sum);
            stats.killsByType.merge(type, 1, Integer::sum);
            // Killing one's own pet counts double.
            stats.aggression += betrayed ? cat.weight * 2.0 : cat.weight;
        }
        // Marks the saved data as changed; this is reached for every categorized mob death.
        data.setDirty();
    }

    private static void recordPlayer(ServerLevel level, AfterlifeData data, ServerPlayer player, @Nullable ServerPlayer killer) {
        // There is one echo per player UUID, reused across deaths; its id is drawn from nextId
        // only on the first death.
        EchoRecord echo = data.echoes.get(player.getUUID());
        if (echo == null) {
            echo = new EchoRecord();
            echo.id = data.nextId++;
            echo.uuid = player.getUUID();
            data.echoes.put(echo.uuid, echo);
        }
        echo.name = player.getGameProfile().getName();
        echo.level = player.experienceLevel;
        echo.xp = player.totalExperience;
        echo.deaths++;
        echo.resting = false;
        echo.time = level.getGameTime();
        // Equipment is rebuilt from scratch on each death, so the echo holds only what the player
        // wore at the latest death.
        echo.equipment.clear();

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Skips the animal-armor slot type.
            if (slot.getType() == EquipmentSlot.Type.ANIMAL_ARMOR) {
                continue;
            }
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            tag.putString("slot", slot.getName());
            // Each item is saved as a one-item copy, so the player's own stack is not altered and
            // stack counts are not kept.
            tag.put("item", stack.copyWithCount(1).save(level.registryAccess()));
            echo.equipment.add(tag);
        }

        PlayerStats victimStats = data.stats(player);
        victimStats.deaths++;
        // Player deaths add to totalDeaths here because handle returns before its own increment.
        data.totalDeaths += 1L;

        // With no killer, or a self-inflicted death, lastKiller is cleared but earlier killers
        // stay in the set. A player kill adds 10 aggression and is not added to killsByType.
        if (killer != null && killer != player) {
            echo.killers.add(killer.getUUID());
            echo.lastKiller = killer.getGameProfile().getName();
            PlayerStats killerStats = data.stats(killer);
            killerStats.pvpVictims.add(player.getUUID());
            killerStats.kills.merge(Category.PLAYER, 1, Integer::sum);
            killerStats.aggression += Category.PLAYER.weight;
        } else {
            echo.lastKiller = null;
        }
        data.setDirty();
    }

    @Nullable
    public static ServerPlayer resolveKiller(DamageSource src, LivingEntity victim, ServerLevel level) {
        // Checked in this order: a direct player attacker, then the owner of an ownable attacker,
        // then the victim's kill credit, then for the dragon only the nearest player within 256
        // blocks. Returns null when none of these is a server player.
        if (src.getEntity() instanceof ServerPlayer p) {
            return p;
        }
        if (src.getEntity() instanceof OwnableEntity o && o.getOwner() instanceof ServerPlayer p) {
            return p; // the owner is credited with the pet's kill
        }
        LivingEntity credit = victim.getKillCredit();
        if (credit instanceof ServerPlayer p) {
            return p;
        }
        if (victim instanceof EnderDragon) {
            Entity near = level.getNearestPlayer(victim, 256.0);
            if (near instanceof ServerPlayer p) {
                return p;
            }
        }
        return null;
    }

    private static boolean remember(UUID id) {
        // Returns false for a UUID already present. LinkedHashSet keeps insertion order, so the
        // first element is the oldest UUID; dropping it once size passes 512 caps the set at 512
        // entries.
        if (!RECENT.add(id)) {
            return false;
        }
        if (RECENT.size() > 512) {
            RECENT.remove(RECENT.iterator().next());
        }
        return true;
    }
}
