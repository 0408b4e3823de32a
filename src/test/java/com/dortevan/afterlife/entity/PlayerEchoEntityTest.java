/*
 * Runs a single long scenario. Steve, carrying 1400 experience and a diamond helmet, is killed by
 * Bob, respawns and enters the afterlife; 400 ticks later exactly one echo of him stands near the
 * plaza. The test checks the echo's stats and gear, then checks that it targets enemies rather
 * than bystanders. Finally it saves the echo to NBT, recreates it, and checks that the record id,
 * influence, profile, enemies, maximum health and name all survive.
 */
package com.dortevan.afterlife.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortevan.afterlife.GameRun;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The echo of a dead player, made by the Director from its record. */
class PlayerEchoEntityTest {
    @TempDir
    Path world;

    @Test
    void anEchoCarriesItsRecordHuntsOnlyEnemiesAndIsSavedAndLoaded() throws Exception {
        try (GameRun game = GameRun.boot(world)) {
            ServerPlayer steve = game.join("Steve"), bob = game.join("Bob"), alice = game.join("Alice");
            ServerLevel al = game.afterlife();
            // Seeding the afterlife's random makes the echo's spawn repeat the same way on every
            // run.
            al.random.setSeed(1);
            steve.giveExperiencePoints(1400);
            steve.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
            // 1000 damage from Bob's player attack kills Steve at once, with Bob as the killer.
            steve.hurt(steve.level().damageSources().playerAttack(bob), 1000f);
            game.server.getPlayerList().respawn(steve, false);
            game.run(steve, "afterlife enter");
            game.tick(400);
            // The search box is 128 blocks across and runs from y 0 to 256 around the plaza.
            List<PlayerEchoEntity> found = al.getEntitiesOfClass(PlayerEchoEntity.class, new AABB(-64, 0, -64, 64, 256, 64), e -> true);
            assertEquals(1, found.size());
            PlayerEchoEntity echo = found.get(0);

            assertEquals(30, echo.getInfluence());
            assertEquals("Echo of Steve", echo.getCustomName().getString());
            // 1400 experience puts Steve at level 30, which needs 1395 points, so the health is 20
            // + 1.5 × 30 = 65.
            assertEquals(65f, echo.getHealth(), "20 + 1.5 per level, healed");
            assertEquals(6.75, echo.getAttributeValue(Attributes.ATTACK_DAMAGE));
            assertEquals(7.0, echo.getAttributeValue(Attributes.ARMOR));
            assertSame(Items.DIAMOND_HELMET, echo.getItemBySlot(EquipmentSlot.HEAD).getItem());
            // A drop chance of zero means the echo never drops the copied helmet.
            assertEquals(0f, echo.getEquipmentDropChance(EquipmentSlot.HEAD));
            assertEquals(steve.getUUID(), echo.getProfileId());

            // Alice is 1 block away and Steve 20; with the target cleared, the echo must choose
            // again and passes over the nearer Alice.
            alice.teleportTo(al, echo.getX() + 1, echo.getY(), echo.getZ(), 0, 0);
            steve.teleportTo(al, echo.getX() + 20, echo.getY(), echo.getZ(), 0, 0);
            echo.setTarget(null);
            game.tick(200);
            assertSame(steve, echo.getTarget(), "Steve is an enemy");
            assertEquals(20f, alice.getHealth(), "Alice is none");

            CompoundTag tag = new CompoundTag();
            echo.save(tag);
            // EntityType.create rebuilds the entity from the type id and data in the tag, as
            // loading from a chunk would.
            PlayerEchoEntity loaded = (PlayerEchoEntity) EntityType.create(tag, al).get();
            assertEquals(echo.getRecordId(), loaded.getRecordId());
            assertEquals(30, loaded.getInfluence());
            assertEquals(steve.getUUID(), loaded.getProfileId());
            // After reload, both the echoed player and his killer count as enemies.
            assertTrue(loaded.isEnemy(steve) && loaded.isEnemy(bob));
            assertFalse(loaded.isEnemy(alice));
            assertEquals(65f, loaded.getMaxHealth());
            assertEquals("Echo of Steve", loaded.getCustomName().getString());
        }
    }
}
