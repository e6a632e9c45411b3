/**
 * Supplies the build number as a compile-time string constant, currently "0".
 */
class BuildInfo
{			
	public static final String buildNo = "0";
}
