/*
 * Tests ghost parties in the overworld on the server tick. boot gives Steve 200 aggression and
 * puts ten zombies in the army pool. checkAt sets the time of day, reseeds the overworld random
 * and runs 40 ticks so that one haunting check takes place. ghosts counts soul zombies within 300
 * blocks of Steve. army places zombies marked as army souls, which lets the tests check that no
 * party spawns beside them and when such souls are removed.
 */
package com.dortevan.afterlife.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortevan.afterlife.GameRun;
import com.dortevan.afterlife.soul.Souls;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hauntings in the living world, on the server tick. */
class HauntingTest {
    @TempDir
    Path world;
    GameRun game;
    ServerPlayer steve;
    ServerLevel ow;

    @BeforeEach
    void boot() throws Exception {
        game = GameRun.boot(world);
        steve = game.join("Steve");
        ow = game.overworld();
        // This aggression is the tier the first test calls three. The zombie pool entry gives a
        // party a type to draw from.
        game.data().stats(steve).aggression = 200;
        game.data().armyPool.put("minecraft:zombie", 10);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    /** Ticks to the next haunting check, with a random that lets a party come. */
    private void checkAt(long dayTime) {
        ow.setDayTime(dayTime);
        // Reseeding on every call makes the chance roll repeat, so the same party outcome recurs
        // each run.
        ow.random.setSeed(5156);
        game.tick(40);
    }

    private List<Zombie> ghosts() {
        // Souls::isSoul leaves out ordinary zombies that spawn in the overworld.
        return ow.getEntitiesOfClass(Zombie.class, steve.getBoundingBox().inflate(300), Souls::isSoul);
    }

    private Zombie army(double dx) {
        Zombie z = game.spawn(EntityType.ZOMBIE, ow, steve.getX() + dx, steve.getY(), steve.getZ());
        Souls.mark(z, Souls.Kind.ARMY, 0, "minecraft:zombie");
        return z;
    }

    @Test
    void aTierThreePlayerIsHuntedAtNightByAGhostParty() {
        checkAt(18000);
        List<Zombie> party = ghosts();
        // Either three or four members passes, so the party size is only checked for its range.
        assertTrue(party.size() == 3 || party.size() == 4, party.toString());
        for (Zombie z : party) {
            assertEquals(Souls.Kind.ARMY, Souls.kind(z));
            assertSame(steve, z.getTarget());
            assertEquals("Restless Zombie", z.getCustomName().getString());
        }
        assertEquals(List.of("The dead have followed you from the afterlife."), GameRun.lines(steve));
    }

    @Test
    void noPartyByDayOrBesideAnotherAndArmySoulsFadeByDayOrFarFromPlayers() {
        checkAt(1000);
        assertEquals(0, ghosts().size(), "not by day");
        // One army soul stands 5 blocks from Steve and one stands 200 blocks away.
        Zombie near = army(5), far = army(200);
        checkAt(18000);
        // Only the two placed souls are counted after a night check, so no party came beside them.
        assertEquals(2, ghosts().size(), "not beside army souls");
        game.tick(120);
        assertFalse(near.isRemoved());
        // Within 120 ticks the far soul is removed while the near one stays.
        assertTrue(far.isRemoved());
        ow.setDayTime(1000);
        game.tick(200);
        // Turning to day removes the near soul within 200 ticks. No message is sent at any point
        // in this test.
        assertTrue(near.isRemoved());
        assertEquals(List.of(), GameRun.lines(steve));
    }
}
