// Stand-in for the game: the particle kinds the mod shows.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * These are bare marker objects with no registry name, unlike the game's registered
     * SimpleParticleType values.
     */
    public static final ParticleOptions SOUL = new ParticleOptions() { };
    public static final ParticleOptions SOUL_FIRE_FLAME = new ParticleOptions() { };
    public static final ParticleOptions ANGRY_VILLAGER = new ParticleOptions() { };
    public static final ParticleOptions TOTEM_OF_UNDYING = new ParticleOptions() { };
    public static final ParticleOptions END_ROD = new ParticleOptions() { };
    public static final ParticleOptions HEART = new ParticleOptions() { };

    private ParticleTypes() {
    }
}
