/*
 * Tests what a player's death does to inventory and experience when a soul anchor is carried, and
 * which dropped items become lost belongings. die deals 10000 generic damage to Steve. drops lists
 * item entities near the origin. burn destroys an item entity with fire damage, which is the way a
 * death drop gets recorded in lostItems. Each test inspects AfterlifeData directly.
 */
package com.dortevan.afterlife.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortevan.afterlife.GameRun;
import com.dortevan.afterlife.data.AfterlifeData;
import com.dortevan.afterlife.data.EchoRecord;
import com.dortevan.afterlife.item.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The soul anchor and lost belongings. */
class RemembranceTest {
    @TempDir
    Path world;
    GameRun game;
    ServerPlayer steve;
    Inventory inv;
    AfterlifeData data;

    @BeforeEach
    void boot() throws Exception {
        game = GameRun.boot(world);
        steve = game.join("Steve");
        inv = steve.getInventory();
        data = game.data();
    }

    @AfterEach
    void stop() {
        game.close();
    }

    private void die() {
        // 1e4 damage kills a player outright, so each call is one death.
        steve.hurt(steve.level().damageSources().generic(), 1e4f);
    }

    private List<ItemEntity> drops() {
        // Only item entities within 9 blocks of the origin in x and z, and 99 blocks vertically,
        // are listed.
        return game.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(-9, -99, -9, 9, 99, 9), e -> true);
    }

    private void burn(ItemEntity item) {
        item.hurt(item.level().damageSources().inFire(), 10);
    }

    @Test
    void anAnchorKeepsInventoryAndExperienceUnlessKeepInventory() {
        inv.setItem(0, new ItemStack(Items.BONE, 10));
        // Two anchors are placed in slot 7, so a spent anchor shows as a count of one.
        inv.setItem(7, new ItemStack(ModItems.SOUL_ANCHOR.get(), 2));
        steve.giveExperiencePoints(50);
        die();
        // With an anchor held, nothing drops at all.
        assertTrue(drops().isEmpty());
        game.server.getPlayerList().respawn(steve, false);
        assertEquals(10, inv.getItem(0).getCount());
        assertEquals(1, inv.getItem(7).getCount(), "one anchor spent");
        assertEquals(50, steve.totalExperience);
        assertTrue(GameRun.lines(steve).contains("Your soul anchor held. Your belongings and experience are yours again."));

        game.server.getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(true, game.server);
        die();
        assertEquals(1, inv.getItem(7).getCount(), "not spent");
        // With keepInventory on, the anchor is not used and no anchored entry is stored for Steve.
        assertTrue(data.stats(steve).anchored.isEmpty());
        game.server.getPlayerList().respawn(steve, false);
        assertEquals(10, inv.getItem(0).getCount());
        assertEquals(50, steve.totalExperience);

        // A lone anchor leaves no stack to save, yet the experience still comes back.
        game.server.getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(false, game.server);
        inv.clearContent();
        inv.setItem(7, new ItemStack(ModItems.SOUL_ANCHOR.get()));
        die();
        game.server.getPlayerList().respawn(steve, false);
        assertEquals(50, steve.totalExperience);
        assertTrue(GameRun.lines(steve).contains("Your soul anchor held. Your belongings and experience are yours again."));
    }

    @Test
    void aBurntDeathDropIsRememberedAPickedUpOrUnloadedOneIsNot() {
        inv.setItem(0, new ItemStack(Items.BONE, 5));
        inv.setItem(1, new ItemStack(Items.BEEF, 3));
        inv.setItem(2, new ItemStack(Items.PORKCHOP));
        die();
        List<ItemEntity> drops = drops();
        EchoRecord echo = data.echoes.get(steve.getUUID());
        // The echo is put to rest first, so the assertion below can show that burning wakes it.
        echo.resting = true;
        burn(drops.get(0));
        // The test relies on the first drop found being the bones; their id becomes the first
        // entry of Steve's lost list.
        assertEquals("minecraft:bone", data.lostItems.get(steve.getUUID()).getCompound(0).getString("id"));
        assertFalse(echo.resting, "lost belongings wake the echo");

        // A drop removed by chunk unloading is not destroyed, so it is not recorded.
        drops.get(1).remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        ServerPlayer alex = game.join("Alex");
        // Alex joins near the drops, and 20 ticks lets him pick up the porkchop, which also leaves
        // no record.
        game.tick(20);
        assertTrue(drops.get(2).isRemoved());
        assertEquals(Items.PORKCHOP, alex.getInventory().getItem(0).getItem());
        // Only the burnt bones count, so the lost count is 1.
        assertEquals(1, Remembrance.lostCount(data, steve.getUUID()));
    }

    @Test
    void onlyAPlayersDropsAreRememberedAndThePileKeeps256() {
        ListTag pile = new ListTag();
        // Fills Steve's pile to 256 entries numbered 0 to 255, so their order can be checked
        // afterwards.
        for (int i = 0; i < 256; i++) {
            CompoundTag t = new CompoundTag();
            t.putInt("n", i);
            pile.add(t);
        }
        data.lostItems.put(steve.getUUID(), pile);
        // A zombie dies before Steve; its drops, if any, are burnt too and must not enter the
        // pile.
        game.spawn(EntityType.ZOMBIE, game.overworld(), 0, -60, 0).hurt(steve.level().damageSources().generic(), 1e4f);
        inv.setItem(0, new ItemStack(Items.BONE));
        die();
        drops().forEach(this::burn);
        // The pile stays at 256 entries. The oldest entry, n 0, is dropped, n 1 moves to the front
        // and the bones go to the end.
        assertEquals(256, pile.size());
        assertEquals(1, pile.getCompound(0).getInt("n"));
        assertEquals("minecraft:bone", pile.getCompound(255).getString("id"));
    }
}
