// Stand-in for Minecraft's RandomSource: a seeded random number source (wraps java.util.Random).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    /** 0 (inclusive) to bound (exclusive); the bound must be positive. */
    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    void setSeed(long seed);

    record JavaRandom(Random random) implements RandomSource {
        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }
    }
}
