/*
 * Lets the user choose the trackpad background: rows 0 and 1 start the camera or the gallery
 * picker, and rows 2 to 7 set a fixed colour in CCommonData and close the screen at once. A photo
 * result is handed to an AsyncTask that loads the bitmap off the UI thread, writes it to the app's
 * private storage and records the custom-image choice in shared preferences and CCommonData, while
 * a progress dialog covers the screen. The list adapter has no data behind it and builds its eight
 * rows from their positions alone, which must stay in step with the positions handled in
 * onListItemClick.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.Status;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public class MousepadOptions extends ListActivity {

	private UserListAdapter m_adapter;
	/**
	 * Request codes let onActivityResult tell the camera result (2) from the gallery result (1).
	 */
	private final int PHOTO_ACTIVITY_REQUEST_CODE = 2;
	private final int CHOOSE_PHOTO_REQUEST_CODE = 1;
	/**
	 * Camera output location, set when row 0 is tapped and read later by grabImageBitmap on the
	 * background thread.
	 */
	Uri mImageUri = null;
	private ProgressDialog m_progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mousepad_option);
		// Lock the orientation: landscape on tablets, portrait otherwise
		if(CCommonData.isTablet(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);			
		}
		else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
		}
		
		UpdateTableData();		
	}

	private void UpdateTableData () {			
		// The adapter gets no backing array; its row count and content come from its own
		// overrides.
		m_adapter = new UserListAdapter(this, R.layout.simplerow, null);
		setListAdapter(m_adapter);
		m_adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two checks are independent; a cancelled or failed camera or picker result does
		// nothing and leaves the list open.
		if (requestCode == CHOOSE_PHOTO_REQUEST_CODE && resultCode == RESULT_OK){
			new ProcessImageTask().execute(data);			
		}
		if (requestCode == PHOTO_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK){
			new ProcessCameraImageTask().execute();			
		}
	}

	public boolean saveImageToInternalStorage(Bitmap image) {

		try {
			Context applicationContext = getApplicationContext();
			// MODE_PRIVATE replaces any earlier image of this name in the app's files directory;
			// PNG is lossless, so the quality value 90 has no effect on compress.
			FileOutputStream fos = applicationContext.openFileOutput("trackpad_image.jpg", Context.MODE_PRIVATE);

			// Writing the bitmap to the output stream
			image.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
			// store in preference
			SharedPreferences settings = getSharedPreferences("Setting", this.MODE_PRIVATE);
			// Preferences and the shared image type change only after the file has been written
			// and closed; an exception before that returns false and leaves both unchanged.
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("TrackpadImageColorNum", 7);
			editor.apply();
			CCommonData.m_background_image_type = Status.CAMERA_OR_SELECTED_PIC; //Custom Trackpad Image
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public Bitmap grabImageBitmap () {
		ContentResolver cr = getContentResolver();
		// Observers of mImageUri are told its content changed before the bitmap is read from it.
		cr.notifyChange(mImageUri, null);
		Bitmap bitmap = null;
		ContentResolver contentResolver = getContentResolver();
		try {
			// A missing or unreadable file is logged and null is returned, which the caller treats
			// as nothing to save.
			bitmap = android.provider.MediaStore.Images.Media.getBitmap(contentResolver, mImageUri);
		} catch (Exception e) {
			Log.d("TTT", "Failed to load", e);
		}

		return bitmap;	
	}

	private void startProgressBar(String text) {
		// Closing first keeps at most one dialog on screen; since closeProgressBar leaves the
		// field null, a new dialog is built on every call.
		closeProgressBar();

		// Progress Bar creation
		if (m_progressDialog == null) {
			m_progressDialog = new ProgressDialog(MousepadOptions.this);
			// Not cancelable, so the user cannot dismiss it while the task runs; only
			// onPostExecute closes it.
			m_progressDialog.setCancelable(false);
			m_progressDialog.setCanceledOnTouchOutside(false);
		}

		m_progressDialog.setMessage(text);
		m_progressDialog.show();		    		    
	}

	private void closeProgressBar() {
		if (m_progressDialog != null) {
			// Dismiss Progress Bar
			m_progressDialog.cancel();
			m_progressDialog = null;		  
		}		    
	}

	/**
	 * Handles the camera result: the file the camera wrote at mImageUri is loaded and saved on a
	 * background thread, then the activity closes whether or not that worked.
	 */
	private class ProcessCameraImageTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {			
			startProgressBar (getResources().getString(R.string.STR_PLZ_WAIT));				
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// Grab the Bitmap
			Bitmap bitmap = grabImageBitmap();
			Bitmap cloneBitmap = null;
			// Plain reference assignment; the bitmap is not copied.
			cloneBitmap = bitmap; 

			// Save the image
			if(cloneBitmap != null){
				saveImageToInternalStorage(cloneBitmap);              
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer param) {

			closeProgressBar();		

			MousepadOptions.this.finish();
		}
	}

	/**
	 * Handles the gallery result: the picked URI from the returned Intent is loaded and saved,
	 * then the activity closes.
	 */
	private class ProcessImageTask extends AsyncTask<Intent, Void, Integer> {

		@Override
		protected void onPreExecute() {
			
			startProgressBar (getResources().getString(R.string.STR_PLZ_WAIT));			
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Intent... params) {
			Log.d("AAA", "Start doInBackground");
			Intent data = params[0];
			Uri selectedImage = data.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};

			Cursor cursor = MousepadOptions.this.getContentResolver().query(
					selectedImage, filePathColumn, null, null, null);
			// The cursor is closed right after moving to its first row; the bitmap is read from
			// the URI itself below.
			cursor.moveToFirst();
			cursor.close();

			Bitmap bitmap = null;
			try {
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A failed load leaves bitmap null and skips the save; the activity still finishes in
			// onPostExecute.
			if (bitmap != null) {
				saveImageToInternalStorage(bitmap);
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer param) {

			closeProgressBar();		

			MousepadOptions.this.finish();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Positions match the rows built in UserListAdapter.getView; changing one switch needs the
		// same change in the other.
		switch (position){
		case 0: // Take a photo
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			File photo = null;
			try {
				// createTempFile reserves a unique name, and the file is then deleted so only its
				// path is given to the camera as the output target.
				photo = createTemporaryFile("picture", ".jpg");
				photo.delete();
			} catch (Exception e) {
				Log.v("TTT", "Can't create file to take picture!");
				// If the temporary file cannot be made, the camera is not launched and the
				// activity stays open.
				return;
			}
			mImageUri = Uri.fromFile(photo);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(cameraIntent, PHOTO_ACTIVITY_REQUEST_CODE);
			break;

		case 1: // Choose a photo
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			i.setType("image/*"); //Filter according to the type of image
			startActivityForResult(i, CHOOSE_PHOTO_REQUEST_CODE);
			break;
		// Colour rows set the image type directly and close without touching preferences.
		case 2:
			CCommonData.m_background_image_type = Status.RED;
			finish();
			break;
		case 3:
			CCommonData.m_background_image_type = Status.BLUE;
			finish(); 		
			break;
		case 4:
			CCommonData.m_background_image_type = Status.GREEN;
			finish(); 		
			break;
		case 5:
			CCommonData.m_background_image_type = Status.GREY;
			finish(); 		
			break;
		case 6:
			CCommonData.m_background_image_type = Status.WHITE;
			finish();
			break;
		case 7:
			CCommonData.m_background_image_type = Status.YELLOW;
			finish();
			break;
		default:
			break;
		}		
	}

	private File createTemporaryFile(String part, String ext) throws Exception
	{
		// A hidden .temp folder at the root of external storage; mkdir creates it only when its
		// parent exists.
		String sDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/";
		File tempDir = new File(sDir);

		if(!tempDir.exists()) {
			tempDir.mkdir();
		}

		// createTempFile puts a generated number between prefix and suffix, and throws IOException
		// if the file cannot be created.
		return File.createTempFile(part, ext, tempDir);
	}

	private class UserListAdapter extends ArrayAdapter<int[]> {

		public static final int ROW_TYPE_1_TEXT_FIELD = 1;
		public static final int ROW_TYPE_2_IMAGE_FIELD = 2;

		public UserListAdapter(Context context, int textViewResourceId, Array [] objects) {
			// The objects argument is not passed on, so the adapter's own item list stays empty
			// and getCount supplies the row count.
			super(context, textViewResourceId);
		}

		@Override 
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Reusing convertView is sound because getItemViewType keeps text and image rows in
			// separate recycle pools.
			View v = convertView;
			int type = GetTypeForPosition(position);
			TextView textName = null;
			ImageView imageName = null;

			if(type == ROW_TYPE_1_TEXT_FIELD) {
				if(v == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.text_field_mousepad, null);            
				}            

				textName = (TextView) v.findViewById(R.id.text_item_name);
			}

			if(type == ROW_TYPE_2_IMAGE_FIELD) {
				if(v == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.image_field_mousepad, null);            
				}            

				imageName = (ImageView) v.findViewById(R.id.image_item_name);
				imageName.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			// textName is set only for positions 0 and 1 and imageName only for 2 to 7, matching
			// GetTypeForPosition.
			switch (position) {
			case 0:
				textName.setText("Take Photo");
				break;
			case 1:
				textName.setText("Choose Photo");
				break;
			case 2:
				imageName.setImageResource(R.drawable.kbm_background_red);
				break;
			case 3:
				imageName.setImageResource(R.drawable.kbm_background_blue);
				break;
			case 4:
				imageName.setImageResource(R.drawable.kbm_background_green);
				break;
			case 5:
				imageName.setImageResource(R.drawable.kbm_background_grey);
				break;
			case 6:
				imageName.setImageResource(R.drawable.kbm_background_white);
				break;
			case 7:
				imageName.setImageResource(R.drawable.kbm_background_yellow);
				break;				
			default:
				break;
			}

			return v;
		}
		@Override
		public int getItemViewType(int position) {
			// Shifts types 1 and 2 to 0 and 1, since ListView needs view types from 0 to
			// getViewTypeCount() - 1.
			return GetTypeForPosition(position) - 1;
		}

		public int GetTypeForPosition(int position) {

			switch (position) {
			case 0:
			case 1:
				return ROW_TYPE_1_TEXT_FIELD;
			}

			return ROW_TYPE_2_IMAGE_FIELD;
		}    

		@Override    
		public int getCount() {
			// Eight rows: two text rows for the photo choices and six colour images.
			return 8;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}    
	}
}
