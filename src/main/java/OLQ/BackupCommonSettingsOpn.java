/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package OLQ;

public class BackupCommonSettingsOpn
{
}
