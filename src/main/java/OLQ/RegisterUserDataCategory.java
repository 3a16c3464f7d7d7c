/*
 * Plain holder pairing a category name with its value; both start null.
 */
package OLQ;

public class RegisterUserDataCategory {
	
	public String m_categoryName = null;
	public String m_categoryValue = null;	
}
