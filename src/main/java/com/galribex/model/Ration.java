/*
 * Serializable record of one ad network entry, ordered by its priority field so that lower values
 * sort first.
 */
package com.galribex.model;

import java.io.Serializable;

public final class Ration implements Serializable, Comparable {

    public String adLabel = "";

    public int type = 0;

    public String name = "";

    public double weight = 0;

    public String key = "";

    public String key2 = "";

    public String adSlotId = "";

    public int priority = 0;

    public int index;

    public String logo = "";

    /**
     * Starts at -1 rather than 0.
     */
    public int adType = -1;

    /**
     * Compares priority only, so entries with equal priority tie whatever their other fields hold.
     * Casting a non-Ration argument throws ClassCastException. Example: priorities 2 and 5 give
     * -1, so the entry with 2 sorts first.
     */
    @Override
    public int compareTo(Object another) {
        int anotherPri = ((Ration) another).priority;
        if (this.priority < anotherPri) {
            return -1;
        } else if (this.priority > anotherPri) {
            return 1;
        } else {
            return 0;
        }
    }

}
