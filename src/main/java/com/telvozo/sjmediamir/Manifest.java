package com.telvozo.sjmediamir;

/*Wrapper class for AndroidManifest.xml*/
public final class Manifest {
    /*Permission declarations*/
    public static final class permission {
        /**
         * Name of the app's C2D_MESSAGE permission.
         */
        public static final String C2D_MESSAGE ="com.telvozo.sjmediamir.permission.C2D_MESSAGE";
    }
}
