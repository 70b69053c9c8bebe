/*
 * Holds the default minimum face size, a mutable static set to 30.
 */
package com.km.movieposters.facecut.bean;

public class FaceDefaults {

    public static int DEFAULT_MIN_FACE_SIZE = 30;

}
