/*
 * Tests what happens when Steve kills, uses or offers an obol to soul mobs in the afterlife. boot
 * enters the afterlife and calls GameRun.said to drain earlier messages, because later asserts
 * expect only the new lines. The helpers write echo and soul records straight into the data and
 * spawn matching entities beside Steve. Killing uses Steve's player attack, and obol puts the
 * shared three-obol stack in his hand. Tests then read aggression, records, the stack count and
 * the messages.
 */
package com.dortevan.afterlife.world;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortevan.afterlife.GameRun;
import com.dortevan.afterlife.data.AfterlifeData;
import com.dortevan.afterlife.data.EchoRecord;
import com.dortevan.afterlife.data.PlayerStats;
import com.dortevan.afterlife.data.SoulRecord;
import com.dortevan.afterlife.entity.ModEntities;
import com.dortevan.afterlife.entity.PlayerEchoEntity;
import com.dortevan.afterlife.item.ModItems;
import com.dortevan.afterlife.soul.Category;
import com.dortevan.afterlife.soul.Souls;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Echo deaths, blessings, obols and pet delivery. */
class SoulInteractionTest {
    @TempDir
    Path world;
    GameRun game;
    ServerPlayer steve;
    ServerLevel al;
    AfterlifeData data;
    PlayerStats s;
    /**
     * A single stack is reused by each obol call, so its count shows how many obols a test has
     * spent.
     */
    ItemStack obols;

