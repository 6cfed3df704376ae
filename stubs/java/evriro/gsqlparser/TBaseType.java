// Stand-in for the evriro.gsqlparser library, which no registry serves: the crypt-function settings that
// TStatement.asCanonical() reads.
package evriro.gsqlparser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TBaseType {
    /** While true, asCanonical() prints the registered argument of each crypt function as '***'. */
    public static boolean as_canonical_f_decrypt_replace_password = false;

    /** Lower-case function name to the position (counted from 1) of its password argument. */
    static final Map<String, Integer> cryptFunctions = new ConcurrentHashMap<>();

    public static void addToCryptFunctions(String name, int position) {
        cryptFunctions.put(name.toLowerCase(), position);
    }

    public static void clearCryptFunctions() {
        cryptFunctions.clear();
    }
}
