/**
 * Holds the application version string, which the about dialog shows.
 */
public class FABSpecsVersionInfo {

	public static final String version =
		"0.19.0.0";
}
