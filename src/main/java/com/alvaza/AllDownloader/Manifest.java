/*
 * Declares the app's C2D message permission name as a string constant.
 */
package com.alvaza.AllDownloader;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "tube.candy.allDownloader.permission.C2D_MESSAGE";
    }
}
