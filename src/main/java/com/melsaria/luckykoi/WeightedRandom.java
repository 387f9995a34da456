package com.melsaria.luckykoi;

import java.util.List;
import java.util.Random;

/**
 * Picks a number from ranges of unequal weight.
 */
public class WeightedRandom {

    private static final Random random = new Random();

    /**
     * The thresholds cut min..max (max excluded) into thresholds.size() + 1 ranges: [min, t0],
     * (t0, t1], ..., (tLast, max). One range is picked with the weight of the same index in
     * probabilities (weights need not sum to 1), then a uniform value inside it is returned.
     * With thresholds 28, 88 and weights 24, 0.5, 1.5 over 0..360, 0..28 comes up 24 times in 26.
     */
    public static int nextInt(int min, int max, List<Integer> thresholds, List<Double> probabilities) {
        double total = 0;
        for (int i = 0; i <= thresholds.size(); i++) {
            total += probabilities.get(i);
        }
        double r = random.nextDouble() * total;
        int range = thresholds.size();
        for (int i = 0; i < thresholds.size(); i++) {
            r -= probabilities.get(i);
            if (r < 0) {
                range = i;
                break;
            }
        }
        int low = range == 0 ? min : thresholds.get(range - 1) + 1;
        int high = range == thresholds.size() ? max - 1 : thresholds.get(range);
        if (high <= low) {
            return low;
        }
        return low + random.nextInt(high - low + 1);
    }
}
