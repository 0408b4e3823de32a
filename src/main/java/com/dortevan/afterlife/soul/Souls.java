/*
 * Tags summoned souls through three keys in an entity's persistent data and classifies dead living
 * entities for DeathRecorder. mark writes the markers, and isSoul, kind, recordId and poolType
 * read them back; isSoul only checks that the kind key exists. categorize settles a category by
 * testing boss status, ownership, hostility and villager-like types in that order, using isBoss
 * and ownerOf. typeId, type and typeName convert between entity types, their registry id strings
 * and display names.
 */
package com.dortevan.afterlife.soul;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.neoforged.neoforge.common.Tags;

/**
 * Soul markers and classification of the dead.
 *
 * <p>Every summoned soul carries up to three markers in its persistent data: what it is, which
 * record it belongs to, and optionally which pool it was drawn from.
 */
public final class Souls {

    public static final String KIND = "afterlifeciv_kind";
    public static final String RECORD = "afterlifeciv_record";
    public static final String POOL_TYPE = "afterlifeciv_pool";

    public enum Kind {
        CITIZEN, PET, BEAST, ARMY, LORD, ECHO
    }

    private Souls() {
    }

    public static boolean isSoul(Entity e) {
        return e.getPersistentData().contains(KIND);
    }

    @Nullable
    public static Kind kind(Entity e) {
        // A marker holding an unknown name also yields null, so kind can return null while isSoul
        // is true.
        if (!isSoul(e)) {
            return null;
        }
        try {
            return Kind.valueOf(e.getPersistentData().getString(KIND));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public static int recordId(Entity e) {
        // Read with getInt, which gives 0 when the key is absent.
        return e.getPersistentData().getInt(RECORD);
    }

    public static String poolType(Entity e) {
        return e.getPersistentData().getString(POOL_TYPE);
    }

    public static void mark(Entity e, Kind kind, int recordId, @Nullable String poolType) {
        e.getPersistentData().putString(KIND, kind.name());
        e.getPersistentData().putInt(RECORD, recordId);
        // A null pool type leaves any pool marker already on the entity in place.
        if (poolType != null) {
            e.getPersistentData().putString(POOL_TYPE, poolType);
        }
    }

    // ─── Classification ──────────────────────────────────────────────────────

    public static boolean isBoss(LivingEntity e) {
        EntityType<?> t = e.getType();
        // The bosses tag covers tagged bosses from other mods; the four vanilla types are also
        // listed explicitly.
        return t.is(Tags.EntityTypes.BOSSES)
                || t == EntityType.WITHER
                || t == EntityType.ENDER_DRAGON
                || t == EntityType.ELDER_GUARDIAN
                || t == EntityType.WARDEN;
    }

    @Nullable
    public static UUID ownerOf(LivingEntity e) {
        // Untamed animals have no owner, whatever their owner slot may hold.
        if (e instanceof TamableAnimal tamable && !tamable.isTame()) {
            return null;
        }
        // Horses use their own tamed flag and are checked before the generic owner lookup.
        if (e instanceof AbstractHorse horse && !horse.isTamed()) {
            return null;
        }
        if (e instanceof OwnableEntity o) {
            // Returned as given, so it may still be null for an ownable entity.
            return o.getOwnerUUID();
        }
        return null;
    }

    /** Sorts a dead entity into a category, or null if it is not a mob. */
    @Nullable
    public static Category categorize(LivingEntity e) {
        if (!(e instanceof Mob)) {
            return null; // armor stands and other non-mobs
        }
        // Bosses are checked first, so an owned boss is still BOSS.
        if (isBoss(e)) {
            return Category.BOSS;
        }
        // Owned beats hostile.
        if (ownerOf(e) != null) {
            return Category.PET;
        }
        // A named hostile mob ends up as MONSTER, because Enemy is checked before the custom name.
        if (e instanceof Enemy) {
            return Category.MONSTER;
        }
        // Any other named mob that is unowned and not hostile counts as CITIZEN, for example a
        // named cow, so its kill weighs 5 instead of 1.
        if (e instanceof AbstractVillager || e instanceof IronGolem || e instanceof SnowGolem
                || e instanceof Allay || e.hasCustomName()) {
            return Category.CITIZEN;
        }
        return Category.BEAST;
    }

    public static String typeId(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
    }

    public static Optional<EntityType<?>> type(String id) {
        return EntityType.byString(id);
    }

    public static Component typeName(String id) {
        // Unknown ids fall back to the raw id string as literal text.
        return type(id).map(EntityType::getDescription).orElse(Component.literal(id));
    }
}
