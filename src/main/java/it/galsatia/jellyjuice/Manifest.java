/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package it.galsatia.jellyjuice;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "it.seltator.jellyadventure.permission.C2D_MESSAGE";
    }
}
