/*
 * Plain holder for a country's name, code and std code, all initially null.
 */
package OLQ;

public class RegisterUserDataCountry {

	public String m_countryName = null;
	public String m_countryCode = null;
	public String m_countryStdCode = null;
}
