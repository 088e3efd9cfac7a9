/*
 * Holds the app's custom permission names as string constants, each named after the package.
 */
package elections.usa.tech;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="elections.usa.tech.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="elections.usa.tech.permission.MAPS_RECEIVE";
    }
}
