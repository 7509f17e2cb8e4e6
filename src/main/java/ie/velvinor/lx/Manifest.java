package ie.velvinor.lx;

/**
 * Wrapper class for the application manifest
 */
public final class Manifest {
    /**
     * Custom permission string used for cloud-to-device messages.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "hiddenhearing.app.permission.C2D_MESSAGE";
    }

}
