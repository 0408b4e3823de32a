// Stand-in for the game: an attribute such as max health.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name, double defaultValue) {
}
