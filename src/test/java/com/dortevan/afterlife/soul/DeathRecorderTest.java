/*
 * Kills entities through the game's own hurt path on a fresh server with Steve and Alex present,
 * then checks what the ledger records. This covers kill pools for monsters and beasts, the capped
 * record lists for citizens, pets and bosses, and each player's aggression and kill counts. It
 * also covers how entities are categorized, deaths that are not counted, one record per dragon,
 * and the echo left by a player killed by another. mob() spawns every entity at one overworld
 * spot, and kill() chooses the damage source from the killer.
 */
package com.dortevan.afterlife.soul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortevan.afterlife.GameRun;
import com.dortevan.afterlife.data.AfterlifeData;
import com.dortevan.afterlife.data.EchoRecord;
import com.dortevan.afterlife.data.PlayerStats;
import com.dortevan.afterlife.data.SoulRecord;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The death ledger and a player's death, through the game's death path. */
class DeathRecorderTest {
    @TempDir
    Path world;
    GameRun game;
    ServerPlayer steve, alex;
    AfterlifeData data;

    @BeforeEach
    void boot() throws Exception {
        game = GameRun.boot(world);
        steve = game.join("Steve");
        alex = game.join("Alex");
        data = game.data();
    }

    @AfterEach
    void stop() {
        game.close();
    }

    /**
     * Every mob spawns at (3, -60, 3) in the overworld.
     */
    private <T extends Entity> T mob(EntityType<T> type) {
        return game.spawn(type, game.overworld(), 3, -60, 3);
    }

    /**
     * The wolf is tamed and given an owner, which is what makes it categorize as that player's
     * pet.
     */
    private Wolf pet(Player owner) {
        Wolf wolf = mob(EntityType.WOLF);
        wolf.setTame(true, false);
        wolf.setOwnerUUID(owner.getUUID());
        return wolf;
    }

    private static void kill(LivingEntity victim, LivingEntity by) {
        var sources = victim.level().damageSources();
        // 10000 damage kills each of these entities in one hit. A null killer gives a generic
        // source, a player gives playerAttack, and any other entity gives mobAttack.
        victim.hurt(by == null ? sources.generic() : by instanceof Player p ? sources.playerAttack(p) : sources.mobAttack(by), 1e4f);
    }

    @Test
    void aPlayersKillsFillThePoolsAndRecords() {
        kill(mob(EntityType.ZOMBIE), steve);
        kill(mob(EntityType.PIG), steve);
        LivingEntity villager = mob(EntityType.VILLAGER);
        villager.setCustomName(Component.literal("Bob"));
        kill(villager, steve);
        kill(mob(EntityType.WITHER), steve);

        // The zombie goes to the army pool and the pig to the beast pool; the villager and the
        // wither appear in neither.
        assertEquals(Map.of("minecraft:zombie", 1), data.armyPool);
        assertEquals(Map.of("minecraft:pig", 1), data.beastPool);
        // The named villager becomes a citizen record, credited to Steve.
        SoulRecord bob = data.citizens.get(0);
        assertEquals("Bob", bob.name);
        assertEquals("Steve", bob.killerName);
        assertEquals("minecraft:wither", data.bosses.get(0).type);
        assertEquals(4, data.totalDeaths);
        assertEquals(1, data.citizenDeaths);
        PlayerStats s = data.stats(steve);
        // The aggression adds up as zombie 0.5 + pig 1 + villager 5 + wither 15 = 21.5.
        assertEquals(0.5 + 1 + 5 + 15, s.aggression);
        assertEquals(1, s.kills(Category.BOSS));
        assertEquals(1, s.killsByType.get("minecraft:villager"));
    }

    @Test
    void petsCreditTheirOwnerAndBetrayalCountsDouble() {
        kill(pet(steve), steve);
        SoulRecord rex = data.pets.get(0);
        assertTrue(rex.betrayed);
        assertEquals("Steve", rex.ownerName);
        // A pet kill is worth 8, as in Alex's total below; killing your own pet is a betrayal and
        // doubles that to 16.
        assertEquals(16.0, data.stats(steve).aggression);

        // Alex's wolf kills the cow, and the kill is credited to Alex as its owner.
        kill(mob(EntityType.COW), pet(alex));
        LivingEntity pig = mob(EntityType.PIG);
        pig.hurt(pig.level().damageSources().playerAttack(alex), 1);
        // The pig dies from a generic hit, but Alex's earlier 1-point attack gives him the kill
        // credit.
        kill(pig, null);
        kill(pet(steve), alex);
        assertFalse(data.pets.get(1).betrayed);
        PlayerStats a = data.stats(alex);
        assertEquals(2, a.kills(Category.BEAST), "the wolf's kill and the kill credit");
        // Alex's total is cow 1 + pig 1 + Steve's pet 8 = 10.
        assertEquals(1 + 1 + 8.0, a.aggression);
    }