    @BeforeEach
    void boot() throws Exception {
        game = GameRun.boot(world);
        steve = game.join("Steve");
        game.run(steve, "afterlife enter");
        al = game.afterlife();
        data = game.data();
        s = data.stats(steve);
        obols = new ItemStack(ModItems.OBOL.get(), 3);
        GameRun.said(steve);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    private EchoRecord echoRecord(UUID uuid, String name, int level) {
        EchoRecord r = new EchoRecord();
        // Ids come from data.nextId, so each echo record made here gets a different id.
        r.id = data.nextId++;
        r.uuid = uuid;
        r.name = name;
        r.level = level;
        data.echoes.put(uuid, r);
        return r;
    }

    private PlayerEchoEntity echo(EchoRecord r) {
        PlayerEchoEntity e = ModEntities.PLAYER_ECHO.get().create(al);
        e.setup(r, Set.of());
        return add(e);
    }

    private SoulRecord record(Category c, String type, String name, UUID killer, UUID owner) {
        SoulRecord r = new SoulRecord();
        r.category = c;
        r.type = type;
        r.name = name;
        r.killer = killer;
        r.owner = owner;
        data.addRecord(r);
        return r;
    }

    /** A soul as the Director's spawn leaves it. */
    private <T extends Mob> T soul(EntityType<T> type, Souls.Kind kind, int id) {
        T m = type.create(al);
        // mark ties the mob to the record with this id, and its pool type is built from the entity
        // type.
        Souls.mark(m, kind, id, Souls.typeId(type));
        return add(m);
    }

    private <T extends Entity> T add(T e) {
        // Placed one block from Steve so that interactOn can reach it.
        e.moveTo(steve.getX() + 1, steve.getY(), steve.getZ());
        al.addFreshEntity(e);
        return e;
    }

    private void kill(Entity e) {
        e.hurt(al.damageSources().playerAttack(steve), 1000f);
    }

    private InteractionResult obol(Entity target) {
        steve.setItemInHand(MAIN_HAND, obols);
        return steve.interactOn(target, MAIN_HAND);
    }

    @Test
    void slayingOnesOwnEchoGivesBackHalfItsExperienceAndTheLostAndAnothersAngersTheDead() {
        EchoRecord own = echoRecord(steve.getUUID(), "Steve", 12);
        // 101 experience is set so that halving it gives 50, with the half point dropped.
        own.xp = 101;
        ListTag lost = new ListTag();
        lost.add(new ItemStack(Items.BONE, 5).save(al.registryAccess()));
        data.lostItems.put(steve.getUUID(), lost);
        kill(echo(own));
        // Adds up the value of every experience orb and the count of every bone item in the level
        // after the kill.
        int xp = 0, bones = 0;
        for (Entity e : al.getAllEntities()) {
            if (e instanceof ExperienceOrb orb) xp += orb.getValue();
            if (e instanceof ItemEntity item && item.getItem().is(Items.BONE)) bones += item.getItem().getCount();
        }
        assertEquals(50, xp);
        assertEquals(5, bones);
        assertTrue(own.resting);
        // The message reports 1 belongings because it counts the single stored stack, not the 5
        // bones in it.
        assertEquals(0, own.xp);
        assertEquals(List.of("You have bested your echo. 50 experience and 1 belongings return to you."), GameRun.said(steve));

        EchoRecord alex = echoRecord(UUID.randomUUID(), "Alex", 5);
        kill(echo(alex));
        // Starting from zero, killing another player's echo adds 3 aggression.
        assertEquals(3.0, s.aggression);
        assertEquals(List.of("[action bar] You struck down the echo of Alex. The dead will remember."), GameRun.said(steve));
        // With Steve among Alex's killers, a second kill adds nothing.
        alex.killers.add(steve.getUUID());
        kill(echo(alex));
        assertEquals(3.0, s.aggression, "none from one of its killers");
    }

    @Test
    void anEchoBlessesWithASayingAndItsLastKillerOnceInFiveMinutes() {
        EchoRecord alex = echoRecord(UUID.randomUUID(), "Alex", 25);
        alex.lastKiller = "Bob";
        PlayerEchoEntity echo = echo(alex);
        assertEquals(InteractionResult.CONSUME, steve.interactOn(echo, MAIN_HAND));
        // A level-25 echo gives 2200 ticks of regeneration but no health boost; the level-40 echo
        // below adds it.
        assertEquals(2200, steve.getEffect(MobEffects.REGENERATION).getDuration());
        assertTrue(steve.hasEffect(MobEffects.LUCK) && steve.hasEffect(MobEffects.DAMAGE_BOOST)
                && steve.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        assertFalse(steve.hasEffect(MobEffects.HEALTH_BOOST));
        List<String> lines = GameRun.said(steve);
        // The pattern only requires a capital first letter and no underscore in the quoted saying,
        // so any saying of that form passes.
        assertTrue(lines.get(0).matches("Alex whispers: \"[A-Z][^_]+\""), lines.get(0));
        assertEquals("It was slain by Bob.", lines.get(1));

        // A second use straight away falls inside the wait and only gets the silent reply.
        steve.interactOn(echo, MAIN_HAND);
        assertEquals(List.of("[action bar] The echo is silent."), GameRun.said(steve));
    }

    @Test
    void blessingsGrowWithInfluenceAndAreDeniedToTheEchosFoes() {
        PlayerEchoEntity strong = echo(echoRecord(UUID.randomUUID(), "Bea", 40));
        // 5999 ticks ago is still inside the 6000-tick wait, which is five minutes at 20 ticks a
        // second. One tick less puts it exactly at 6000 and the blessing is given.
        s.lastBlessing = al.getGameTime() - 5999;
        steve.interactOn(strong, MAIN_HAND);
        assertFalse(steve.hasEffect(MobEffects.HEALTH_BOOST), "still within five minutes");
        s.lastBlessing--;
        steve.interactOn(strong, MAIN_HAND);
        assertEquals(2800, steve.getEffect(MobEffects.HEALTH_BOOST).getDuration());
        // At level 40 regeneration rises to amplifier 1 and health boost lasts 2800 ticks.
        assertEquals(1, steve.getEffect(MobEffects.REGENERATION).getAmplifier());

        EchoRecord cid = echoRecord(UUID.randomUUID(), "Cid", 10);
        cid.killers.add(steve.getUUID());
        strong.setTarget(steve);
        // Drains the blessing lines so the last assert sees only what the refused uses say.
        GameRun.said(steve);
        // A refusal returns PASS and sends no message, both for an echo that Steve helped kill and
        // for one that is targeting him.
        assertEquals(InteractionResult.PASS, steve.interactOn(echo(cid), MAIN_HAND), "its killer");
        assertEquals(InteractionResult.PASS, steve.interactOn(strong, MAIN_HAND), "its target");
        assertEquals(List.of(), GameRun.said(steve));
    }

    @Test
    void anObolLaysACitizenToRestWithFullReliefForItsKiller() {
        SoulRecord ann = record(Category.CITIZEN, "minecraft:villager", "Ann", steve.getUUID(), null);
        Mob v = soul(EntityType.VILLAGER, Souls.Kind.CITIZEN, ann.id);
        s.aggression = 20;
        assertEquals(InteractionResult.SUCCESS, obol(v));
        // Its own killer eases by the full 5, taking aggression from 20 to 15.
        assertEquals(15.0, s.aggression);
        assertEquals(1, s.laidToRest);
        // One of the three obols is spent.
        assertEquals(2, obols.getCount());
        assertNull(data.findRecord(ann.id));
        assertTrue(v.isRemoved());
        assertEquals(List.of("Ann is laid to rest. Your guilt eases by 5.0."), GameRun.said(steve));
    }

    @Test
    void othersEaseAQuarterAndBeastsHalfAPointNeverBelowZero() {
        SoulRecord bo = record(Category.CITIZEN, "minecraft:villager", null, UUID.randomUUID(), null);
        s.aggression = 10;
        obol(soul(EntityType.VILLAGER, Souls.Kind.CITIZEN, bo.id));
        // Another's killer eases by a quarter of 5, which is 1.25, so 10 becomes 8.75.
        assertEquals(8.75, s.aggression);

        data.beastPool.put("minecraft:pig", 2);
        s.aggression = 0.2;
        obol(soul(EntityType.PIG, Souls.Kind.BEAST, 0));
        // 0.2 minus 0.5 would be negative, so the result is held at zero.
        assertEquals(0.0, s.aggression);
        // Laying a beast to rest takes one from its pool, 2 becoming 1.
        assertEquals(1, data.beastPool.get("minecraft:pig"));
        // Index 1 because the villager's message is still first in the log.
        assertEquals("Pig is laid to rest. Your guilt eases by 0.5.", GameRun.said(steve).get(1));
    }

    @Test
    void anObolBindsOnesOwnPetWhichIsDeliveredHomeHealed() {
        SoulRecord rex = record(Category.PET, "minecraft:wolf", "Rex", null, steve.getUUID());
        Wolf w = soul(EntityType.WOLF, Souls.Kind.PET, rex.id);
        w.setTame(true, false);
        w.setOwnerUUID(steve.getUUID());
        // Health is set to 2 so that full health on arrival shows the pet was healed.
        w.setHealth(2);
        obol(w);
        assertTrue(w.isRemoved());
        assertNull(data.findRecord(rex.id));
        assertEquals(2, obols.getCount());
        assertEquals(List.of("Rex is bound to you and will follow you home."), GameRun.said(steve));

        game.run(steve, "afterlife leave");
        GameRun.said(steve);
        // Leaving and 40 ticks in the overworld are enough for the bound pet to arrive.
        game.tick(40);
        List<Wolf> home = game.overworld().getEntitiesOfClass(Wolf.class, steve.getBoundingBox().inflate(2), e -> true);
        // The last wolf found near Steve is taken as the delivered one; the test relies on that
        // order.
        Wolf pet = home.get(home.size() - 1);
        assertEquals("Rex", pet.getCustomName().getString());
        assertEquals(pet.getMaxHealth(), pet.getHealth());
        // The delivered wolf is no longer marked as a soul.
        assertFalse(Souls.isSoul(pet));
        assertTrue(s.pendingPets.isEmpty());
        assertEquals(List.of("Rex has come home with you."), GameRun.said(steve));
    }

    @Test
    void otherPetsAndSoulsRefuseTheObolAndItDoesNothingAmongTheLiving() {
        // Three refusals are tested: a pet owned by a stranger, Steve's own betrayed pet and an
        // army soul.
        Mob alien = soul(EntityType.WOLF, Souls.Kind.PET,
                record(Category.PET, "minecraft:wolf", null, null, UUID.randomUUID()).id);
        SoulRecord betrayed = record(Category.PET, "minecraft:wolf", null, null, steve.getUUID());
        betrayed.betrayed = true;
        Mob hostile = soul(EntityType.WOLF, Souls.Kind.PET, betrayed.id);
        Mob army = soul(EntityType.ZOMBIE, Souls.Kind.ARMY, 0);
        for (Mob m : List.of(alien, hostile, army)) {
            // An obol refused by a soul still returns SUCCESS, but no obol is spent and the soul
            // stays.
            assertEquals(InteractionResult.SUCCESS, obol(m));
            assertFalse(m.isRemoved());
        }
        String notYours = "[action bar] This pet is not yours to take home.";
        // The betrayed pet gets the same "not yours" reply as the stranger's pet.
        assertEquals(List.of(notYours, notYours, "[action bar] This soul will not take your obol."), GameRun.said(steve));
        assertTrue(s.pendingPets.isEmpty());

        game.run(steve, "afterlife leave");
        GameRun.said(steve);
        // Outside the afterlife the obol returns PASS with no message, and the count stays at 3
        // for the whole test.
        assertEquals(InteractionResult.PASS, obol(army), "nothing among the living");
        assertEquals(3, obols.getCount());
        assertEquals(List.of(), GameRun.said(steve));
    }
}
