// Stand-in for the loader: the container of a loaded mod.
package net.neoforged.fml;

public record ModContainer(String getModId) {
}
