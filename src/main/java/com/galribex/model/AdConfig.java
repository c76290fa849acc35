/*
 * Plain holder of ad display settings: white background and black text as RGB parts, a cycle time
 * and a URL.
 */
package com.galribex.model;

public final class AdConfig {

    public int backgroundRed = 255;

    public int backgroundGreen = 255;

    public int backgroundBlue = 255;

    public int textRed = 0;

    public int textGreen = 0;

    public int textBlue = 0;

    public int cycleTime = 30;

    public String adUrl = "";
}
