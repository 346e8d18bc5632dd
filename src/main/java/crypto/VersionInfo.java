/*
 * Returns the version text before its first hyphen, so "2.4-SNAPSHOT" yields "2.4".
 */
package crypto;

/**
 * Provides version information.
 */
public abstract class VersionInfo {
    
    public static String getVersion() {
        String version = "2.4-SNAPSHOT";
        String[] split = version.split("-");

        if (split.length > 0) {
            return split[0];
        }
        return version;
    }
}
