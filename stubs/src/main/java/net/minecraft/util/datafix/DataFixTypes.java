// Stand-in for the game: kinds of saved data that the game upgrades.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
