/*
 * Defines a mob that stands in for a dead player's echo and is configured from an EchoRecord
 * through setup. setup fixes the record id, influence, profile UUID and enemy set; it also scales
 * health, attack and armour from influence, equips recorded items and marks the entity through
 * Souls. The enemy set drives both the targeting goal and the check in mobInteract, so non-enemies
 * can right-click for a Director blessing. Record id, influence, profile and enemies are written
 * to and read back from the entity's save tag so they survive chunk reloads.
 */
package com.dortevan.afterlife.entity;

import com.dortevan.afterlife.data.EchoRecord;
import com.dortevan.afterlife.soul.Souls;
import com.dortevan.afterlife.world.Director;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An echo of a dead player, shown with a nametag. Its influence raises its health, attack
 * and armour; players that are not its enemies can interact with it to receive a blessing
 * from the Director. It attacks the players it counts as enemies.
 */
public class PlayerEchoEntity extends PathfinderMob {
    /**
     * Synced to clients so the client side can read the echoed player's UUID through getProfileId,
     * while enemies and influence stay server-side fields.
     */
    private static final EntityDataAccessor<Optional<UUID>> PROFILE =
            SynchedEntityData.defineId(PlayerEchoEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    private int recordId;
    private int influence;
    /**
     * Player UUIDs this echo hunts and refuses to bless; filled by setup and restored by
     * readAdditionalSaveData.
     */
    private final Set<UUID> enemies = new HashSet<>();

    public PlayerEchoEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Killing an echo gives no experience.
        this.xpReward = 0;
    }

    /**
     * These base values apply only until setup, which replaces max health, attack and armour with
     * influence-scaled values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 2.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PROFILE, Optional.empty());
    }

    @Override
    protected void registerGoals() {
        // FloatGoal at priority 0 keeps the echo swimming; melee at 2 runs ahead of wandering and
        // looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15D, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliation runs ahead of enemy search, so a non-enemy player who hits the echo still
        // becomes its target.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Only players for whom isEnemy holds and who are in line of sight are picked, with a
        // random check interval of 10.
        this.targetSelector.addGoal(2,
                new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::isEnemy));
    }

    /**
     * Expected once on spawn, before the echo fights or is interacted with; calling it again
     * replaces the enemy set rather than adding to it.
     */
    public void setup(EchoRecord record, Set<UUID> extraEnemies) {
        this.recordId = record.id;
        this.influence = record.level;
        this.entityData.set(PROFILE, Optional.of(record.uuid));
        this.enemies.clear();
        // The echoed player is always an enemy of their own echo, alongside the recorded killers.
        this.enemies.add(record.uuid);
        this.enemies.addAll(record.killers);
        this.enemies.addAll(extraEnemies);
        // Influence of 30 or more shows a gold nametag, lower influence an aqua one.
        this.setCustomName(Component.translatable("entity.afterlifeciv.player_echo.named", record.name)
                .withStyle(influence >= 30 ? ChatFormatting.GOLD : ChatFormatting.AQUA));
        this.setCustomNameVisible(true);

        // Influence is capped at 60, so with influence 40 max health is 20 + 40 × 1.5 = 80, attack
        // 3 + 40 / 8 = 8 and armour 2 + 40 / 6 ≈ 8.67; at 60 or more the values top out at 110,
        // 10.5 and 12.
        double inf = Math.min(influence, 60);
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0 + inf * 1.5);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(3.0 + inf / 8.0);
        this.getAttribute(Attributes.ARMOR).setBaseValue(2.0 + inf / 6.0);
        // Refills health to the raised maximum; otherwise the echo would keep the health it had
        // before the new base value.
        this.setHealth(this.getMaxHealth());

        HolderLookup.Provider regs = level().registryAccess();
        for (Tag t : record.equipment) {
            // Each equipment entry is cast to a compound; a slot name that EquipmentSlot.byName
            // rejects throws IllegalArgumentException, and only that entry is skipped.
            CompoundTag c = (CompoundTag) t;
            try {
                EquipmentSlot slot = EquipmentSlot.byName(c.getString("slot"));
                ItemStack stack = ItemStack.parseOptional(regs, c.getCompound("item"));
                this.setItemSlot(slot, stack);
                // Zero drop chance keeps the equipped items from dropping when the echo dies.
                this.setDropChance(slot, 0.0F);
            } catch (IllegalArgumentException ignored) {
            }
        }
        Souls.mark(this, Souls.Kind.ECHO, record.id, null);
    }

    /** The echoed player, the recorded killers and any extra enemies given at setup. */
    public boolean isEnemy(LivingEntity e) {
        return e instanceof Player p && enemies.contains(p.getUUID());
    }

    /**
     * Returns null until setup or a saved "Profile" has set the synced value.
     */
    @Nullable
    public UUID getProfileId() {
        return entityData.get(PROFILE).orElse(null);
    }

    public int getRecordId() {
        return recordId;
    }

    public int getInfluence() {
        return influence;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Enemies and whichever player the echo is currently targeting get PASS, so a player who
        // attacked it cannot be blessed while it hunts them.
        if (isEnemy(player) || getTarget() == player) return InteractionResult.PASS;
        // The blessing runs only on the server; the client side just reports success so the hand
        // swings.
        if (!level().isClientSide && player instanceof ServerPlayer sp && level() instanceof ServerLevel sl) {
            Director.bless(sl, this, sp);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("EchoRecord", recordId);
        tag.putInt("Influence", influence);
        UUID profile = getProfileId();
        if (profile != null) tag.putUUID("Profile", profile);
        ListTag list = new ListTag();
        // Each UUID is stored as an int-array tag, which matches the TAG_INT_ARRAY read back below.
        for (UUID u : enemies) list.add(NbtUtils.createUUID(u));
        tag.put("Enemies", list);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        recordId = tag.getInt("EchoRecord");
        influence = tag.getInt("Influence");
        // Without a "Profile" entry the synced value is left as it was, empty on a freshly created
        // entity.
        if (tag.hasUUID("Profile")) entityData.set(PROFILE, Optional.of(tag.getUUID("Profile")));
        enemies.clear();
        // getList with TAG_INT_ARRAY returns only entries of that type, so an "Enemies" list of
        // another tag type restores no enemies.
        for (Tag t : tag.getList("Enemies", Tag.TAG_INT_ARRAY)) enemies.add(NbtUtils.loadUUID(t));
    }
}
