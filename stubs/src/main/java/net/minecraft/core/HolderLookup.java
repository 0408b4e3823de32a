// Stand-in for the game: the registries handed to saving and loading code.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
