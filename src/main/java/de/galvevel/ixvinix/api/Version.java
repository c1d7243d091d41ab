package de.galvevel.ixvinix.api;

/** Version information provider (main() method).
 */
public class Version {

    private static final String TITLE = Version.class.getPackage().getImplementationTitle();
    private static final String VERSION = Version.class.getPackage().getImplementationVersion();
    private static final String VENDOR = Version.class.getPackage().getImplementationVendor();

    /** Print version information to the console. The format is:<br>
     * <br>
     * {@code <program> <version> (<vendor>)}<br>
     * <br>
     * Taken from the implementation title, version and vendor of the package manifest.
     */
    public static void main(String[] args) {
        // Each part is null when the manifest lacks that attribute or the class is not loaded from
        // a JAR, and it then prints as "null".
        System.out.println(TITLE + " " + VERSION + " (" + VENDOR + ")");
    }
}
