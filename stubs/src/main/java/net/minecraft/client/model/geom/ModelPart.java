// Stand-in for the game: a baked part of a model.
package net.minecraft.client.model.geom;

public class ModelPart {
}
