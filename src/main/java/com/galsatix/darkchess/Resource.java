/*
 * Keeps Android resource ids and the indexes that select them: Snd loads sounds[i] into its
 * SoundPool, and Sprites.load reads SPRITES_DAT as raw data.
 */
package com.galsatix.darkchess;

public class Resource {

    public static final int IntroImg = 0;
    public static final int fontRaw = 0;
    public static final int menufonImg = 1;
    public static final int titleImg = 2;
    public static final int fontImg = 3;
    public static final int elementsimg = 4;
    public static final int IDS_ABOUT_TEXT = 5;
    public static final int interfaceimg = 5;
    public static final int polew = 6;

    public static int[] images = {
            2131492871,
            2131165525,
            2131165524,
            2131492868,
            2131492866,
            2131492869,
            2131165562,
            2131165561,
            2131165560,
    };
    public static int RES_STRINGS = 2131492870;
    public static int SPRITES_DAT = 2131492864;
    /**
     * Not resource ids: Sprites copies these two values into SPRITES_IMAGES when it is
     * initialised, so reassigning them afterwards does not change what Sprites draws.
     */
    public static int SPRITES_FIRST = 4;
    public static int COL_ELEMENTS = 5;
    public static int FONT_WIDTH = 917;
    /**
     * Valid indexes are 0 to 5; new Snd(2) loads sounds[2].
     */
    public static int[] sounds = {
            2131492875,
            2131492873,
            2131492877,
            2131492878,
            2131492865,
            2131492872
    };
    public static int rows[] = { 2131492867, 2131492876 };
}
