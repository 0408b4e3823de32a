// Stand-in for the game: a seedable random source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    void setSeed(long seed);

    static RandomSource create() {
        return new Seeded(System.nanoTime());
    }

    static RandomSource create(long seed) {
        return new Seeded(seed);
    }

    final class Seeded extends Random implements RandomSource {
        Seeded(long seed) {
            super(seed);
        }
    }
}
