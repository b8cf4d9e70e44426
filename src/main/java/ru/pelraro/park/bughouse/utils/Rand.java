package ru.pelraro.park.bughouse.utils;

import java.util.Random;

public class Rand {

    /*
    /generate random on segment [min, max]
     */

    public Rand(){}

    /**
     * Both bounds are inclusive: min 2 and max 5 gives nextInt(4) + 2, a value from 2 to 5. max
     * must not be below min, or nextInt throws.
     */
    public int randInt(int min, int max){
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }
}
