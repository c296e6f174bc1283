/*
 * Returns a uniformly random int in [min, max] from one shared Random; for example, 3..5 calls
 * nextInt(3).
 */
package com.privator.baileys.view.guesturepassword.util;

import java.util.Random;

public class MathUtil {

    private static final Random random = new Random();

    /**
     * 返回 min 到 max 之间（含两端）的随机整数
     */
    public static int getRandom(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
