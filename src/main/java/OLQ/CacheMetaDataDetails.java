/*
 * Holds four public fields: ints starting at 0 and Strings starting at null.
 */
package OLQ;

public class CacheMetaDataDetails {
    public int sourceID = 0;
    public String select = null;
    public int reference = 0;
    public String data = null;
}
