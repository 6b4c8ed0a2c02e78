package au.com.dalvetra;

/**
 * Debug class provides constants for debugging purpose only, to make it easier to debug.
 * This class is not a standard class, you have to create it by yourself.
 */
public class Debug
{
    /**
     The boolean field debugging determines if debug version is being released or debugging
     version is being built for testing.
     You have to change the value manually, as needed.
     */
    public static boolean debugging;

    /**
     The boolean field build determines if minimum code set is being built (false) or whole testing set
     is being built (true).
     You have to change the value manually, as needed.
     */
    public static boolean build;



    /**
     * Both flags are public and non-final, so any class can change them at runtime; this block
     * only sets their starting state.
     */
    static
    {
        debugging = false;

        build = false;
    }
}
