/*
 * Draws sprites described by a table of short records loaded once from a raw resource. load must
 * run before any draw, since every method reads data, the first array of that table. Each record
 * is RECORD_SIZE shorts: which image to use, a hot spot, a source size and a source offset. The
 * draw overloads turn a record into a call to CApp.drawImage and differ in how they place, scale
 * or rotate the sprite.
 */
package com.galsatix.darkchess;

final class Sprites
{
    static final int HOTX = 128;
    static final int HOTY = 256;
    static int count;
    /**
     * Field 0 of a record indexes this array, so only 0 and 1 are valid there. The values are read
     * from Resource when Sprites is initialised.
     */
    static final int[] SPRITES_IMAGES = {
            Resource.SPRITES_FIRST,
            Resource.COL_ELEMENTS
    };

    /**
     * Record i starts at i * 7, so sprite 2 takes data[14] to data[20] and its hot spot x is
     * data[15]. The overloads below that walk offsetBefore step through fields 1 to 6 in order, so
     * these fields must stay consecutive.
     */
    static final int RECORD_SIZE = 7;
    static final int FIELD_COLLECTION_NUMBER = 0;
    static final int FIELD_HOTX = 1;
    static final int FIELD_HOTY = 2;
    static final int FIELD_WIDTH = 3;
    static final int FIELD_HEIGHT = 4;
    static final int FIELD_COLLECTION_OFFSETX = 5;
    static final int FIELD_COLLECTION_OFFSET = 6;

    static int collectionsCount;
    static short[][] allData;
    static short[] data;


    static boolean needLoad()
    {
		return data == null;
    }

    static void load()
    {
		// Only the first array becomes data; the others stay reachable through allData.
		allData = Tools.createShortArraysFromResource( Resource.SPRITES_DAT );
		data = allData[0];
    }

    static void draw( int gameObjectIndex, int x, int y  )
    {
		// The image starts at (x - hotX, y - hotY): hot spot (10, 20) drawn at (100, 100) gives
		// (90, 80).
		x -= data[ gameObjectIndex * RECORD_SIZE + FIELD_HOTX ];
		y -= data[ gameObjectIndex * RECORD_SIZE + FIELD_HOTY ];
		final int id = data[ gameObjectIndex * RECORD_SIZE + FIELD_COLLECTION_NUMBER ];
		final int width = data[ gameObjectIndex * RECORD_SIZE + FIELD_WIDTH ];
		final int height = data[ gameObjectIndex * RECORD_SIZE + FIELD_HEIGHT ];
	    final short xOffset = data[ gameObjectIndex * RECORD_SIZE + FIELD_COLLECTION_OFFSETX ];
	    final short yOffset = data[ gameObjectIndex * RECORD_SIZE + FIELD_COLLECTION_OFFSET ];
	    CApp.drawImage(  SPRITES_IMAGES[ id ], x, y, xOffset, yOffset, width, height );
    }

    static void drawInto(int gameObjectIndex, int x, int y, int scale_X, int scale_Y )
    {
	    // There is no hot spot correction here: (x, y) go to CApp.drawImage unchanged, and scale_X
	    // and scale_Y fill the slots where the w, h overload passes its target size.
	    final int id = data[ gameObjectIndex * RECORD_SIZE + FIELD_COLLECTION_NUMBER ];
	    final int width = data[ gameObjectIndex * RECORD_SIZE + FIELD_WIDTH ];
	    final int height = data[ gameObjectIndex * RECORD_SIZE + FIELD_HEIGHT ];
	    final short xOffset = data[ gameObjectIndex * RECORD_SIZE + FIELD_COLLECTION_OFFSETX ];
		final short yOffset = data[ gameObjectIndex * RECORD_SIZE + FIELD_COLLECTION_OFFSET ];
	    CApp.drawImage(  SPRITES_IMAGES[ id ], x, y, scale_X, scale_Y, xOffset, yOffset, width, height );
    }

    static void draw( int gameObjectIndex, float x, float y, float scale )
    {
        int offset = gameObjectIndex * RECORD_SIZE;
        int offsetBefore = offset + FIELD_HOTX;
        final int col = data[offset + FIELD_COLLECTION_NUMBER];
        // Only the vertical scale is made positive. With scale -2, hot spot x 10 and x 100, x
        // becomes 120 and the width passed on is -60, while the height stays positive.
        float scaleY = scale > 0 ? scale : -scale;

        x -= data[offsetBefore] * scale;
        offsetBefore = offsetBefore + 1;
        y -= data[offsetBefore] * scaleY;
        offsetBefore = offsetBefore + 1;

        final int width = data[offsetBefore];
        offsetBefore = offsetBefore + 1;
        final int height = data[offsetBefore];
        offsetBefore = offsetBefore + 1;
        final short xOffset = data[offsetBefore];

        final short yOffset = data[offsetBefore + 1];
        CApp.drawImage( SPRITES_IMAGES[col], x, y, width * scale, height * scaleY, xOffset, yOffset, width, height );
    }

