/*
 * Each test boots a fresh server world in its own temporary directory, joins players and drives
 * the game through GameRun. A test kills entities in the overworld, enters the afterlife level and
 * advances ticks, then checks the soul mobs found there and the records in the shared
 * AfterlifeData. The ledger helper creates the overworld deaths that the other tests depend on.
 * populated builds on the ledger by raising Steve's aggression, moving him into the afterlife and
 * waiting 400 ticks so souls and a first army wave are present. Souls are found by kind inside a
 * fixed box or by their custom name, so the tests depend on the names the souls are given.
 */
package com.dortevan.afterlife.world;

import static com.dortevan.afterlife.soul.Souls.Kind.ARMY;
import static com.dortevan.afterlife.soul.Souls.Kind.BEAST;
import static com.dortevan.afterlife.soul.Souls.Kind.CITIZEN;
import static com.dortevan.afterlife.soul.Souls.Kind.ECHO;
import static com.dortevan.afterlife.soul.Souls.Kind.LORD;
import static net.minecraft.world.entity.EntityType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortevan.afterlife.GameRun;
import com.dortevan.afterlife.data.AfterlifeData;
import com.dortevan.afterlife.data.PlayerStats;
import com.dortevan.afterlife.data.SoulRecord;
import com.dortevan.afterlife.soul.Category;
import com.dortevan.afterlife.soul.Souls;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Director, the deaths of souls, one body per soul and soul drops. */
class DirectorTest {
    /**
     * A box 1000 blocks wide in x and z around the origin and 0 to 256 high; souls and named only
     * see mobs inside it.
     */
    static final AABB ALL = new AABB(-500, 0, -500, 500, 256, 500);
    /**
     * JUnit supplies a new empty directory for each test, so no world state carries over between
     * tests.
     */
    @TempDir
    Path world;
    GameRun game;
    ServerPlayer steve, bob;
    ServerLevel al;

