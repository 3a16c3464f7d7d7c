package com.fenvafen.filemanager;

import OLQ.AlbumSourceManager;
import OLQ.CCommonData;
import OLQ.CFileFolderEnvelop;
import OLQ.COlqManager;
import OLQ.CUIClientInterface;
import OLQ.ConnectDisconnectLogAPI;
import OLQ.FilesAttributesDetails;
import OLQ.LoggingThread;
import OLQ.OLQInputStream;
import OLQ.OLQPlayerDataSource;
import OLQ.OLQUIInterface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo and video viewer ("Photos" in the remote display's drawer). It shows the items of an
 * album source, one at a time: the drop-off folders on the host PC (while connected) or the items
 * saved on this device. AlbumSourceManager does the listing and downloading on its own threads
 * and reports back through CCommonData.m_CInterface, whose messages reach this screen as
 * CCommonData.m_currentUI; the file listings and file statuses among them are handed to
 * CCommonData.m_remoteAlbumMethods, which waits for them.
 * 
 * The current item is shown by a fragment chosen by its type: MediaItemFragment for images and
 * audio/video, MediaDisplayMessageFragment for everything else (loading, no items, errors). A
 * floating bar at the top (source, album, save, delete, back) and the fragment's controls at the
 * bottom make up the navigation bar; a tap or a key shows it, and it hides itself after
 * NAVIGATION_BAR_DELAY. With the bar hidden, left and right move through the album.
 * 
 * Started from RemoteDisplayActivity with "from_display" = true after the desktop session was
 * paused; leaving starts RemoteDisplayActivity again with "from_album" = true, which resumes it.
 */
public class MediaDisplayActivity extends AppCompatActivity implements MediaDisplayController, OLQUIInterface {

	private static final String TAG = "MediaDisplayActivity";

	/** Slots of AlbumSourceManager: its SOURCE_DROPOFF and SOURCE_LOCAL. */
	private static final int SOURCE_DROPOFF = 0;
	private static final int SOURCE_LOCAL = 1;

	/** Command a fragment sends just before a swipe loads the next or previous item. */
	private static final int COMMAND_SWIPE = 202;

	/** The navigation bar hides itself after this long without input, in milliseconds. */
	private static final long NAVIGATION_BAR_DELAY = 5000;

	/** Seconds an item shows during autoplay when the "slideshowInterval" setting is not usable. */
	private static final int DEFAULT_SLIDESHOW_INTERVAL = 3;

	/** File statuses that end a delete on the host (CFileManager.processDeleteFileFolder). */
	private static final int OLQ_STATUS_DELETED = 2;
	private static final int OLQ_STATUS_UNABLE_TO_DELETE = 5;
	private static final int OLQ_STATUS_OTHER_ERROR_IN_DELETION = 37;

	/** arg2 of AA_MESSAGE_SPECIAL_DELETE when the host refused a delete; 48 (0x30) is this device. */
	private static final int SPECIAL_DELETE_HOST_FAILED = 49;

	private AlbumSourceManager m_albumManager = null;
	/** Opened from the remote display, which is to be resumed on the way out. */
	private boolean m_fromDisplay = false;
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	private MediaItemFragment m_itemFragment = null;
	private MediaDisplayMessageFragment m_messageFragment = null;
	/** The fragment in the container, or the one being put there. */
	private MediaDisplayFragment m_currentFragment = null;
	/** The item the item fragment shows; kept so that a repeated update does not restart a video. */
	private String m_shownFilePath = null;
	private int m_shownIndex = -1;
	private int m_shownTotal = -1;

	/** What to show once the fragments may change again (they may not while the state is saved). */
	private boolean m_pendingItemUpdate = false;
	private String m_pendingMessage = null;

	private View m_rootView = null;
	private LinearLayout m_floatingBar = null;
	private Button m_btnSource = null;
	private Button m_btnAlbum = null;
	private Button m_btnSave = null;
	private Button m_btnDelete = null;
	private Button m_btnClose = null;

	private boolean m_showingNavigationBar = false;
	private int m_lastSelectedFloatingBarButtonIndex = -1;
	private int m_lastSelectedFloatingBarButtonId = -1;

	private boolean m_autoPlayOn = false;
	private boolean m_autoPlayRepeat = false;

	/** The download CFileManager reports progress of (the item's name), its percentage, and whether it has ended. */
	private volatile String m_downloadName = null;
	private volatile int m_downloadPercent = 0;
	private volatile boolean m_downloadEnded = false;

	/** A delete on the host was sent; the album is listed again when its status arrives. */
	private boolean m_deletePending = false;
	/** After a delete on this device: the position to go back to once the album was listed again. */
	private int m_restoreIndexAfterRefresh = -1;

	private final Runnable m_hideNavigationBar = new Runnable() {
		@Override
		public void run() {
			HideNavigationBar();
		}
	};

	private final Runnable m_autoPlayStep = new Runnable() {
		@Override
		public void run() {
			autoPlayStep();
		}
	};

	/**
	 * Remembers the floating bar button that gets focus, and makes the fragment forget its own, so
	 * that only one remembered focus is in play at a time.
	 */
	private final View.OnFocusChangeListener m_floatingBarFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && m_showingNavigationBar) {
				m_lastSelectedFloatingBarButtonId = v.getId();
				m_lastSelectedFloatingBarButtonIndex = getVisibleFloatingBarButtons().indexOf(v);
				MediaDisplayFragment.LAST_FOCUSED_CONTROLS_TOOLBAR_BUTTON_ID = -1;
				MediaDisplayFragment.LAST_FOCUSED_CONTROLS_TOOLBAR_BUTTON_INDEX = -1;
			}
		}
	};

	private final View.OnClickListener m_floatingBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_media_source)
				selectSource();
			else if (id == R.id.btn_media_album)
				m_albumManager.SelectSubSourceTrigger(MediaDisplayActivity.this);
			else if (id == R.id.btn_media_save)
				saveCurrentItem();
			else if (id == R.id.btn_media_delete)
				confirmDeleteCurrentItem();
			else if (id == R.id.btn_media_close)
				closeViewer();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments take this controller in their constructors, so the system could not
		// re-create them from a saved state: the screen always starts afresh.
		super.onCreate(null);
		setContentView(R.layout.media_display_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		m_fromDisplay = getIntent().getBooleanExtra("from_display", false);
		// From here on the connection's messages come to this screen
		CCommonData.m_currentUI = this;

		m_rootView = findViewById(R.id.media_display_root);
		m_floatingBar = findViewById(R.id.media_display_floating_bar);
		m_btnSource = findViewById(R.id.btn_media_source);
		m_btnAlbum = findViewById(R.id.btn_media_album);
		m_btnSave = findViewById(R.id.btn_media_save);
		m_btnDelete = findViewById(R.id.btn_media_delete);
		m_btnClose = findViewById(R.id.btn_media_close);
		for (View button : getFloatingBarButtons()) {
			button.setOnClickListener(m_floatingBarClickListener);
			button.setOnFocusChangeListener(m_floatingBarFocusListener);
		}
		m_btnClose.setText(m_fromDisplay ? R.string.media2_back_to_desktop : R.string.media2_close);
		m_floatingBar.setVisibility(View.GONE);

		m_itemFragment = new MediaItemFragment(this);
		m_messageFragment = new MediaDisplayMessageFragment(this);

		// The sources report through the client interface; without it nothing could arrive
		if (CCommonData.m_CInterface == null) {
			LoggingThread.getLogger().LogError("MediaDisplayActivity.onCreate", "No client interface: the album cannot be shown");
			showMessage(getString(R.string.media2_not_available));
			return;
		}

		boolean connected = isConnectedToHost();
		m_albumManager = new AlbumSourceManager(!connected, this);
		showMessage(getString(R.string.media2_loading));
		// The drop-off albums need the host's file manager; otherwise start with this device's items
		if (connected && CCommonData.m_OlqManager.m_IsFLQPktArrived)
			m_albumManager.SetCurrentSourceTrigger(SOURCE_DROPOFF, -1);
		else
			m_albumManager.SetCurrentSourceTrigger(SOURCE_LOCAL, -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CCommonData.m_currentUI = this;

		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MediaDisplayActivity");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

		if (m_autoPlayOn)
			scheduleAutoPlay();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Updates that came while the state was saved
		if (m_pendingItemUpdate)
			showCurrentItem();
		else if (m_pendingMessage != null)
			showMessage(m_pendingMessage);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Autoplay waits while the screen is not in front
		m_handler.removeCallbacks(m_autoPlayStep);
	}

	@Override
	protected void onDestroy() {
		m_handler.removeCallbacksAndMessages(null);
		if (m_albumManager != null) {
			m_albumManager.DismissPopupDialog();
			m_albumManager.ShutDown();
			m_albumManager = null;
		}
		super.onDestroy();
	}

	/**
	 * Back hides the navigation bar first; with the bar hidden it leaves the viewer.
	 */
	@Override
	public void onBackPressed() {
		if (m_showingNavigationBar)
			HideNavigationBar();
		else
			closeViewer();
	}

	/**
	 * Remote control keys. While the navigation bar shows, keys move the focus through it as usual
	 * (and keep it up); while it is hidden, left and right go through the album, the media keys
	 * go to the fragment, and the other direction and select keys bring the bar up. The keys
	 * handled here act on release.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		boolean keyUp = (event.getAction() == KeyEvent.ACTION_UP);

		if (m_showingNavigationBar) {
			resetNavigationBarTimer();
			if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
				if (keyUp)
					HideNavigationBar();
				return true;
			}
			return super.dispatchKeyEvent(event);
		}

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				if (keyUp)
					loadPrevious();
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				if (keyUp)
					loadNext();
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			case KeyEvent.KEYCODE_MENU:
				if (keyUp)
					ShowNavigationBar();
				return true;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				if (keyUp && m_currentFragment != null && m_currentFragment.getView() != null)
					m_currentFragment.handleKeyEvent(keyCode);
				return true;
			case KeyEvent.KEYCODE_ESCAPE:
			case KeyEvent.KEYCODE_BUTTON_B:
				if (keyUp)
					onBackPressed();
				return true;
			default:
				break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touching the bar keeps it up
		if (m_showingNavigationBar)
			resetNavigationBarTimer();
		return super.dispatchTouchEvent(ev);
	}

	/*************************************************
	 *        Messages from the connection
	 *************************************************/

	@Override
	public void handleMessage(Message msg) {
		CUIClientInterface.MessageList ml = CUIClientInterface.MessageList.lookup(msg.arg1);
		if (ml == null)
			return;

		switch (ml) {
			// RemoteAlbumMethods waits for these two after each request it makes
			case AA_MESSAGE_FOLDER_LISTING:
				if (CCommonData.m_remoteAlbumMethods != null)
					CCommonData.m_remoteAlbumMethods.getFolderListing((CFileFolderEnvelop) msg.obj);
				break;

			// A download has started / got on: a video plays while it downloads
			case AA_MESSAGE_STATUS_UPDATE_PB_NAME:
				m_downloadPercent = 0;
				m_downloadEnded = false;
				m_downloadName = (String) msg.obj;
				break;

			case AA_MESSAGE_STATUS_UPDATE_PB:
				m_downloadPercent = Math.max(0, msg.arg2);
				if (m_currentFragment == m_messageFragment)
					showCurrentItem();
				break;

			case AA_MESSAGE_FLQ_STATUS_MESSAGE:
				m_downloadEnded = true;
				if (CCommonData.m_remoteAlbumMethods != null)
					CCommonData.m_remoteAlbumMethods.processingStatus(msg.arg2, (msg.obj instanceof String) ? (String) msg.obj : null);
				// The drop-off source deletes on the host without waiting; list the album again
				// once the host has answered, so that the deleted item is gone
				if (m_deletePending && isDeleteStatus(msg.arg2)) {
					m_deletePending = false;
					if (m_albumManager != null)
						m_albumManager.refreshCurrentSourceTrigger();
				}
				break;

			case AA_MESSAGE_ALBUM_UPDATE_VIEW:
				showCurrentItem();
				break;

			case AA_MESSAGE_NO_FILE_FOUND:
				m_restoreIndexAfterRefresh = -1;
				updateFloatingBar();
				showMessage(getString(R.string.media2_no_files));
				break;

			case AA_MESSAGE_SPECIAL_DELETE:
				Toast.makeText(this, (msg.arg2 == SPECIAL_DELETE_HOST_FAILED) ? R.string.media2_delete_failed_host
						: R.string.media2_delete_failed_device, Toast.LENGTH_LONG).show();
				break;

			// A tap on the fragment
			case AA_MESSAGE_MOUSE_TAP_EVENT:
				if (m_showingNavigationBar)
					HideNavigationBar();
				else
					ShowNavigationBar();
				break;

			case AA_MESSAGE_STATUS_CON_EXPN_VIA_KEEP_ALIVE_PCKT:
				// The host has gone quiet: end the connection like the other screens do; the
				// disconnect message follows
				if (isConnectedToHost() && CCommonData.m_client != null
						&& CCommonData.m_OlqManager.GetConnectionState() != COlqManager.ConnectionStates.CONNECTION_STATE_DISCONNECTION_STARTED) {
					CCommonData.m_client.disconnect(false);
					new ConnectDisconnectLogAPI(this).disconnectionLogUsingVolley();
				}
				break;

			case AA_MESSAGE_STATUS_DISCON_BY_USER:
			case AA_MESSAGE_STATUS_DISCON_BY_SYSTEM:
			case AA_MESSAGE_STATUS_CONNECTION_ERROR:
				onConnectionLost();
				break;

			default:
				break;
		}
	}

	@Override
	public String whoAmI() {
		return "MediaDisplayActivity UI";
	}

	/**
	 * The viewer shows no host desktop, so it has no host cursor to draw; the paused display
	 * session sends none anyway (cursor updates go to CCommonData.m_ConnectionTarget).
	 */
	@Override
	public void DrawCursor(Bitmap img, int x, int y) {
		Log.d(TAG, "DrawCursor ignored: no desktop shown");
	}

	private void onConnectionLost() {
		LoggingThread.getLogger().LogInfo("MediaDisplayActivity.onConnectionLost", "Connection to the host ended");
		if (m_albumManager != null)
			m_albumManager.TriggerOffline();
		m_deletePending = false;
		updateFloatingBar();
		Toast.makeText(this, R.string.media2_connection_lost, Toast.LENGTH_LONG).show();
	}

	/*************************************************
	 *        Showing the current item
	 *************************************************/

	/**
	 * Shows the source's current item in the fragment for its type, or a message when it cannot
	 * be shown yet (still downloading) or at all.
	 */
	private void showCurrentItem() {
		if (m_albumManager == null || isFinishing() || isDestroyed())
			return;
		if (getSupportFragmentManager().isStateSaved()) {
			m_pendingItemUpdate = true;
			m_pendingMessage = null;
			return;
		}
		m_pendingItemUpdate = false;
		updateFloatingBar();

		int index = m_albumManager.GetCurrentIndex();
		int total = m_albumManager.GetTotalItemsCount();

		// Listing this device's items again after a delete starts at the first item: go back to
		// where the deleted one was. The jump sends its own update.
		if (m_restoreIndexAfterRefresh >= 0) {
			int target = Math.min(m_restoreIndexAfterRefresh, total - 1);
			m_restoreIndexAfterRefresh = -1;
			if (target > index && m_albumManager.JumpItemBy(target - index))
				return;
		}

		FilesAttributesDetails item = m_albumManager.GetCurrentItemDetails();
		if (item == null) {
			showMessage(getString(R.string.media2_no_files));
			return;
		}
		boolean playsWhileDownloading = item.m_type == FilesAttributesDetails.FileType.AUDIO_VIDEO_FILE
				&& item.m_name.equals(m_downloadName) && !m_downloadEnded && m_downloadPercent > 0;
		if (!m_albumManager.CurrentItemDownloaded() && !playsWhileDownloading) {
			showMessage(getString(R.string.media2_loading_item, item.m_name));
			return;
		}
		if (item.m_type != FilesAttributesDetails.FileType.IMAGE_FILE
				&& item.m_type != FilesAttributesDetails.FileType.AUDIO_VIDEO_FILE) {
			showMessage(getString(R.string.media2_unknown_type, item.m_name));
			return;
		}
		String filePath = item.m_local_path + "/" + item.m_name;
		if (!new File(filePath).exists()) {
			showMessage(getString(R.string.media2_not_downloaded, item.m_name));
			return;
		}

		// The same item again (a download finished for another one): leave it, a video plays on
		if (m_currentFragment == m_itemFragment && m_itemFragment.isAdded()
				&& filePath.equals(m_shownFilePath) && index == m_shownIndex && total == m_shownTotal)
			return;

		m_shownFilePath = filePath;
		m_shownIndex = index;
		m_shownTotal = total;
		if (m_currentFragment == m_itemFragment && m_itemFragment.isAdded()) {
			m_itemFragment.showMedia(item, index, total, getLocationText(), m_albumManager.CurrentItemContainer());
		}
		else {
			m_itemFragment.setFileDetails(item, index, total, getLocationText(), m_albumManager.CurrentItemContainer());
			showFragment(m_itemFragment);
		}

		// A new item gets the full autoplay interval
		if (m_autoPlayOn)
			scheduleAutoPlay();
	}

	/**
	 * Shows a text in place of the media.
	 */
	private void showMessage(String message) {
		if (isFinishing() || isDestroyed())
			return;
		if (getSupportFragmentManager().isStateSaved()) {
			m_pendingMessage = message;
			m_pendingItemUpdate = false;
			return;
		}
		m_pendingMessage = null;
		m_shownFilePath = null;

		if (m_currentFragment == m_messageFragment && m_messageFragment.isAdded()) {
			if (message.equals(m_messageFragment.getMessage()))
				return;
			m_messageFragment.setMessage(message);
			m_messageFragment.reloadFragment();
		}
		else {
			m_messageFragment.setMessage(message);
			showFragment(m_messageFragment);
		}
	}

	/**
	 * Puts fragment in the container in place of the other one. The transaction runs at once, so
	 * that the fragment is added (and may reload itself) as soon as this returns.
	 */
	private void showFragment(MediaDisplayFragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		m_currentFragment = fragment;
		fm.beginTransaction().replace(R.id.media_display_fragment_container, fragment).commit();
		fm.executePendingTransactions();
	}

	/**
	 * Where the current item is: the host PC for the drop-off albums, this device otherwise.
	 */
	private String getLocationText() {
		if (m_albumManager != null && m_albumManager.GetCurrentSource() == SOURCE_DROPOFF) {
			if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd != null
					&& CCommonData.m_OlqManager.m_ProfRecd.m_MachineName != null)
				return getString(R.string.media2_location_host, CCommonData.m_OlqManager.m_ProfRecd.m_MachineName);
			return getString(R.string.media2_location_host_unknown);
		}
		return getString(R.string.media2_location_device);
	}

	/**
	 * Only the buttons that apply to the current source and item show: albums and saving exist
	 * for the drop-off source only, and a host item can be deleted only while connected.
	 */
	private void updateFloatingBar() {
		int source = (m_albumManager != null) ? m_albumManager.GetCurrentSource() : -1;
		boolean hasItem = (m_albumManager != null) && (m_albumManager.GetCurrentItemDetails() != null);

		m_btnSource.setVisibility((m_albumManager != null) ? View.VISIBLE : View.GONE);
		m_btnAlbum.setVisibility((source == SOURCE_DROPOFF) ? View.VISIBLE : View.GONE);
		m_btnSave.setVisibility((source == SOURCE_DROPOFF && hasItem) ? View.VISIBLE : View.GONE);
		m_btnDelete.setVisibility((hasItem && (source != SOURCE_DROPOFF || isConnectedToHost())) ? View.VISIBLE : View.GONE);
	}

	/*************************************************
	 *        Floating bar actions
	 *************************************************/

	private void selectSource() {
		// The source list asks the manager whether the host is connected
		if (CCommonData.m_OlqManager == null) {
			Toast.makeText(this, R.string.media2_only_local, Toast.LENGTH_LONG).show();
			return;
		}
		m_albumManager.SelectSourceTrigger(this);
	}

	private void saveCurrentItem() {
		int result = m_albumManager.SaveToLocalSource(0);
		int messageId;
		if (result == 0)
			messageId = R.string.media2_saved;
		else if (result == -2)
			messageId = R.string.media2_save_not_downloaded;
		else
			messageId = R.string.media2_save_already_local;
		Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
	}

	private void confirmDeleteCurrentItem() {
		String name = m_albumManager.CurrentItemName();
		if (name == null)
			return;
		boolean onHost = (m_albumManager.GetCurrentSource() == SOURCE_DROPOFF);

		new AlertDialog.Builder(this)
				.setTitle(R.string.media2_delete_title)
				.setMessage(getString(onHost ? R.string.media2_delete_host_message : R.string.media2_delete_local_message, name))
				.setPositiveButton(R.string.media2_delete, (dialog, which) -> deleteCurrentItem())
				.setNegativeButton(R.string.STR_CANCEL, null)
				.show();
	}

	/**
	 * Deletes the current item, then lists the album again: at once for this device's items, after
	 * the host's answer for the drop-off ones (see AA_MESSAGE_FLQ_STATUS_MESSAGE).
	 */
	private void deleteCurrentItem() {
		if (m_albumManager == null)
			return;
		int source = m_albumManager.GetCurrentSource();
		int index = m_albumManager.GetCurrentIndex();
		if (m_albumManager.deleteCurrentFileTrigger(index) != 0)
			return;

		showMessage(getString(R.string.media2_deleting));
		if (source == SOURCE_DROPOFF) {
			m_deletePending = true;
		}
		else {
			m_restoreIndexAfterRefresh = index;
			m_albumManager.refreshCurrentSourceTrigger();
		}
	}

	/**
	 * Leaves the viewer; back to the remote display, which resumes its session, when it came from
	 * there.
	 */
	private void closeViewer() {
		stopAutoPlay();
		if (m_fromDisplay) {
			Intent intent = new Intent(this, RemoteDisplayActivity.class);
			intent.putExtra("from_album", true);
			startActivity(intent);
		}
		finish();
	}

	/*************************************************
	 *        MediaDisplayController
	 *************************************************/

	@Override
	public boolean isShowingNavigationBar() {
		return m_showingNavigationBar;
	}

	@Override
	public void ShowNavigationBar() {
		boolean wasShowing = m_showingNavigationBar;
		m_showingNavigationBar = true;
		updateFloatingBar();
		m_floatingBar.setVisibility(View.VISIBLE);
		if (m_currentFragment != null && m_currentFragment.getView() != null)
			m_currentFragment.enableNavUI();
		resetNavigationBarTimer();

		// On TV the focus goes to the button used last; posted, because a fragment view that is
		// being created cannot take focus yet
		if (isTv()) {
			View focused = getCurrentFocus();
			if (!wasShowing || focused == null || !focused.isShown()) {
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						restoreNavigationBarFocus();
					}
				});
			}
		}
	}

	@Override
	public void HideNavigationBar() {
		m_handler.removeCallbacks(m_hideNavigationBar);
		m_showingNavigationBar = false;
		m_floatingBar.setVisibility(View.GONE);
		if (m_currentFragment != null && m_currentFragment.getView() != null)
			m_currentFragment.disableNavUI();
		m_rootView.requestFocus();
	}

	@Override
	public void setLastSelectedFloatingBarButtonIndex(int index) {
		m_lastSelectedFloatingBarButtonIndex = index;
	}

	@Override
	public void setLastSelectedFloatingBarButtonId(int id) {
		m_lastSelectedFloatingBarButtonId = id;
	}

	@Override
	public void startAutoPlay() {
		m_autoPlayOn = true;
		m_autoPlayRepeat = false;
		scheduleAutoPlay();
	}

	@Override
	public void stopAutoPlay() {
		m_autoPlayOn = false;
		m_autoPlayRepeat = false;
		m_handler.removeCallbacks(m_autoPlayStep);
	}

	@Override
	public void setAutoPlayRepeatModeOn() {
		m_autoPlayOn = true;
		m_autoPlayRepeat = true;
		scheduleAutoPlay();
	}

	@Override
	public boolean isAutoPlayOn() {
		return m_autoPlayOn;
	}

	@Override
	public boolean isAutoPlayRepeatModeOn() {
		return m_autoPlayRepeat;
	}

	/**
	 * The first button of the floating bar that can take focus, else the fragment's view.
	 */
	@Override
	public void setDefaultFocus() {
		List<View> buttons = getVisibleFloatingBarButtons();
		if (!buttons.isEmpty())
			buttons.get(0).requestFocus();
		else if (m_currentFragment != null && m_currentFragment.getView() != null)
			m_currentFragment.getView().requestFocus();
	}

	/**
	 * Steps past either end stop at the first or last item, so "Jump to End" (which passes the
	 * number of items) lands on the last one.
	 */
	@Override
	public void loadJump(int steps) {
		if (m_albumManager == null)
			return;
		int index = m_albumManager.GetCurrentIndex();
		int total = m_albumManager.GetTotalItemsCount();
		if (total <= 0 || index < 0)
			return;

		int target = Math.max(0, Math.min(index + steps, total - 1));
		if (target != index && m_albumManager.JumpItemBy(target - index))
			showLoadingIfNotDownloaded();
	}

	/**
	 * COMMAND_SWIPE: the user is moving by hand, so autoplay counts its interval again from now.
	 */
	@Override
	public void onControllerCommand(int command) {
		if (command == COMMAND_SWIPE) {
			if (m_autoPlayOn)
				scheduleAutoPlay();
		}
		else {
			Log.d(TAG, "onControllerCommand: unknown command " + command);
		}
	}

	@Override
	public void loadNext() {
		if (m_albumManager == null)
			return;
		if (m_albumManager.LoadNextItem())
			showLoadingIfNotDownloaded();
		else if (m_albumManager.GetTotalItemsCount() > 0)
			Toast.makeText(this, R.string.media2_last_item, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void loadPrevious() {
		if (m_albumManager == null)
			return;
		if (m_albumManager.LoadPreviousItem())
			showLoadingIfNotDownloaded();
		else if (m_albumManager.GetTotalItemsCount() > 0)
			Toast.makeText(this, R.string.media2_first_item, Toast.LENGTH_SHORT).show();
	}

	@Override
	public OLQInputStream.GetAvailableBytes getCurrentItemDownload() {
		FilesAttributesDetails item = m_albumManager.GetCurrentItemDetails();
		if (item == null || m_albumManager.CurrentItemDownloaded())
			return null;
		String name = item.m_name;
		long size = item.m_size;
		return new OLQInputStream.GetAvailableBytes() {
			@Override
			public long getAvailableBytes() {
				return size * m_downloadPercent / 100;
			}

			@Override
			public boolean isDownloadComplete() {
				return m_downloadEnded || !name.equals(m_downloadName);
			}
		};
	}

	/**
	 * After a move: an item that still has to come from the host is being downloaded by the
	 * source, which sends AA_MESSAGE_ALBUM_UPDATE_VIEW when it is here.
	 */
	private void showLoadingIfNotDownloaded() {
		if (!m_albumManager.CurrentItemDownloaded()) {
			String name = m_albumManager.CurrentItemName();
			showMessage(getString(R.string.media2_loading_item, (name != null) ? name : ""));
		}
	}

	/*************************************************
	 *        Navigation bar and autoplay helpers
	 *************************************************/

	private void resetNavigationBarTimer() {
		m_handler.removeCallbacks(m_hideNavigationBar);
		m_handler.postDelayed(m_hideNavigationBar, NAVIGATION_BAR_DELAY);
	}

	/**
	 * The floating bar button remembered last (by id, else the nearest visible one at or before
	 * its position); without one, the fragment's remembered control, which falls back to
	 * setDefaultFocus.
	 */
	private void restoreNavigationBarFocus() {
		if (!m_showingNavigationBar)
			return;

		if (m_lastSelectedFloatingBarButtonId != -1 || m_lastSelectedFloatingBarButtonIndex != -1) {
			List<View> buttons = getVisibleFloatingBarButtons();
			View last = (m_lastSelectedFloatingBarButtonId != -1) ? m_floatingBar.findViewById(m_lastSelectedFloatingBarButtonId) : null;
			if (last == null || !buttons.contains(last)) {
				last = null;
				int i = Math.min(m_lastSelectedFloatingBarButtonIndex, buttons.size() - 1);
				if (i >= 0)
					last = buttons.get(i);
			}
			if (last != null)
				last.requestFocus();
			else
				setDefaultFocus();
		}
		else if (m_currentFragment != null && m_currentFragment.getView() != null) {
			m_currentFragment.setFocusToLastSelectedToolbarButton();
		}
		else {
			setDefaultFocus();
		}
	}

	private List<View> getFloatingBarButtons() {
		List<View> buttons = new ArrayList<View>();
		buttons.add(m_btnSource);
		buttons.add(m_btnAlbum);
		buttons.add(m_btnSave);
		buttons.add(m_btnDelete);
		buttons.add(m_btnClose);
		return buttons;
	}

	private List<View> getVisibleFloatingBarButtons() {
		List<View> buttons = new ArrayList<View>();
		for (View button : getFloatingBarButtons()) {
			if (button.getVisibility() == View.VISIBLE && button.isEnabled())
				buttons.add(button);
		}
		return buttons;
	}

	private void scheduleAutoPlay() {
		m_handler.removeCallbacks(m_autoPlayStep);
		if (m_autoPlayOn)
			m_handler.postDelayed(m_autoPlayStep, getSlideshowInterval());
	}

	/**
	 * The "slideshowInterval" setting (seconds, from the developer settings) in milliseconds; it
	 * is stored as typed, so values below 1 fall back to the default.
	 */
	private long getSlideshowInterval() {
		int seconds = CCommonData.getSettingsInt("slideshowInterval", DEFAULT_SLIDESHOW_INTERVAL);
		if (seconds < 1)
			seconds = DEFAULT_SLIDESHOW_INTERVAL;
		return seconds * 1000L;
	}

	/**
	 * One autoplay tick: moves on unless the item is still downloading or a video is still
	 * playing. At the last item it starts again from the first with repeat, else autoplay ends.
	 */
	private void autoPlayStep() {
		if (!m_autoPlayOn || m_albumManager == null)
			return;

		boolean waiting = (m_albumManager.GetCurrentItemDetails() != null && !m_albumManager.CurrentItemDownloaded())
				|| (m_currentFragment == m_itemFragment && m_itemFragment.isShowingVideo() && !m_itemFragment.isStateEndedPlaying());
		int index = m_albumManager.GetCurrentIndex();
		int total = m_albumManager.GetTotalItemsCount();
		if (!waiting && total > 0 && index >= 0) {
			if (index < total - 1) {
				if (m_albumManager.LoadNextItem())
					showLoadingIfNotDownloaded();
			}
			else if (m_autoPlayRepeat) {
				loadJump(-index);
			}
			else {
				// setAutoplayOff also shows the autoplay button as off
				if (m_currentFragment != null && m_currentFragment.getView() != null)
					m_currentFragment.setAutoplayOff();
				else
					stopAutoPlay();
				return;
			}
		}
		scheduleAutoPlay();
	}

	private boolean isConnectedToHost() {
		return CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected();
	}

	private static boolean isTv() {
		return CCommonData.m_OlqAppType == 6 || CCommonData.m_OlqAppType == 7;
	}

	private static boolean isDeleteStatus(int status) {
		return status == OLQ_STATUS_DELETED || status == OLQ_STATUS_UNABLE_TO_DELETE
				|| status == OLQ_STATUS_OTHER_ERROR_IN_DELETION;
	}

	/*************************************************
	 *        The fragment for images and audio/video
	 *************************************************/

	/**
	 * Shows one downloaded item: an image scaled to the screen (turned as its EXIF orientation
	 * says), or an audio/video file played with ExoPlayer from the start, also while it is still
	 * downloading (OLQPlayerDataSource waits for the bytes). Its controls bar (the
	 * lower part of the navigation bar) has previous/next, the jump dialogs, the file details,
	 * the autoplay state and share.
	 */
	public static class MediaItemFragment extends MediaDisplayFragment {

		private ImageView m_imageView = null;
		private VideoView m_videoView = null;
		private ExoPlayer m_player = null;
		/** The item is audio or video (played by m_player on m_videoView's surface). */
		private boolean m_isVideo = false;

		public MediaItemFragment(MediaDisplayController mediaDisplayController) {
			super(mediaDisplayController);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.media_display_item_fragment, container, false);
			m_imageView = rootView.findViewById(R.id.media_item_image);
			m_videoView = rootView.findViewById(R.id.media_item_video);

			controlsButtonBar = rootView.findViewById(R.id.media_item_controls);
			showFileDetails = rootView.findViewById(R.id.media_item_details);
			btnAutoPlayOff = rootView.findViewById(R.id.media_item_autoplay_off);
			btnAutoPlayOn = rootView.findViewById(R.id.media_item_autoplay_on);
			btnAutoPlayRepeat = rootView.findViewById(R.id.media_item_autoplay_repeat);
			Button btnJumpPrevious = rootView.findViewById(R.id.media_item_jump_previous);
			Button btnPrevious = rootView.findViewById(R.id.media_item_previous);
			Button btnNext = rootView.findViewById(R.id.media_item_next);
			Button btnJumpNext = rootView.findViewById(R.id.media_item_jump_next);
			Button btnShare = rootView.findViewById(R.id.media_item_share);

			boolean hasPrevious = currentFileIndex > 0;
			boolean hasNext = currentFileIndex < totalFilesInCurrentFolder - 1;
			btnJumpPrevious.setEnabled(hasPrevious);
			btnPrevious.setEnabled(hasPrevious);
			btnNext.setEnabled(hasNext);
			btnJumpNext.setEnabled(hasNext);

			btnJumpPrevious.setOnClickListener(v -> showDialogForNextPreviousJump(getJumpPreviousOptionslist()));
			btnPrevious.setOnClickListener(v -> mediaDisplayController.loadPrevious());
			btnNext.setOnClickListener(v -> mediaDisplayController.loadNext());
			btnJumpNext.setOnClickListener(v -> showDialogForNextPreviousJump(getJumpNextOptionslist()));
			showFileDetails.setOnClickListener(v -> showFileDetailsDialog());
			// The autoplay button goes round off -> on -> repeat -> off; focus follows to the
			// button that replaces it
			btnAutoPlayOff.setOnClickListener(v -> setAutoplayOn(true));
			btnAutoPlayOn.setOnClickListener(v -> setAutoplayRepeat(true));
			btnAutoPlayRepeat.setOnClickListener(v -> setAutoplayOff(true));
			btnShare.setOnClickListener(v -> shareCurrentMediaFile());

			// Taps and swipes on the picture go to the shared gesture detector
			rootView.setOnTouchListener((v, event) -> {
				mDetector.onTouchEvent(event);
				return true;
			});

			m_isVideo = (fileAttributesDetails != null
					&& fileAttributesDetails.m_type == FilesAttributesDetails.FileType.AUDIO_VIDEO_FILE);
			if (m_isVideo)
				showVideo();
			else
				showImage();
			return rootView;
		}

		@Override
		public void onPause() {
			super.onPause();
			if (m_player != null)
				m_player.pause();
		}

		@Override
		public void onResume() {
			super.onResume();
			if (m_player != null && !isStateEndedPlaying)
				m_player.play();
		}

		@Override
		public void onDestroyView() {
			if (m_player != null)
				m_player.release();
			m_player = null;
			super.onDestroyView();
		}

		@Override
		public void enableNavUI() {
			if (controlsButtonBar != null)
				controlsButtonBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void disableNavUI() {
			if (controlsButtonBar != null)
				controlsButtonBar.setVisibility(View.GONE);
		}

		/**
		 * Up/down (also from vertical swipes) show or hide the navigation bar; the play/pause keys
		 * pause and resume a video, and turn autoplay on and off for an image.
		 */
		@Override
		public void handleKeyEvent(int keyCode) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (mediaDisplayController.isShowingNavigationBar())
						mediaDisplayController.HideNavigationBar();
					else
						mediaDisplayController.ShowNavigationBar();
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				case KeyEvent.KEYCODE_MEDIA_PLAY:
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					if (m_player != null) {
						boolean play = (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
								|| (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && !m_player.getPlayWhenReady());
						if (play) {
							isStateEndedPlaying = false;
							m_player.play();
						}
						else {
							m_player.pause();
						}
					}
					else if (mediaDisplayController.isAutoPlayOn()) {
						setAutoplayOff();
					}
					else {
						setAutoplayOn();
					}
					break;
				default:
					break;
			}
		}

		/** True when the item is audio or video. */
		public boolean isShowingVideo() {
			return m_isVideo;
		}

		private void showVideo() {
			m_imageView.setVisibility(View.GONE);
			m_videoView.setVisibility(View.VISIBLE);
			OLQInputStream.GetAvailableBytes download = mediaDisplayController.getCurrentItemDownload();
			Uri uri = Uri.fromFile(new File(filePath));
			m_player = new ExoPlayer.Builder(requireContext()).setMediaSourceFactory(new ProgressiveMediaSource.Factory(
					() -> new OLQPlayerDataSource(download, new DataSpec(uri)))).build();
			m_player.setVideoSurfaceView(m_videoView);
			m_player.addListener(new Player.Listener() {
				@Override
				public void onPlaybackStateChanged(int state) {
					if (state == Player.STATE_ENDED)
						isStateEndedPlaying = true;
				}

				@Override
				public void onPlayerError(PlaybackException error) {
					// Counts as played, so that autoplay moves on
					isStateEndedPlaying = true;
					if (getActivity() != null)
						Toast.makeText(getActivity(), R.string.media2_cannot_open, Toast.LENGTH_SHORT).show();
				}
			});
			m_player.setMediaItem(MediaItem.fromUri(uri));
			m_player.setPlayWhenReady(true);
			m_player.prepare();
		}

		private void showImage() {
			m_videoView.setVisibility(View.GONE);
			m_imageView.setVisibility(View.VISIBLE);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			Bitmap bitmap = decodeImage(filePath, metrics.widthPixels, metrics.heightPixels);
			m_imageView.setImageBitmap(bitmap);
			if (bitmap == null && getActivity() != null)
				Toast.makeText(getActivity(), R.string.media2_cannot_open, Toast.LENGTH_SHORT).show();
		}

		/**
		 * The image at path, subsampled to about the given size and turned upright; null when it
		 * cannot be read.
		 */
		private static Bitmap decodeImage(String path, int reqWidth, int reqHeight) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				if (options.outWidth <= 0 || options.outHeight <= 0)
					return null;

				int sampleSize = 1;
				while ((options.outWidth / (sampleSize * 2)) >= reqWidth && (options.outHeight / (sampleSize * 2)) >= reqHeight)
					sampleSize *= 2;
				options.inJustDecodeBounds = false;
				options.inSampleSize = sampleSize;
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				if (bitmap == null)
					return null;

				int degrees = 0;
				try {
					int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
						degrees = 90;
					else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
						degrees = 180;
					else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
						degrees = 270;
				}
				catch (Exception e) {
					// No readable EXIF data: show it as stored
				}
				if (degrees != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(degrees);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
				return bitmap;
			}
			catch (OutOfMemoryError | Exception e) {
				Log.d(TAG, "decodeImage failed for " + path + ": " + e);
				return null;
			}
		}
	}
}