    static void draw( int gameObjectIndex, float x, float y, float scale, float angle )
    {
        // rotation pivot is the requested position, not the hot-spot corrected one
        final float pivotX = x;
        final float pivotY = y;
        int offset =  gameObjectIndex * RECORD_SIZE;
        int offsetBefore = offset + FIELD_HOTX;
        final int col = data[offset + FIELD_COLLECTION_NUMBER];
        // Unlike the overload above, a negative scale is applied as it is to both axes.
        x -= data[offsetBefore] * scale;
        offsetBefore = offsetBefore + 1;
        y -= data[offsetBefore] * scale;
        offsetBefore = offsetBefore + 1;
        final int width = data[offsetBefore];
        offsetBefore = offsetBefore + 1;
        final int height = data[offsetBefore];
        offsetBefore = offsetBefore + 1;
        final short xOffset = data[offsetBefore];

        final short yOffset = data[offsetBefore + 1];
        CApp.drawImage( SPRITES_IMAGES[col], x, y, width * scale, height * scale, xOffset, yOffset, width, height, angle, pivotX, pivotY );
    }

    static void draw( int gameObjectIndex, int x, int y, int w, int h )
    {
		final int offset =  gameObjectIndex * RECORD_SIZE;
	    int offsetBefore = offset + FIELD_HOTX;
	    final int col = data[ offset + FIELD_COLLECTION_NUMBER ];

		// The hot spot is subtracted unscaled even though the image is sized to w by h: hot spot x
		// 10 shifts x by 10 whatever w is.
		x -= data[ offsetBefore ];
	    offsetBefore = offsetBefore + 1;
	    y -= data[ offsetBefore ];
	    offsetBefore = offsetBefore + 1;
	    final int width = data[ offsetBefore ];
	    offsetBefore = offsetBefore + 1;
	    final int height = data[ offsetBefore ];
	    offsetBefore = offsetBefore + 1;
	    final short xOffset = data[ offsetBefore ];
	    offsetBefore = offsetBefore + 1;
	    final short yOffset = data[ offsetBefore ];
	    CApp.drawImage(  SPRITES_IMAGES[ col ], x, y, w, h, xOffset, yOffset, width, height );
    }

    /**
     * Anchor bits: RIGHT puts (x, y) on the right edge, HCENTER on the horizontal centre, BOTTOM on
     * the bottom and VCENTER on the vertical centre. If both bits of an axis are set, the edge wins.
     * Example: x 100, hot spot x 0, width 30 and anchor HCENTER start the image at 85.
     */
    static void draw( int gameObjectIndex, int x, int y, int anchor )
    {
		final int offset =  gameObjectIndex * RECORD_SIZE;
	    int offsetBefore = offset + FIELD_HOTX;
	    final int col = data[ offset + FIELD_COLLECTION_NUMBER ];

		final short hotX = data[ offsetBefore ];
	    offsetBefore = offsetBefore + 1;
	    final short hotY = data[ offsetBefore ];
	    offsetBefore = offsetBefore + 1;
	    final int width = data[ offsetBefore ];
	    offsetBefore = offsetBefore + 1;
	    final int height = data[ offsetBefore ];
	    offsetBefore = offsetBefore + 1;
	    final short xOffset = data[ offsetBefore ];
	    offsetBefore = offsetBefore + 1;
	    final short yOffset = data[ offsetBefore ];
	    int baseX = x - hotX;
		int baseY = y - hotY;
	    if((anchor & MGTexture.RIGHT) != 0)
		{
		    baseX -= width;
		} else if((anchor & MGTexture.HCENTER) != 0)
		{
		    // Integer division rounds down, so width 31 moves the start by 15.
		    baseX -= width / 2;
		}
	    if((anchor & MGTexture.BOTTOM) != 0)
		{
		    baseY -= height;
		} else if((anchor & MGTexture.VCENTER) != 0)
		{
		    baseY -= height / 2;
		}
	    CApp.drawImage(  SPRITES_IMAGES[ col ], baseX, baseY, xOffset, yOffset, width, height );
    }

	static int getWidth( int gameObjectIndex ) {
        // Returns the source width stored in the record, unaffected by any scale given to a draw
        // call.
        return data[gameObjectIndex * RECORD_SIZE + FIELD_WIDTH];
    }

	static int getHeight( int gameObjectIndex ) {
        return data[gameObjectIndex * RECORD_SIZE + FIELD_HEIGHT];
    }
}