    @Test
    void categoriesFollowTheirOrder() {
        Wolf named = pet(steve);
        named.setCustomName(Component.literal("Rex"));
        LivingEntity zombie = mob(EntityType.ZOMBIE), pig = mob(EntityType.PIG);
        zombie.setCustomName(Component.literal("Zed"));
        pig.setCustomName(Component.literal("Wilbur"));
        Wolf stray = mob(EntityType.WOLF);
        // This wolf has an owner id but is not tamed.
        stray.setOwnerUUID(steve.getUUID());
        assertEquals(Category.PET, Souls.categorize(named));
        assertEquals(Category.MONSTER, Souls.categorize(zombie));
        assertEquals(Category.CITIZEN, Souls.categorize(pig));
        assertEquals(Category.BEAST, Souls.categorize(stray), "an untamed wolf has no owner");
        // An iron golem counts as a citizen.
        assertEquals(Category.CITIZEN, Souls.categorize(mob(EntityType.IRON_GOLEM)));
        assertEquals(Category.BOSS, Souls.categorize(mob(EntityType.WITHER)));
        // An armor stand has no category, so its death leaves no record.
        assertNull(Souls.categorize(mob(EntityType.ARMOR_STAND)));
    }

    @Test
    void uncountedDeathsAndOneRecordPerDragon() {
        // A death inside the afterlife is not counted, and neither is the armor stand's.
        kill(game.spawn(EntityType.PIG, game.afterlife(), 0, 64, 0), steve);
        kill(mob(EntityType.ARMOR_STAND), steve);
        Consumer<LivingDeathEvent> veto = e -> e.setCanceled(true);
        // The veto runs at highest priority and cancels the death, so the pig survives and nothing
        // is recorded; unregistering it afterwards lets the later kills count.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, LivingDeathEvent.class, veto);
        LivingEntity spared = mob(EntityType.PIG);
        kill(spared, steve);
        NeoForge.EVENT_BUS.unregister(veto);
        assertFalse(spared.isRemoved());
        assertEquals(0, data.totalDeaths);
        // None of the three deaths left a trace in the totals or in Steve's aggression.
        assertEquals(0.0, data.stats(steve).aggression);

        // Alex is moved far away, so Steve is the nearest player to the dragon that dies without a
        // hit.
        alex.moveTo(500, -60, 500);
        kill(mob(EntityType.ENDER_DRAGON), alex);
        // A discarded dragon leaves no record, while the one removed as KILLED yields the second
        // record.
        mob(EntityType.ENDER_DRAGON).discard();
        mob(EntityType.ENDER_DRAGON).remove(Entity.RemovalReason.KILLED);
        assertEquals(2, data.bosses.size(), "death and removal of one dragon make one record");
        assertEquals("Alex", data.bosses.get(0).killerName);
        assertEquals("Steve", data.bosses.get(1).killerName, "a dragon gone without a hit: the nearest player");
    }

    @Test
    void recordListsKeepTheNewestUpToTheirCaps() {
        List<List<SoulRecord>> lists = List.of(data.citizens, data.pets, data.bosses);
        // The caps are 400, 200 and 100, and each list starts full.
        int[] caps = {400, 200, 100};
        for (int i = 0; i < 3; i++) {
            for (int n = 0; n < caps[i]; n++) lists.get(i).add(new SoulRecord());
        }
        kill(mob(EntityType.VILLAGER), steve);
        kill(pet(alex), steve);
        kill(mob(EntityType.WITHER), steve);
        for (int i = 0; i < 3; i++) {
            assertEquals(caps[i], lists.get(i).size());
            // Each size stays at its cap while the newest record, killed by Steve, sits last, so
            // the oldest record was dropped.
            assertEquals(steve.getUUID(), lists.get(i).get(caps[i] - 1).killer);
        }
    }

    @Test
    void aPlayerKilledByAnotherLeavesAnEcho() {
        steve.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        steve.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BONE, 5));
        steve.giveExperiencePoints(30);
        kill(steve, alex);
        EchoRecord echo = data.echoes.get(steve.getUUID());
        // 30 experience is level 3 (27 points), with the raw 30 kept as xp.
        assertEquals(3, echo.level);
        assertEquals(30, echo.xp);
        // Equipment lists the mainhand first, then the head; the stack of 5 bones is saved with a
        // count of 1.
        assertEquals("mainhand", echo.equipment.getCompound(0).getString("slot"));
        assertEquals(1, echo.equipment.getCompound(0).getCompound("item").getInt("count"));
        assertEquals("minecraft:iron_helmet", echo.equipment.getCompound(1).getCompound("item").getString("id"));
        assertEquals(Set.of(alex.getUUID()), echo.killers);
        assertEquals("Alex", echo.lastKiller);
        PlayerStats a = data.stats(alex);
        assertEquals(1, a.kills(Category.PLAYER));
        // A player kill adds 10 aggression, and the victim joins Alex's pvp victims.
        assertEquals(10.0, a.aggression);
        assertEquals(Set.of(steve.getUUID()), a.pvpVictims);

        // Steve respawns and then dies with no killer, which updates the same echo record rather
        // than replacing it.
        game.server.getPlayerList().respawn(steve, false);
        kill(steve, null);
        assertSame(echo, data.echoes.get(steve.getUUID()));
        assertEquals(2, echo.deaths);
        assertEquals(2, data.stats(steve).deaths);
        assertNull(echo.lastKiller, "a death without a killer");
        assertEquals(Set.of(alex.getUUID()), echo.killers);
        // The respawned Steve carried nothing, so the echo's equipment is now empty, while its
        // killers from the first death remain.
        assertTrue(echo.equipment.isEmpty());
    }
}
