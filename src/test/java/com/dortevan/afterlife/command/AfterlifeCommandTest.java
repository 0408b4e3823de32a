/*
 * Runs the /afterlife subcommands stats, enter, leave and aggression as typed by players, on a
 * fresh server for each test. Each test checks the return code, the exact lines sent back, and the
 * ledger and position changes the command causes. Steve joins through GameRun.join at permission
 * 4, while Bob logs in at permission 0 directly through the launcher, which is how the permission
 * checks are exercised. said() clears the sent lines after each read, so each assertion sees only
 * the output of the latest command.
 */
package com.dortevan.afterlife.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortevan.afterlife.AfterlifeMod;
import com.dortevan.afterlife.GameRun;
import com.dortevan.afterlife.data.PlayerStats;
import com.dortevan.afterlife.soul.Category;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /afterlife commands, typed by a player. */
class AfterlifeCommandTest {
    @TempDir
    Path world;
    GameRun game;
    ServerPlayer steve;

    @BeforeEach
    void boot() throws Exception {
        game = GameRun.boot(world);
        steve = game.join("Steve");
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void statsShowsTheCallersLedger() {
        // A return of 1 means success; an empty ledger prints its heading and a single fallback
        // line.
        assertEquals(1, game.run(steve, "afterlife stats"));
        assertEquals(List.of("Ledger of Steve", "No deeds are recorded."), GameRun.said(steve));

        PlayerStats s = game.data().stats(steve);
        s.aggression = 600;
        s.kills.put(Category.MONSTER, 12);
        String[] types = {"zombie", "skeleton", "pig", "cow", "wolf", "allay"};
        // Counts run from 10 down to 5: zombie 10, skeleton 9, pig 8, cow 7, wolf 6, allay 5.
        for (int i = 0; i < types.length; i++) s.killsByType.put("minecraft:" + types[i], 10 - i);
        game.run(steve, "afterlife stats");
        List<String> lines = GameRun.said(steve);
        // Across these tests the tiers read as follows: 30 is Stained (next 75), 80 is Bloodied
        // (next 200), and 600 is Hunted (next 1200).
        assertEquals("Aggression: 600.0 (Hunted), next tier at 1200", lines.get(1));
        assertEquals("  • Monsters: 12", lines.get(2));
        assertEquals("    1. Zombie ×10", lines.get(4));
        // Wolf, at 6, is fifth; allay, at 5, is ranked sixth and falls outside the five that are
        // shown.
        assertEquals("    5. Wolf ×6", lines.get(8));
        assertTrue(lines.get(9).startsWith("The afterlife: 0 citizens"), lines.get(9));
        assertEquals(11, lines.size(), "five types at most");

        s.aggression = 5000;
        game.run(steve, "afterlife stats");
        // At 5000 the tier is Damned, which has no next threshold, so a dash is shown.
        assertEquals("Aggression: 5000.0 (Damned), next tier at —", GameRun.said(steve).get(1));

        // Run from the server's own command source rather than a player, stats without a target
        // returns 0.
        assertEquals(0, game.server.getCommands().performPrefixedCommand(game.server.createCommandSourceStack(), "afterlife stats"));
    }

    @Test
    void statsOfAnotherPlayerNeedsPermissionTwo() {
        // Bob is at permission 0, below the 2 needed to name another player.
        ServerPlayer bob = game.launcher.login("Bob", 0);
        game.data().stats(bob).aggression = 30;
        assertEquals(1, game.run(steve, "afterlife stats Bob"));
        List<String> lines = GameRun.said(steve);
        assertEquals("Ledger of Bob", lines.get(0));
        assertEquals("Aggression: 30.0 (Stained), next tier at 75", lines.get(1));

        assertEquals(0, game.run(bob, "afterlife stats Steve"));
        // For Bob the targeted form does not parse at all, so he gets the parser's unknown-command
        // line rather than a permission error.
        assertEquals(List.of("Unknown or incomplete command"), GameRun.said(bob));
        assertEquals(0, game.run(steve, "afterlife stats Nobody"));
        assertEquals(List.of("No player was found"), GameRun.said(steve));
    }

    @Test
    void enterBuildsThePlazaAndLeaveReturns() {
        // This position and yaw are recorded on entry and restored exactly on leave.
        steve.moveTo(10.5, -60, -3.5, 45f, 0f);
        assertEquals(1, game.run(steve, "afterlife enter"));
        assertSame(game.afterlife(), steve.level());
        // Arrival is at (0.5, 64, 2.5) facing yaw 180, next to the obsidian at the plaza origin.
        assertEquals(0.5, steve.getX());
        assertEquals(64.0, steve.getY());
        assertEquals(2.5, steve.getZ());
        assertEquals(180f, steve.getYRot());
        assertSame(Blocks.OBSIDIAN, game.afterlife().getBlockState(new BlockPos(0, 64, 0)).getBlock());
        assertEquals(8, game.data().housesBuilt, "houses are built while no one watches");
        PlayerStats s = game.data().stats(steve);
        assertEquals("minecraft:overworld", s.entryDim);
        assertEquals(1, s.visits);
        List<String> lines = GameRun.said(steve);
        assertTrue(lines.containsAll(List.of("[title] The Afterlife", "[subtitle] 0 souls dwell here. 0 fell by your hand.",
                "The dead know you as: Unburdened", "Use /afterlife leave to return to the living.")), lines.toString());

        // A second entry from inside the afterlife is refused and adds no visit.
        assertEquals(0, game.run(steve, "afterlife enter"), "refused inside the afterlife");
        assertEquals(1, s.visits);

        assertEquals(1, game.run(steve, "afterlife leave"));
        assertSame(game.overworld(), steve.level());
        assertEquals(10.5, steve.getX());
        assertEquals(-3.5, steve.getZ());
        assertEquals(45f, steve.getYRot());
        assertEquals(List.of("[title] You return to the living"), GameRun.said(steve));
        assertEquals(0, game.run(steve, "afterlife leave"), "refused outside the afterlife");

        // ground raised where the ninth house goes, built on the next visit with no one there to watch
        game.afterlife().setBlock(new BlockPos(-26, 64, -26), Blocks.SOUL_SOIL.defaultBlockState(), 3);
        // Two recorded citizen deaths lead to one more house on the next entry.
        game.data().citizenDeaths = 2;
        game.run(steve, "afterlife enter");
        // The floor is placed at y 64 over whatever block is there, here replacing the soul soil.
        assertSame(Blocks.POLISHED_DEEPSLATE, game.afterlife().getBlockState(new BlockPos(-26, 64, -26)).getBlock(),
                "the house's floor lies on the ground as it is");
    }

    @Test
    void laterVisitsSkipTheGuideAndHighTiersArriveInDarkness() {
        PlayerStats s = game.data().stats(steve);
        // With three earlier visits this entry is the fourth, and 500 aggression reaches the tier
        // that brings darkness and the warning line.
        s.visits = 3;
        s.aggression = 500;
        s.kills.put(Category.PET, 2);
        game.run(steve, "afterlife enter");
        List<String> lines = GameRun.said(steve);
        assertFalse(lines.contains("Use /afterlife leave to return to the living."), "no guide on the fourth visit");
        // The two PET kills are reported as pets in the tally.
        assertTrue(lines.contains("On your hands: 0 citizens, 2 pets, 0 players."), lines.toString());
        assertTrue(lines.contains("The dead have marked you. They will come for you."));
        assertTrue(steve.hasEffect(MobEffects.DARKNESS));
    }

    @Test
    void leaveWithoutASavedSpotGoesToTheOverworldSpawn() {
        // Steve is teleported directly rather than through enter, so no entry dimension is saved.
        steve.teleportTo(game.afterlife(), 5, 64, 5, 0, 0);
        assertNull(game.data().stats(steve).entryDim);
        assertEquals(1, game.run(steve, "afterlife leave"));
        assertSame(game.server.getLevel(Level.OVERWORLD), steve.level());
        // With nothing saved, leave falls back to the overworld spawn, at x 0.5 and y -60 in this
        // world.
        assertEquals(0.5, steve.getX());
        assertEquals(-60.0, steve.getY());
        assertFalse(AfterlifeMod.isAfterlife(steve.level()));
    }

    @Test
    void aggressionIsSetWithTheNewTier() {
        game.launcher.login("Bob", 0);
        assertEquals(1, game.run(steve, "afterlife aggression Bob 80"));
        assertEquals(List.of("Aggression of Bob set to 80.0 (Bloodied)."), GameRun.said(steve));
        ServerPlayer bob = game.server.getPlayerList().getPlayerByName("Bob");
        assertEquals(80.0, game.data().stats(bob).aggression);

        // The double argument rejects negative values before the command runs, so the stored 80 is
        // left as it was.
        assertEquals(0, game.run(steve, "afterlife aggression Bob -1"));
        assertEquals(List.of("Double must not be less than 0.0, found -1.0"), GameRun.said(steve));
        assertEquals(80.0, game.data().stats(bob).aggression);
        // At permission 0, Bob cannot set aggression even for himself.
        assertEquals(0, game.run(bob, "afterlife aggression Bob 0"), "refused below permission 2");
    }
}
