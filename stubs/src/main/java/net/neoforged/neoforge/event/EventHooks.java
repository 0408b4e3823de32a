// Stand-in for NeoForge: hooks that the game calls.
package net.neoforged.neoforge.event;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;

public final class EventHooks {
    private EventHooks() {
    }

    @Nullable
    public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevel level, DifficultyInstance difficulty,
            MobSpawnType type, @Nullable SpawnGroupData data) {
        // No FinalizeSpawnEvent is posted here, unlike NeoForge, so listeners cannot change or
        // cancel the spawn.
        return mob.finalizeSpawn(level, difficulty, type, data);
    }
}
