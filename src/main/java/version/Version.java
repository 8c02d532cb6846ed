/*
 * Holds the app's version string as one mutable static field.
 */
package version;

public class Version {
	public static String versioncode = "2017.1.6";
}
