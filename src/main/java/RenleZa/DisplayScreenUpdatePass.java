/*
 * Tracks which tiles of a screen grid receive an update during one pass, logging repeated tiles
 * and a summary when the pass ends. The screen is cut into a row-major grid of elementWidth by
 * elementHeight cells. updateCurrentPass marks each incoming cell and raises the highest index
 * seen, isEndOfPass compares the next cell's coordinates against that state to decide whether a
 * new pass has begun, and logAndResetCurrentPass logs the finished pass and clears the grid.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.util.Arrays;

public class DisplayScreenUpdatePass {

	private static final int ELEMENT_NOT_UPDATED = 0;
	private static final int ELEMENT_UPDATED = 1;
	
	private final String sp = " ^ ";

	private long startTime;
	private long endTime;
	private long lastPacketRecievedTime;
	private int screenHeight;
	private int screenWidth;
	private int elementHeight = 128;
	private int elementWidth = 128;
	
	private int rows;
	private int columns;
	private int totalElements;
	/**
	 * One flag per cell, ELEMENT_NOT_UPDATED or ELEMENT_UPDATED, at the index calculateIndex
	 * computes.
	 */
	private int[] screenUpdationData;
	private int totalPacketsReceived = 0;
	/**
	 * Highest cell index marked in this pass; -1 means none yet, so cell 0 still counts as moving
	 * forward.
	 */
	private int lastUpdatedIndex = -1;

	private long startingPktId = 0;
	private long endingPacketId = 0;
	private long currentElementPacketId = 0;
	private long currentElementX = -1;
	private long currentElementY = -1;

	private boolean resolutionChanged = false;

	// constructor
	public DisplayScreenUpdatePass( int screenHeight, int screenWidth, int elementHeight, int elementWidth, int startPktId) {

		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.elementHeight = elementHeight;
		this.elementWidth = elementWidth;

		// Ceiling keeps partial cells at the right and bottom edges; 1920x1080 with 128-pixel
		// cells gives 15 columns and 9 rows, 135 cells.
		this.columns = (int) Math.ceil((double) this.screenWidth / (double) this.elementWidth);
		this.rows = (int) Math.ceil((double) this.screenHeight / (double) this.elementHeight);
		
		this.totalElements = this.columns * this.rows;
		
		// allocate the array of size = total screen elements and reset total packets to zero
		this.screenUpdationData = new int[this.totalElements];
		// currentElementPacketId starts at the first packet id so a pass logged before any update
		// reports it as the ending id.
		this.currentElementPacketId = this.startingPktId = startPktId;
		this.startTime = System.currentTimeMillis();
		this.totalPacketsReceived = 0;
		this.lastUpdatedIndex = -1;
	}

	public boolean isEndOfPass(int destX, int destY) {

		boolean returnCode = false;
		
		int currentIndex = this.calculateIndex(destX, destY);

		long currentTime = System.currentTimeMillis();
		
		// Indices rise within a pass, so an index at or below the highest one seen means the
		// sequence restarted or repeated, and the pass ends.
		if (currentIndex > this.lastUpdatedIndex) {

			// Moving forward still ends the pass after more than a second without a packet, or
			// when the resolution flag is set; the zero check skips the timeout before any packet
			// has arrived.
			if ((this.lastPacketRecievedTime > 0 && (currentTime - this.lastPacketRecievedTime) > 1000)
					|| isResolutionChanged()) {
				returnCode = true;
			}
		} else {
			//  the data element got duplicated again. let get out of this pass
			returnCode = true;
		}

		// Only an exact repeat of the last cell is logged; lower indices end the pass silently.
		if (currentIndex == this.lastUpdatedIndex) {
			
			String msg = "Ending the pass as the last data element being received more than one time in current pass. " + sp +
						"X: " + destX + sp 
						+ "Y: " + destY + sp 
						+ "Array Index : " + currentIndex; 
						
			LoggingThread.getLogger().LogScreenUpdateDebug(msg);
		}
		
		return returnCode;
	}

	/* This method reset the current pass */
	public void logAndResetCurrentPass( int screenHeight, int screenWidth, int elementHeight, int elementWidth, int startPktId) {

		// before resetting the pass, log the information about this pass
		this.endingPacketId = this.currentElementPacketId;
		// endTime and endingPacketId are set before logCompletePass so the summary reports this
		// pass rather than zeros left by the previous reset.
		this.endTime = System.currentTimeMillis();
		
		this.logCompletePass();
		
		// after logging the information, reset the pass
		this.resetCurrentPass(screenHeight, screenWidth, elementHeight, elementWidth, startPktId);
	}

	private void resetCurrentPass(int screenHeight, int screenWidth, int elementHeight, int elementWidth, int startPktId) {

		// Grid dimensions are recomputed only when the flag is set; otherwise the size arguments
		// are ignored and the existing array is just cleared.
		if (isResolutionChanged()) {
			this.screenHeight = screenHeight;
			this.screenWidth = screenWidth;
			this.elementHeight = elementHeight;
			this.elementWidth = elementWidth;

			this.columns = (int) Math.ceil((double) this.screenWidth / (double) this.elementWidth);
			this.rows = (int) Math.ceil((double) this.screenHeight / (double) this.elementHeight);

			this.totalElements = this.columns * this.rows;

			this.screenUpdationData = new int[this.totalElements];
			this.resolutionChanged = false;
		}

		if (this.screenUpdationData != null) {

			for (int i = 0; i < this.screenUpdationData.length; i++) {
				this.screenUpdationData[i] = ELEMENT_NOT_UPDATED ;
			}
		}

		// lastPacketRecievedTime and currentElementPacketId keep their values across the reset.
		this.startingPktId = startPktId;

		this.startTime = System.currentTimeMillis();
		this.endTime = 0;
		this.endingPacketId = 0;
		this.currentElementX = -1;
		this.currentElementY = -1;
		this.totalPacketsReceived = 0;
		this.lastUpdatedIndex = -1;

	}

	private void logCompletePass() {
		
		String msg = "StartTime: " + this.startTime 
				+ sp 
				+ "EndTime: " + this.endTime 
				+ sp 
				+ "Delta Time (EndTime - StartTime): " + (this.endTime - this.startTime) + "" 
				+ sp 
				+ "StartingPktCommandNo: " + this.startingPktId 
				+ sp 
				+ "EndingPktCommandNo: " + this.endingPacketId 
				+ sp 
				+ "ScreenWidth: " + this.screenWidth 
				+ sp 
				+ "ScreenHeight: " + this.screenHeight 
				+ sp 
				+ "CellWidth: " + this.elementWidth 
				+ sp 
				+ "CellHeight: " + this.elementHeight 
				+ sp 
				+ "Number of Cells in array: " + this.totalElements 
				+ sp 
				+ "TotalPacketsRecv: " + this.totalPacketsReceived 
				+ sp 
				+ "Screen Data: " + Arrays.toString(this.screenUpdationData);

		LoggingThread.getLogger().LogScreenUpdateDebug(msg);
	}

	/* This is the method which receives all the information from the screen update passes and then logging it */
	public void updateCurrentPass(int destX, int destY, int pktId) {

		// A pass started with id zero takes its starting id from the first packet it sees.
		if (this.startingPktId == 0) {
			this.startingPktId = pktId;
		}

		this.currentElementPacketId = pktId;
		this.currentElementX = destX;
		this.currentElementY = destY;
		this.lastPacketRecievedTime = System.currentTimeMillis();
		this.totalPacketsReceived++;

		int currentIndex = this.calculateIndex(destX, destY);

		// A cell already marked is only logged; totalPacketsReceived still counts the packet.
		if (this.screenUpdationData[currentIndex] == ELEMENT_UPDATED) {
			
			String msg = "Display data element being received more than one time in current pass. " + sp 
						+ "X: " + destX + sp 
						+ "Y: =" + destY + sp 
						+ "Array Index : " + currentIndex + sp 
						+ "PktCommandNo : " + pktId; 
			LoggingThread.getLogger().LogScreenUpdateDebug(msg);
		}
		else {
			this.screenUpdationData[currentIndex] = ELEMENT_UPDATED;
		}
		
		if (currentIndex > this.lastUpdatedIndex) {
			this.lastUpdatedIndex = currentIndex;
		}
	}

	private int calculateIndex(int destX, int destY) {

		int currentColumn = destX / this.elementWidth;
		// Row-major index: (300, 200) with 128-pixel cells and 15 columns is row 1, column 2,
		// index 17. Coordinates must lie inside the screen, since updateCurrentPass uses this
		// index directly on the array.
		int currentIndex = (destY / this.elementHeight) * this.columns + currentColumn;
		 
		return currentIndex;
	}
	
	public boolean isResolutionChanged() {
		return resolutionChanged;
	}

	/**
	 * Setting it true ends the next forward-moving pass and makes the next reset resize the grid,
	 * which clears the flag.
	 */
	public void setResolutionChanged(boolean resolutionChanged) {
		this.resolutionChanged = resolutionChanged;
	}
}
