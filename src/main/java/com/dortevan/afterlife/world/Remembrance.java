/*
 * Gives players back death drops that were destroyed, and lets a Soul Anchor carry a whole
 * inventory across a death. onPlayerDrops tags each death drop with its owner's UUID, and
 * onItemGone saves a tagged stack into that owner's list in AfterlifeData once the entity is
 * destroyed. releaseLost empties that list into fresh item entities. For the anchor, onPlayerDeath
 * (called from outside, not an event) uses up one anchor, moves the inventory and experience into
 * PlayerStats and clears them on the player. onRespawn puts them back and clears the saved copy.
 */
package com.dortevan.afterlife.world;

import com.dortevan.afterlife.AfterlifeMod;
import com.dortevan.afterlife.data.AfterlifeData;
import com.dortevan.afterlife.data.EchoRecord;
import com.dortevan.afterlife.data.PlayerStats;
import com.dortevan.afterlife.item.ModItems;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Remembrance: items a player dropped on death that are later destroyed are remembered per owner
 * and can be given back with {@link #releaseLost}.
 *
 * The Soul Anchor keeps the whole inventory and experience through a death and restores them
 * on respawn.
 */
@EventBusSubscriber(modid = AfterlifeMod.MODID)
public final class Remembrance {

    /**
     * Key in an item entity's persistent data that holds the owner's UUID; only entities carrying
     * it are ever remembered.
     */
    private static final String OWNER = "afterlifeciv_lost_owner";
    /**
     * Once an owner's list holds 256 stacks, each new stack removes index 0 first, so the size
     * stays at 256.
     */
    private static final int MAX_LOST = 256; // per owner

    private Remembrance() {}

    /** Tag every item a player dropped on death as theirs. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerDrops(LivingDropsEvent event) {
        // LOWEST priority runs this after other listeners have changed the drop list, and a
        // cancelled event tags nothing.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        for (ItemEntity item : event.getDrops())
            item.getPersistentData().putUUID(OWNER, player.getUUID());
    }

    /** Tagged death drops that are destroyed (burnt, despawned, ...) are remembered. */
    @SubscribeEvent
    public static void onItemGone(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ItemEntity item)) return;
        if (!item.getPersistentData().hasUUID(OWNER)) return;
        Entity.RemovalReason reason = item.getRemovalReason();
        // Only removal reasons whose shouldDestroy is true count, so chunk unloading or a
        // dimension change never adds an entry.
        if (reason == null || !reason.shouldDestroy()) return; // unloaded or moved, not destroyed
        if (item.getItem().isEmpty()) return; // picked up

        UUID owner = item.getPersistentData().getUUID(OWNER);
        AfterlifeData data = AfterlifeData.get(level.getServer());
        // An owner's list is created on their first destroyed drop.
        ListTag list = data.lostItems.computeIfAbsent(owner, u -> new ListTag());
        if (list.size() >= MAX_LOST) list.remove(0); // oldest falls off the pile
        // The whole stack, components included, is saved with the level's registry access so it
        // can be parsed back in releaseLost.
        list.add(item.getItem().save(level.registryAccess()));

        // Lost belongings wake the owner's echo.
        EchoRecord echo = data.echoes.get(owner);
        if (echo != null) echo.resting = false;
        data.setDirty();
    }

    /**
     * Counts stored stacks, not items: three stacks of 64 give 3. An owner with no list gives 0.
     */
    public static int lostCount(AfterlifeData data, UUID player) {
        ListTag l = data.lostItems.get(player);
        return l == null ? 0 : l.size();
    }

    /** Drop stored belongings at the given position. Returns how many stacks were given back. */
    public static int releaseLost(ServerLevel level, AfterlifeData data, UUID owner, Vec3 at) {
        // The list is taken out of the map, so a second call returns 0. Stacks that parse as empty
        // are skipped and not counted, and they are gone for good: three saved entries with one
        // unreadable return 2.
        ListTag list = data.lostItems.remove(owner);
        if (list == null) return 0;
        int n = 0;
        for (Tag t : list) {
            ItemStack stack = ItemStack.parseOptional(level.registryAccess(), (CompoundTag) t);
            if (stack.isEmpty()) continue;
            ItemEntity e = new ItemEntity(level, at.x, at.y + 0.5, at.z, stack);
            // Default pickup delay, so the items are not picked up on the same tick they spawn.
            e.setDefaultPickUpDelay();
            level.addFreshEntity(e);
            n++;
        }
        data.setDirty();
        return n;
    }

    // ------------------------------------------------------------- soul anchor

    public static void onPlayerDeath(ServerLevel level, AfterlifeData data, ServerPlayer player) {
        // Under keepInventory the anchor is not used up and nothing is saved.
        if (level.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) return; // nothing to save
        Inventory inv = player.getInventory();
        // Takes the first slot holding an anchor; -1 means the player carries none.
        int slot = -1;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(ModItems.SOUL_ANCHOR.get())) { slot = i; break; }
        }
        if (slot < 0) return;

        // The anchor is used up before the save, so three anchors in a slot come back as two.
        inv.getItem(slot).shrink(1);
        PlayerStats s = data.stats(player);
        s.anchored = inv.save(new ListTag());
        // Only totalExperience is stored; level and progress are zeroed and rebuilt from points on
        // respawn.
        s.anchoredXp = player.totalExperience;
        inv.clearContent();
        player.experienceLevel = 0;
        player.experienceProgress = 0f;
        player.totalExperience = 0;
        data.setDirty();
        level.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
                SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // A return from the End skips the restore; the saved inventory stays until a later
        // respawn.
        if (event.isEndConquered() || !(event.getEntity() instanceof ServerPlayer player)) return;
        AfterlifeData data = AfterlifeData.get(player.server);
        PlayerStats s = data.statsOrNull(player.getUUID());
        if (s == null || (s.anchored.isEmpty() && s.anchoredXp == 0)) return;
        Inventory inv = player.getInventory();
        // A scratch inventory loads the saved list so each stack keeps its slot index.
        Inventory saved = new Inventory(player);
        saved.load(s.anchored);
        for (int i = 0; i < saved.getContainerSize(); i++) {
            ItemStack stack = saved.getItem(i);
            if (stack.isEmpty()) continue;
            // A stack goes back to its old slot if that slot is empty, otherwise into any free
            // space, otherwise onto the ground.
            if (inv.getItem(i).isEmpty()) inv.setItem(i, stack);
            else if (!inv.add(stack)) player.drop(stack, false);
        }
        // giveExperiencePoints works out level and progress again from the stored point total.
        player.giveExperiencePoints(s.anchoredXp);
        // Cleared after restoring, so a later respawn cannot hand out the same items twice.
        s.anchored = new ListTag();
        s.anchoredXp = 0;
        data.setDirty();
        player.sendSystemMessage(Component.translatable("afterlifeciv.msg.anchor_saved")
                .withStyle(ChatFormatting.AQUA));
    }
}
