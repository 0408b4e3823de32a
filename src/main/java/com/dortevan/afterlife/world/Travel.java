/*
 * Moves players into and out of the afterlife dimension. enter saves the return dimension,
 * position and yaw in the player's PlayerStats, and makes sure the plaza and any missing houses
 * exist. It then teleports the player to the arrival point and sends titles, status messages and
 * the first Director wave. leave reads that saved data back and falls back to the overworld spawn
 * when the saved dimension is missing, cannot be parsed or is the afterlife itself.
 */
package com.dortevan.afterlife.world;

import com.dortevan.afterlife.AfterlifeMod;
import com.dortevan.afterlife.data.AfterlifeData;
import com.dortevan.afterlife.data.PlayerStats;
import com.dortevan.afterlife.soul.Category;
import com.dortevan.afterlife.soul.Tier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;

/**
 * Passage between worlds. Entry remembers everything needed to return (dimension, position,
 * rotation).
 */
public final class Travel {

    private Travel() {}

    /** @return true if the player entered */
    public static boolean enter(ServerPlayer player) {
        // getLevel is null when the afterlife dimension is not present on the server; a red
        // action-bar message then replaces the trip.
        ServerLevel afterlife = player.server.getLevel(AfterlifeMod.AFTERLIFE);
        if (afterlife == null) {
            player.displayClientMessage(Component.translatable("afterlifeciv.msg.no_dimension")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        AfterlifeData data = AfterlifeData.get(player.server);
        PlayerStats s = data.stats(player);
        // The dimension is stored as its resource location string and parsed again by leave.
        s.entryDim = player.level().dimension().location().toString();
        s.ex = player.getX(); s.ey = player.getY(); s.ez = player.getZ();
        s.eyRot = player.getYRot();
        // The visit count set here decides whether the guide lines below are sent, up to the third
        // visit.
        s.visits++;
        data.setDirty();

        // Called on its own because catchUp returns before building the plaza when a player is
        // near the city, and arrivalPoint needs the plazaY this sets.
        CityBuilder.ensurePlaza(afterlife, data);
        // The entering player is not yet in the afterlife, so only players already there within
        // 140 blocks of the centre can stop construction.
        CityBuilder.catchUp(afterlife, data); // the city grows while no one is looking
        BlockPos p = CityBuilder.arrivalPoint(data);
        // Adding 0.5 centres the player on the block; yaw 180 faces north toward the obelisk.
        player.teleportTo(afterlife, p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 180f, 0f);

        // Atmosphere: the title, how many are here waiting, the guilt measure.
        int tier = s.tier();
        // Every soul record plus the two pool totals, shown in the subtitle.
        int souls = data.citizens.size() + data.pets.size() + data.bosses.size()
                + AfterlifeData.sum(data.armyPool) + AfterlifeData.sum(data.beastPool)
                + data.echoes.size();
        // Fade in, stay and fade out in ticks: 1 s, 4 s, 1.5 s.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(20, 80, 30));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("afterlifeciv.title.enter").withStyle(ChatFormatting.DARK_AQUA)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("afterlifeciv.title.enter_sub", souls, s.totalKills())));
        player.sendSystemMessage(Component.translatable("afterlifeciv.msg.enter_tier", Tier.name(tier)));
        // The guilt line appears only if at least one of the citizen, pet or player kill counts is
        // above zero.
        if (s.kills(Category.CITIZEN) > 0 || s.kills(Category.PET) > 0 || s.kills(Category.PLAYER) > 0)
            player.sendSystemMessage(Component.translatable("afterlifeciv.msg.enter_guilt",
                    s.kills(Category.CITIZEN), s.kills(Category.PET), s.kills(Category.PLAYER))
                    .withStyle(ChatFormatting.GRAY));

        // belongings remembered so far
        int lost = Remembrance.lostCount(data, player.getUUID());
        if (lost > 0)
            player.sendSystemMessage(Component.translatable("afterlifeciv.msg.enter_lost", lost)
                    .withStyle(ChatFormatting.GOLD));
        // Counts only this player's own pets that are not marked betrayed.
        long pets = data.pets.stream().filter(r -> player.getUUID().equals(r.owner) && !r.betrayed).count();
        if (pets > 0)
            player.sendSystemMessage(Component.translatable("afterlifeciv.msg.enter_pets", pets)
                    .withStyle(ChatFormatting.GREEN));
        if (tier >= 3)
            player.sendSystemMessage(Component.translatable("afterlifeciv.msg.enter_haunted")
                    .withStyle(ChatFormatting.RED));

        // Guide lines for the first three visits.
        if (s.visits <= 3)
            for (int g = 1; g <= 6; g++)
                player.sendSystemMessage(Component.translatable("afterlifeciv.guide." + g)
                        .withStyle(ChatFormatting.DARK_AQUA));

        afterlife.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SOUL_ESCAPE.value(), SoundSource.AMBIENT, 1.5f, 0.6f);

        // High tiers arrive in darkness for 10 seconds.
        if (tier >= 4)
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 200, 0));

        // The Director schedules the first wave of this visit.
        Director.scheduleFirstWave(player, afterlife.getGameTime(), tier);
        return true;
    }

    /** @return true if the player left */
    public static boolean leave(ServerPlayer player) {
        AfterlifeData data = AfterlifeData.get(player.server);
        PlayerStats s = data.stats(player);
        ServerLevel target = null;
        // entryDim is null for a player who never entered, and then the fallback below is used.
        if (s.entryDim != null) {
            ResourceLocation rl = ResourceLocation.tryParse(s.entryDim);
            // tryParse gives null for a malformed string, which also leads to the fallback.
            if (rl != null) target = player.server.getLevel(ResourceKey.create(Registries.DIMENSION, rl));
        }
        double x, y, z;
        // Leaving to the afterlife again would trap the player, so that case also goes to the
        // overworld spawn.
        if (target == null || target.dimension() == AfterlifeMod.AFTERLIFE) {
            target = player.server.getLevel(Level.OVERWORLD);
            BlockPos spawn = target.getSharedSpawnPos();
            x = spawn.getX() + 0.5; y = spawn.getY(); z = spawn.getZ() + 0.5;
        } else {
            // The position saved on entry; pitch is not stored, so the player arrives looking
            // level.
            x = s.ex; y = s.ey; z = s.ez;
        }
        player.teleportTo(target, x, y, z, s.eyRot, 0f);
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("afterlifeciv.title.leave").withStyle(ChatFormatting.GOLD)));
        target.playSound(null, x, y, z, SoundEvents.TOTEM_USE,
                SoundSource.PLAYERS, 0.6f, 1.4f);
        // Every path through this method teleports the player, so it returns true.
        return true;
    }
}
