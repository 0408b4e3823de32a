// Stand-in for the game: what a villager has heard about each player.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class GossipContainer {
    private final Map<UUID, Map<GossipType, Integer>> gossips = new HashMap<>();

    public void add(UUID target, GossipType type, int value) {
        gossips.computeIfAbsent(target, t -> new EnumMap<>(GossipType.class)).merge(type, value, Integer::sum);
    }

    /**
     * The game multiplies each value by its type's weight and caps what it stores; this stub sums
     * raw values with no cap.
     */
    public int getReputation(UUID target, Predicate<GossipType> types) {
        int sum = 0;
        for (Map.Entry<GossipType, Integer> e : gossips.getOrDefault(target, Map.of()).entrySet()) {
            if (types.test(e.getKey())) sum += e.getValue();
        }
        return sum;
    }
}
