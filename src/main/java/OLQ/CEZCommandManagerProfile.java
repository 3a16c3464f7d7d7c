/*
 * Holds one packet's type, size, id, timings and call label.
 */
package OLQ;

class CEZCommandManagerProfile
{
	public long		lPktType;
	public long		lPktSize;
	public long		lPktID;
	public long		lCurObjectReadTime;
	public long		lCurObjectHandleTime;
	String		strCall;
}
