package com.solnevik.cn.core.utils;

import java.util.Random;

public class RandomUtil {

    private static final Random RANDOM = new Random();

    /**
     * True with a rate-percent chance: 0 never, 100 always.
     */
    public static boolean selectPlatform(int rate) {
        return RANDOM.nextInt(100) < rate;
    }
}