    @BeforeEach
    void boot() throws Exception {
        game = GameRun.boot(world);
        steve = game.join("Steve");
        bob = game.join("Bob");
        al = game.afterlife();
        // Seeding the afterlife level's random after boot makes its random rolls repeat from run
        // to run.
        al.random.setSeed(7);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    private static void kill(LivingEntity e, @Nullable ServerPlayer by) {
        // A null killer means generic damage with no player credited. 1000 damage is far above the
        // health of the mobs killed here, including the 300-health withers.
        e.hurt(by == null ? e.level().damageSources().generic() : e.level().damageSources().playerAttack(by), 1000f);
    }

    private List<Mob> souls(Souls.Kind kind) {
        // Matches on the soul kind, not the entity class, so any mob type of that kind is counted.
        return al.getEntitiesOfClass(Mob.class, ALL, e -> Souls.kind(e) == kind);
    }

    private Mob named(String name) {
        // get(0) throws when nothing carries the name, so calling named alone also checks that
        // such a soul exists.
        return al.getEntitiesOfClass(Mob.class, ALL, e -> e.hasCustomName() && e.getCustomName().getString().equals(name)).get(0);
    }

    /** Kills the soul as Steve and gives what fell, as "count item". */
    private List<String> drops(LivingEntity e) {
        // Records every entity that exists before the kill, so items already lying in the level
        // are not counted as drops.
        List<Entity> before = new ArrayList<>();
        al.getAllEntities().forEach(before::add);
        kill(e, steve);
        List<String> items = new ArrayList<>();
        for (Entity i : al.getAllEntities()) {
            if (i instanceof ItemEntity it && !before.contains(it)) {
                // Each entry has the form "2 obol": the stack count, then the item's registry path
                // without its namespace.
                items.add(it.getItem().getCount() + " " + BuiltInRegistries.ITEM.getKey(it.getItem().getItem()).getPath());
            }
        }
        // Sorting removes any dependence on entity iteration order, so results can be compared
        // with List.of.
        Collections.sort(items);
        return items;
    }

    /** The ledger, made by deaths in the overworld: citizens, beasts, pets, three withers, echoes (Bob's at level 15) and an army. */
    private void ledger() {
        ServerLevel ow = game.overworld();
        // The test below expects three citizen souls from two villagers and a golem. The two pigs
        // and four zombies start the pools at 2 and 4, as the pool checks after one kill of each
        // show.
        for (EntityType<?> t : List.of(VILLAGER, VILLAGER, IRON_GOLEM, PIG, PIG, WITHER, WITHER, WITHER, ZOMBIE, ZOMBIE, ZOMBIE, ZOMBIE)) {
            kill((LivingEntity) game.spawn(t, ow, 3, -60, 3), steve);
        }
        for (ServerPlayer owner : List.of(steve, bob)) {
            Wolf w = game.spawn(WOLF, ow, 3, -60, 3);
            w.setTame(true, false);
            w.setOwnerUUID(owner.getUUID());
            // Steve kills his own wolf, which returns as the hostile "Wolf (Betrayed)". Bob's wolf
            // dies of generic damage and returns as "Wolf, seeking Bob".
            kill(w, owner == steve ? steve : null);
        }
        steve.giveExperiencePoints(50);
        bob.giveExperiencePoints(320);
        // Steve dies with no killer and Bob dies by Steve's hand. Only Steve is respawned, so he
        // is the one who can enter the afterlife.
        kill(steve, null);
        kill(bob, steve);
        game.server.getPlayerList().respawn(steve, false);
    }

    /** Steve, at tier 5, stands between the city and the citadel while the souls gather. */
    private void populated() {
        ledger();
        // 1200 aggression is the tier-5 value; the army-wave test shows that tier 5 waits 400
        // ticks for its first wave.
        game.data().stats(steve).aggression = 1200;
        game.run(steve, "afterlife enter");
        steve.teleportTo(al, 0.5, 64, -80, 0, 0);
        // 400 ticks is the tier-5 wave delay, so an army soul is already there when a test begins.
        game.tick(400);
    }

    @Test
    void theDirectorBringsTheDeadToAPlayerInTheAfterlife() {
        ledger();
        game.run(steve, "afterlife enter");
        game.tick(100);
        assertEquals(3, souls(CITIZEN).size());
        Villager v = (Villager) named("Villager † Steve");
        // A major negative gossip of 100 against Steve is how the villager soul remembers its
        // killer.
        assertEquals(100, v.getGossips().getReputation(steve.getUUID(), t -> t == GossipType.MAJOR_NEGATIVE));
        assertSame(steve, named("Iron Golem † Steve").getTarget(), "a golem turns on its killer");
        assertFalse(souls(BEAST).isEmpty());
        // Pigs were the only beasts killed, so every beast soul must be a pig.
        assertTrue(souls(BEAST).stream().allMatch(b -> b.getType() == PIG));
        Wolf betrayed = (Wolf) named("Wolf (Betrayed)");
        assertFalse(betrayed.isTame());
        assertEquals(steve.getUUID(), betrayed.getPersistentAngerTarget());
        assertSame(steve, betrayed.getTarget());
        game.tick(1000);
        // At 1100 ticks after entering no wave has been announced yet. After the next 100 ticks it
        // has.
        assertFalse(GameRun.lines(steve).toString().contains("rise against"), "no wave before its time");
        game.tick(100);
        named("Wolf, seeking Bob");
        Mob captain = named("Zombie Captain");
        assertTrue(captain.hasEffect(MobEffects.GLOWING));
        assertEquals(66f, captain.getMaxHealth(), "20 × (1 + 0.3 for tier 2 + 2)");
        named("Retinue of Bob");
        // The echo's 25 experience is half of the 50 points Steve was given in ledger.
        assertTrue(GameRun.lines(steve).containsAll(List.of("Wolf remembers who killed it.",
                "Your own echo walks here, carrying 0 lost belongings and 25 experience.", "The echo of Bob walks nearby.",
                "[subtitle] 4 of the dead rise against you")));

        // Two more overworld deaths with no killer add records while Steve is in the afterlife.
        for (int i = 0; i < 2; i++) kill(game.spawn(VILLAGER, game.overworld(), 3, -60, 3), null);
        steve.teleportTo(al, 0.5, 64, -275, 0, 0);
        game.tick(600);
        // The expected 600 is twice the wither's 300 from the other test.
        assertEquals(600f, named("Lord of the Wither (3 souls)").getMaxHealth(), "doubled by two more records");
        assertTrue(GameRun.lines(steve).contains("[title] A Lord Awakens"));
        assertEquals(10, game.data().housesBuilt, "the city grows while no one watches");
        for (Souls.Kind k : List.of(BEAST, ARMY, ECHO)) {
            // Comparing squared distances avoids a square root; 160 blocks is the radius within
            // which these souls may remain.
            for (Mob m : souls(k)) assertTrue(m.distanceToSqr(steve) < 160 * 160, "far souls removed");
        }
        assertEquals(3, souls(CITIZEN).size(), "citizens stay");
    }

    @Test
    void slainSoulsLeaveTheLedger() {
        populated();
        AfterlifeData data = game.data();
        kill(souls(BEAST).get(0), steve);
        kill(souls(ARMY).get(0), steve);
        // Each soul slain in the afterlife takes one from its pool: pigs go from 2 to 1 and
        // zombies from 4 to 3.
        assertEquals(Map.of("minecraft:pig", 1), data.beastPool);
        assertEquals(Map.of("minecraft:zombie", 3), data.armyPool);
        PlayerStats s = data.stats(steve);
        kill(named("Villager † Steve"), steve);
        kill(named("Wolf, seeking Bob"), steve);
        // The two kills add 6.5 in total on top of the 1200 set in populated.
        assertEquals(1200 + 2.5 + 4, s.aggression);
        assertEquals(2, data.citizens.size());
        // Bob's pet record is gone, so the only pet left is Steve's own, the betrayed wolf.
        assertEquals(List.of(steve.getUUID()), data.pets.stream().map(r -> r.owner).toList());
        assertTrue(GameRun.lines(steve).contains("[action bar] You destroyed Villager. Its soul is gone for good."));

        List<String> loot = drops(souls(LORD).get(0));
        // The pattern accepts any essence count from 8 to 15, so the random roll is only checked
        // for its range.
        assertTrue(loot.contains("2 obol") && loot.stream().anyMatch(d -> d.matches("([89]|1[0-5]) soul_essence")), loot.toString());
        assertTrue(GameRun.lines(steve).contains("Wither has fallen to Steve. 2 of its kind remain."));
        // Three wither records become two after the lord falls.
        assertEquals(2, data.bosses.size());
        game.tick(2600);
        // After 2600 more ticks no lord has come back yet.
        assertTrue(souls(LORD).isEmpty(), "the kind returns only after a long wait");
    }

    @Test
    void aRecordHasOneLiveBodyAtMost() {
        populated();
        Mob golem = named("Iron Golem † Steve");
        CompoundTag tag = new CompoundTag();
        // Saving the golem and removing its UUID gives a copy that is otherwise a fresh entity of
        // the same record. addFreshEntity returning false shows that a second body is refused.
        golem.save(tag);
        tag.remove("UUID");
        assertFalse(al.addFreshEntity(EntityType.create(tag, al).get()), "a twin is refused");
        // discard removes the golem without a death, so the record survives and a new body appears
        // within 40 ticks.
        golem.discard();
        game.tick(40);
        Mob back = named("Iron Golem † Steve");
        assertNotSame(golem, back, "leaving freed the record, and the Director brought the soul back");
        kill(back, steve);
        // After a real kill the record is deleted, so the same copy is refused again, this time
        // because there is no record.
        assertFalse(al.addFreshEntity(EntityType.create(tag, al).get()), "the record is gone");
    }

    @Test
    void soulsDropNothingButALordsLoot() {
        populated();
        assertEquals(List.of(), drops(souls(BEAST).get(0)));
        assertEquals(List.of(), drops(named("Villager † Steve")));
        assertEquals(List.of(), drops(named("Wolf (Betrayed)")));
        List<Mob> army = souls(ARMY);
        // The test expects seed 2 to give the first army soul a one-essence drop and seed 1 to
        // give the second nothing. This ties the test to the random calls made on death.
        army.get(0).getRandom().setSeed(2);
        army.get(1).getRandom().setSeed(1);
        assertEquals(List.of("1 soul_essence"), drops(army.get(0)));
        assertEquals(List.of(), drops(army.get(1)));
        assertTrue(drops(souls(LORD).get(0)).contains("1 nether_star"));
    }

    /**
     * Adds n bare records with only a category and a type, with no name, killer or owner, straight
     * into the data.
     */
    private static void records(AfterlifeData data, Category category, String type, int n) {
        for (int i = 0; i < n; i++) {
            SoulRecord r = new SoulRecord();
            r.category = category;
            r.type = type;
            data.addRecord(r);
        }
    }

    @Test
    void citizensBeastsAndLordsHaveCapsAndLordsGrowWithTheirRecords() {
        AfterlifeData data = game.data();
        records(data, Category.CITIZEN, "minecraft:villager", 30);
        // 100 pigs in the pool means the number of beast souls is limited by the cap, not by the
        // pool.
        data.beastPool.put("minecraft:pig", 100);
        // The expected values are 1, 2, 5 and 1.5 times the vanilla maximum health of the wither,
        // ender dragon, warden and elder guardian (300, 200, 500, 80).
        Map<String, Float> health = Map.of("minecraft:wither", 300f, "minecraft:ender_dragon", 400f,
                "minecraft:warden", 2500f, "minecraft:elder_guardian", 120f);
        records(data, Category.BOSS, "minecraft:wither", 1);
        records(data, Category.BOSS, "minecraft:ender_dragon", 3);
        records(data, Category.BOSS, "minecraft:warden", 12);
        records(data, Category.BOSS, "minecraft:elder_guardian", 2);
        game.run(steve, "afterlife enter");
        steve.teleportTo(al, 0.5, 64, -80, 0, 0);
        game.tick(800);
        // Only 20 of the 30 citizen records have a body.
        assertEquals(20, souls(CITIZEN).size(), "4 + 2 for each of 8 houses");
        int beasts = souls(BEAST).size();
        assertTrue(beasts >= 4 && beasts <= 6, "4 at tier 0, a herd may pass it by two: " + beasts);
        List<Mob> lords = souls(LORD);
        // Four boss kinds have records, but only three lords are expected at the same time.
        assertEquals(3, lords.size());
        // The pool type is passed as the failure message, so a failing line names the lord.
        for (Mob lord : lords) assertEquals(health.get(Souls.poolType(lord)), lord.getMaxHealth(), Souls.poolType(lord));
    }

    @Test
    void armyWavesComeOnTimeWeightedByKills() {
        PlayerStats s = game.data().stats(steve);
        s.aggression = 1200;
        s.kills.put(Category.MONSTER, 2000);
        // Skeleton kills raise the weight of skeletons in the wave. Pig kills are included, but
        // pigs are not in the army pool, so none may appear.
        s.killsByType.putAll(Map.of("minecraft:skeleton", 100, "minecraft:pig", 100));
        game.data().armyPool.putAll(Map.of("minecraft:zombie", 50, "minecraft:skeleton", 50));
        game.run(steve, "afterlife enter");
        game.tick(399);
        assertTrue(souls(ARMY).isEmpty(), "tier 5 waits 400 ticks");
        // The first wave arrives on exactly the 400th tick after entering, not one tick earlier.
        game.tick(1);
        List<Mob> wave = souls(ARMY);
        assertEquals(36, wave.size());
        long skeletons = wave.stream().filter(m -> m.getType() == SKELETON).count();
        // 350 out of 400 weight gives an expected 31.5 skeletons in 36, so more than 27 is
        // required.
        assertTrue(skeletons > 27, "weights 350 to 50: " + skeletons);
        assertEquals(36, skeletons + wave.stream().filter(m -> m.getType() == ZOMBIE).count(), "no pigs");
        game.tick(919);
        assertEquals(36, souls(ARMY).size());
        game.tick(1);
        // The second wave appears at tick 1320 after entering, counting 400 + 919 + 1. It does not
        // appear at tick 1300, which is 900 ticks after the first wave.
        assertEquals(72, souls(ARMY).size(), "the next wave 900 ticks later, on the next maintenance tick");
    }
}
