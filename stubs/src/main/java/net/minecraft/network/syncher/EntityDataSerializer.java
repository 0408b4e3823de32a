// Stand-in for the game: how a synced value is sent to clients.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
