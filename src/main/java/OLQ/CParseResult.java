/*
 * Carries a parse step's outcome: a CParser.Status plus the index where parsing stopped, through
 * plain getters and setters.
 */
package OLQ;

public class CParseResult {
	CParser.Status status;
	int lastIndexParsed;

	public CParser.Status getStatus() {
		return status;
	}

	public void setStatus(CParser.Status status) {
		this.status = status;
	}

	public int getLastIndexParsed() {
		return lastIndexParsed;
	}

	public void setLastIndexParsed(int lastIndexParsed) {
		this.lastIndexParsed = lastIndexParsed;
	}
}
