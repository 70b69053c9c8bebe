/*
 * Holds fixed data for each poster: the list of poster drawables and, for each poster, its face
 * points, face angles and face outlines. The three tables are parallel arrays ordered like
 * posterImages. Each of the three lookup methods maps a poster's drawable id to its table index
 * through a matching switch. Adding a poster therefore means appending to every array and adding a
 * case at the same index in each switch.
 */
package com.km.movieposters.data;

import android.os.Environment;

import com.km.movieposters.R;

import java.io.File;

public class PosterConfig {

  /**
   * Built once, when the class loads, from the external storage root plus two fixed folder names.
   */
  public static final String storageDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "MoviePosterMaker";

  public static String croppedFileSuffix="croppedOval";
  public static String originalFileSuffix="originalOval";

  /**
   * The order here sets the index used by faceRegions, angles and outlines, and by the switch
   * cases below.
   */
  public static Integer[] posterImages = new Integer[] {R.drawable.flyinghero, R.drawable.matrix, R.drawable.warrior, R.drawable.warrior2, R.drawable.titanic, R.drawable.virgin, R.drawable.sher, R.drawable.idiot, R.drawable.nagin };

  // Face positions for each poster, one entry per face
  public static float[][][] faceRegions = {

      // Flying hero
      {{246f, 190f, 0f, 0f}},

      // Matrix
      {{242f, 130f, 0f, 0f}},

      // Warrior
      {{193f, 134f, 0f, 0f}},

      // Warrior 2
      {{176f, 280f, 0f, 0f}},

      // Titanic
      {{206f, 190f, 0f, 0f}, {277f, 212f, 0f, 0f}},

      // Virgin
      {{206f, 250f, 0f, 0f}},

      // Sher
      {{245f, 252f, 0f, 0f}},

      // Idiot
      {{180f, 284f, 0f, 0f}},

      // Nagin
      {{232f, 166f, 0f, 0f}}
  };

  // Angle of each face for each poster
  public static float[][] angles = {

      //Flying hero
      {10f},

      //Matrix
      {0f},

      //Warrior
      {-20f},

      //Warrior 2
      {-10f},

      //Titanic
      {0f, 20f},

      //Virgin
      {-5f},

      //Sher
      {0f},

      //Idiot
      {0f},

      //Nagin
      {0f},

  };

  // Outline of each face for each poster, closed by repeating the first point
  public static final float[][][][] outlines = {

      // Flying hero
      {{{164f, 111f}, {328f, 111f}, {328f, 290f}, {164f, 290f}, {164f, 111f}}},

      // Matrix
      {{{208f, 88f}, {275f, 88f}, {275f, 165f}, {208f, 165f}, {208f, 88f}}},

      // Warrior
      {{{167f, 105f}, {222f, 105f}, {222f, 170f}, {167f, 170f}, {167f, 105f}}},

      // Warrior 2
      {{{139f, 233f}, {220f, 233f}, {220f, 334f}, {139f, 334f}, {139f, 233f}}},

      // Titanic
      {
          {{180f, 144f}, {235f, 144f}, {235f, 230f}, {180f, 230f}, {180f, 144f}},

          {{245f, 168f}, {302f, 168f}, {302f, 258f}, {245f, 258f}, {245f, 168f}}
      },

      // Virgin
      {{{126f, 114f}, {293f, 114f}, {293f, 377f}, {126f, 377f}, {126f, 114f}}},

      // Sher
      {{{204f, 200f}, {285f, 200f}, {285f, 305f}, {204f, 305f}, {204f, 200f}}},

      // Idiot
      {{{128f, 201f}, {230f, 201f}, {230f, 368f}, {128f, 368f}, {128f, 201f}}},

      // Nagin
      {{{190f, 110f}, {274f, 110f}, {274f, 222f}, {190f, 222f}, {190f, 110f}}},
  };

  /**
   * Returns null for any id not listed. The array returned is the shared static one, so writing
   * into it changes the data for every later caller. For the titanic id it holds two entries, one
   * per face; for every other poster it holds one.
   */
  public static float[][] getFaceRegions(int posterId) {
    float[][] region = null;
    switch (posterId) {
      case R.drawable.flyinghero:
        region = faceRegions[0];
        break;
      case R.drawable.matrix:
        region = faceRegions[1];
        break;
      case R.drawable.warrior:
        region = faceRegions[2];
        break;
      case R.drawable.warrior2:
        region = faceRegions[3];
        break;
      case R.drawable.titanic:
        region = faceRegions[4];
        break;
      case R.drawable.virgin:
        region = faceRegions[5];
        break;
      case R.drawable.sher:
        region = faceRegions[6];
        break;
      case R.drawable.idiot:
        region = faceRegions[7];
        break;
      case R.drawable.nagin:
        region = faceRegions[8];
        break;
    }
    return region;
  }

  /**
   * Uses the same mapping and null rule as getFaceRegions. Each outline is five points tracing an
   * axis-aligned rectangle. For the flying hero it spans x 164 to 328 and y 111 to 290, and that
   * poster's face point (246, 190) lies inside it, as each face point does in its matching
   * outline.
   */
  public static float[][][] getOutline(int posterId) {
    float[][][] outline = null;
    switch (posterId) {
      case R.drawable.flyinghero:
        outline = outlines[0];
        break;
      case R.drawable.matrix:
        outline = outlines[1];
        break;
      case R.drawable.warrior:
        outline = outlines[2];
        break;
      case R.drawable.warrior2:
        outline = outlines[3];
        break;
      case R.drawable.titanic:
        outline = outlines[4];
        break;
      case R.drawable.virgin:
        outline = outlines[5];
        break;
      case R.drawable.sher:
        outline = outlines[6];
        break;
      case R.drawable.idiot:
        outline = outlines[7];
        break;
      case R.drawable.nagin:
        outline = outlines[8];
        break;
    }
    return outline;
  }

  /**
   * Uses the same mapping and null rule. The array length matches the face count, so the titanic
   * id yields {0, 20}: one angle per face, in the same order as its regions and outlines.
   */
  public static float[] getAngle(int posterId) {
    float[] angle = null;
    switch (posterId) {
      case R.drawable.flyinghero:
        angle = angles[0];
        break;
      case R.drawable.matrix:
        angle = angles[1];
        break;
      case R.drawable.warrior:
        angle = angles[2];
        break;
      case R.drawable.warrior2:
        angle = angles[3];
        break;
      case R.drawable.titanic:
        angle = angles[4];
        break;
      case R.drawable.virgin:
        angle = angles[5];
        break;
      case R.drawable.sher:
        angle = angles[6];
        break;
      case R.drawable.idiot:
        angle = angles[7];
        break;
      case R.drawable.nagin:
        angle = angles[8];
        break;
    }
    return angle;
  }
}
