package com.fenvafen.filemanager;

/**
 * What the media fragments (MediaDisplayFragment and its subclasses) ask of the screen that hosts
 * them, MediaDisplayActivity: the navigation bar and its remembered focus, the autoplay
 * (slideshow) state, and moving through the items of the current album. Every method is called on
 * the main thread.
 */
public interface MediaDisplayController {

	/** True while the navigation bar (the screen's floating bar and the fragment's controls) shows. */
	public boolean isShowingNavigationBar();

	/** Shows the navigation bar; it hides itself again after a while without input. */
	public void ShowNavigationBar();

	public void HideNavigationBar();

	/**
	 * Remembers which button of the floating bar had focus last (its position among the visible
	 * buttons), to give it focus again when the bar shows; -1 forgets it.
	 */
	public void setLastSelectedFloatingBarButtonIndex(int index);

	/** Same as setLastSelectedFloatingBarButtonIndex, by view id; -1 forgets it. */
	public void setLastSelectedFloatingBarButtonId(int id);

	/** Turns autoplay on without repeat: the items follow each other and it stops at the last. */
	public void startAutoPlay();

	public void stopAutoPlay();

	/** Turns autoplay on with repeat: after the last item it starts again from the first. */
	public void setAutoPlayRepeatModeOn();

	public boolean isAutoPlayOn();

	/** Only meaningful while isAutoPlayOn(). */
	public boolean isAutoPlayRepeatModeOn();

	/** Gives focus to the screen's default button; used when no remembered button can take it. */
	public void setDefaultFocus();

	/** Moves steps items forward (positive) or back (negative) in the current album. */
	public void loadJump(int steps);

	/**
	 * A command from a fragment; 202 is sent when a swipe is about to load the next or previous
	 * item.
	 */
	public void onControllerCommand(int command);

	public void loadNext();

	public void loadPrevious();

	/** How far the download of the current item has got, for its player; null when the item is here whole. */
	public OLQ.OLQInputStream.GetAvailableBytes getCurrentItemDownload();
}
