/*
 * Converts positions given in the background image's own units into scene coordinates for the
 * background sprite's current scale and position. adjustForScale must be called first: it stores
 * the scale and origin that all the static fields and helpers share, and it computes the fixed
 * building, road and column positions. Before that call the helpers use a scale of 1 and an origin
 * of 0.
 */
package com.quanovex.mafia;

import org.andengine.entity.sprite.Sprite;

/**
 * Utility class to calculate scaled screen size locations for entities
 * 
 * <p>
 * This is handled using given units of measure, and put through proportions describing the sprite
 * 
 */
public class BackgroundPositions {

  public static final float[] ROAD_POSITIONS = new float[5];
  public static final float[] COLUMN_COORDINATES = new float[4];
  private static float scaleX = 1;
  private static float scaleY = 1;
  private static float x = 0;
  private static float y = 0;

  public static float TOWN_HALL_BOTTOM;
  public static float LIBRARY_LEFT;
  public static float COURTHOUSE_RIGHT;

  public static float ROAD_WIDTH;
  public static float ROAD_HEIGHT;
  public static float BUILDING_HEIGHT;

  public static void adjustForScale(Sprite background) {
    scaleX = background.getScaleX();
    scaleY = background.getScaleY();
    x = background.getX();
    // The 2.75 shift is added to the sprite's y without scaling: with a y of 0 and scaleY 2,
    // ROAD_POSITIONS[1] is 2.75 + 80 × 2 = 162.75.
    y = background.getY() + 2.75f;

    TOWN_HALL_BOTTOM = y + (10 * scaleY);
    LIBRARY_LEFT = x + (21 * scaleX);
    COURTHOUSE_RIGHT = x + (139 * scaleX);

    ROAD_WIDTH = 12 * scaleX;
    ROAD_HEIGHT = 12 * scaleY;
    BUILDING_HEIGHT = 36 * scaleY;

    ROAD_POSITIONS[0] = y + (34 * scaleY);
    ROAD_POSITIONS[1] = y + (80 * scaleY);
    ROAD_POSITIONS[2] = y + (127 * scaleY);
    ROAD_POSITIONS[3] = y + (174 * scaleY);
    ROAD_POSITIONS[4] = y + (221 * scaleY);

    COLUMN_COORDINATES[0] = x + (0 * scaleX);
    COLUMN_COORDINATES[1] = x + (37 * scaleX);
    COLUMN_COORDINATES[2] = x + (86 * scaleX);
    COLUMN_COORDINATES[3] = x + (123 * scaleX);
  }

  /**
   * scaleX and scaleY scale lengths only; computeX and computeY also add the stored origin.
   */
  public static float scaleX(float pX) {
    return pX * scaleX;
  }

  public static float computeX(float pX) {
    return pX * scaleX + x;
  }

  public static float scaleY(float pY) {
    return pY * scaleY;
  }

  public static float computeY(float pY) {
    return pY * scaleY + y;
  }

}
