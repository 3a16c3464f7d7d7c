package OLQ;

/**
 * @summary : Storing the version number of the current build.
 *
 *            BUILD_NUMBER is an integer and STR_BUILD_NUMBER is a string but they both have same values.
 */

public class BuildNumber
{
	/**
	 * Keep this equal to BUILD_NUMBER when the build changes.
	 */
	public static final String STR_BUILD_NUMBER = "517";
	public static final int BUILD_NUMBER = 517;
}
