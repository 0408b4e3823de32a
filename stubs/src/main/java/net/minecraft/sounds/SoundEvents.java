// Stand-in for the game: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/**
 * Each sound here is built directly and never registered, while the game registers every sound in
 * its sound registry.
 */
public final class SoundEvents {
    public static final Holder<SoundEvent> SOUL_ESCAPE = Holder.direct(new SoundEvent("block.soul_sand.soul_escape"));
    public static final Holder<SoundEvent> RESPAWN_ANCHOR_DEPLETE = Holder.direct(new SoundEvent("block.respawn_anchor.deplete"));
    public static final Holder<SoundEvent> RAID_HORN = Holder.direct(new SoundEvent("event.raid.horn"));
    public static final SoundEvent TOTEM_USE = new SoundEvent("item.totem.use");
    public static final SoundEvent PLAYER_HURT = new SoundEvent("entity.player.hurt");
    public static final SoundEvent PLAYER_DEATH = new SoundEvent("entity.player.death");
    public static final SoundEvent WITHER_SPAWN = new SoundEvent("entity.wither.spawn");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = new SoundEvent("block.amethyst_block.resonate");
    public static final SoundEvent BEACON_DEACTIVATE = new SoundEvent("block.beacon.deactivate");

    private SoundEvents() {
    }
}
