/*
 * Runs a screen where the user writes a support message and sends it, with device details and
 * zipped log files, as a multipart POST to the configured gateway. The activity takes a sender
 * email and message text and passes them to the attachment screen, which it starts for a result; a
 * success result from that screen closes this one too. The inner task fills m_appText when it is
 * built and reads it in the background. It zips the given attachments together with log files,
 * checks the archive size, uploads it and shows the outcome in a dialog. m_status,
 * m_progressDialog and the static attachment list in CCommonData are shared between the activity
 * and the task.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.MultipartUtility;
import OLQ.Status;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TroubleshootingHelp extends AppCompatActivity {
    private EditText m_fromEmail = null;
    private EditText m_emailContent = null;
    private String m_appText = null;
    /**
     * Starts at -100 and is set to 0 only when a reply parses as success; the result dialog's OK
     * button reads it to decide whether to finish the calling activity with the success code.
     */
    private int m_status = -100;
    /**
     * Owned by the task's startProgressBar and closeProgressBar; closing resets it to null, so the
     * next send builds a new dialog.
     */
    private Dialog m_progressDialog;
    
    /**
     * Only the first three ids are added to the menu here; the chosen id goes to the attachment
     * screen as the "action" extra.
     */
    public static final int TOP_MENU_ITEM_ATTATCH_IMAGE = 0;
    public static final int TOP_MENU_ITEM_ATTATCH_DOCUMENT = 1;
    public static final int TOP_MENU_ITEM_NEXT = 2;
    public static final int TOP_MENU_ITEM_SEND = 3;
    public static final int TOP_MENU_ITEM_DELETE = 4;
    public static final int TOP_MENU_ITEM_SELECT = 5;
    
    /**
     * Codes the task appends after a ';' to its own error strings, so that onPostExecute parses
     * them in the same way as a server reply.
     */
    public static int SUCCESS = 0;
    public static int ERROR_UPLOAD_ERR_FORM_SIZE = -9;
    public static int ERROR_CREATING_ZIP_FILE = -101;
    public static int ERROR_CREATING_ATTACHMENT = -102;
    
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.troubleshooting_help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Troubleshooting Help");
        // app type 4: YouLinQ EZ
        if (CCommonData.m_OlqAppType == 4) {
            // Tablets are locked to landscape and phones to portrait.
            if (CCommonData.isTablet(this))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        
        m_fromEmail = findViewById(R.id.from_email);
        m_emailContent = findViewById(R.id.mail_content);

        m_emailContent.requestFocus();
        
        // Pre-fills the sender field with the email of the account in the app settings.
        m_fromEmail.setText(CCommonData.m_AppSetting.OLQSettingsUserEmailId);
        
        // Deletes attachment files and entries left over from an earlier visit, so that a new
        // request starts empty.
        clearAttachments();
    }
    
    @Override protected void onResume() {
        super.onResume();
        
        // Logs a screen_view event on every resume, not just on first creation.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "TroubleshootingHelp");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 181: attachment screen request, 182: troubleshooting request completed
        if (requestCode == Status.REQUEST_CODE_ATTACHMENT_VIEW) {
            // Any other result code, or a cancelled attachment screen, leaves this screen open
            // with its text intact.
            if (resultCode == Status.RESULT_CODE_ATTACHMENT_VIEW_SUCCESS)
                finish();
        }
    }

    /**
     * Deletes every file in the shared attachment list through its URI path, skipping paths that
     * no longer exist, then empties the list; it does nothing when the list is null.
     */
    private void clearAttachments() {
        if (CCommonData.currentAttachmentFileList != null) {
            for (TroubleshootingHelpAttachment.FileListItem item : CCommonData.currentAttachmentFileList) {
                final File fileDelete = new File(item.uri.getPath());
                if (fileDelete.exists())
                    fileDelete.delete();
            }
            CCommonData.currentAttachmentFileList.clear();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, TOP_MENU_ITEM_ATTATCH_IMAGE, 0, "Add Photo(s)");
        item.setIcon(R.drawable.attach_picture_32dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item = menu.add(0, TOP_MENU_ITEM_ATTATCH_DOCUMENT, 0, "Add Document(s)");
        item.setIcon(R.drawable.attach_file_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item = menu.add(0, TOP_MENU_ITEM_NEXT, 0, "Next");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The photo, document and Next items all open the same attachment screen with the trimmed
     * email and message; only the "action" extra differs. Up just finishes and keeps the
     * attachments.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case TOP_MENU_ITEM_ATTATCH_IMAGE:
        case TOP_MENU_ITEM_ATTATCH_DOCUMENT:
        case TOP_MENU_ITEM_NEXT:
            Intent intent = new Intent(this, TroubleshootingHelpAttachment.class);
            intent.putExtra("fromEmail", m_fromEmail.getText().toString().trim());
            intent.putExtra("emailContent", m_emailContent.getText().toString().trim());
            intent.putExtra("action", item.getItemId());
            startActivityForResult(intent, Status.REQUEST_CODE_ATTACHMENT_VIEW);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Even without user attachments, the task still zips the log files and uploads the archive.
     */
    public void sendTroubleshootRequest(Context context, String fromEmail, String emailContent) {
        new sendTroubleshootEmailUsingPostRequest(context).execute(fromEmail, emailContent);
    }

    public void sendTroubleshootRequestWithAttatchments(Context context, String fromEmail, String emailContent, ArrayList<Uri> attachments) {
        new sendTroubleshootEmailUsingPostRequest(context, attachments).execute(fromEmail, emailContent);
    }

    /**
     * Takes fromEmail and emailContent as its two parameters. It returns the server reply, a
     * "message;code" string for local failures, or null.
     */
    private class sendTroubleshootEmailUsingPostRequest extends AsyncTask<String, Integer, String> {
        private final Context context;

        /**
         * Keeps the same list object it is given, so the log files added in doInBackground end up
         * in the caller's list.
         */
        public sendTroubleshootEmailUsingPostRequest(Context context, List<Uri> attachments) {
            this(context);
            this.attatchments = attachments;
        }

        /**
         * Sets the outer activity's m_appText from the app type; an app type not listed here
         * leaves the field as it was.
         */
        public sendTroubleshootEmailUsingPostRequest(Context context) {
            this.context = context;

            if (CCommonData.m_OlqAppType == 4)
                m_appText = "YouLinQ EZ";
            else if (CCommonData.m_OlqAppType == 3)
                m_appText = "YouLinQ Display";
            else if (CCommonData.m_OlqAppType == 7)
                m_appText = "YouLinQ TV";
            else if (CCommonData.m_OlqAppType == 6)
                m_appText = "YouLinQ TV";
        }

        /**
         * May be null; doInBackground puts an empty list in its place before adding log files.
         */
        List<Uri> attatchments;

        @Override protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the progress dialog is visible
            // for the whole upload.
            startProgressBar(context.getResources().getString(R.string.STR_TROUBLESHOOT_PROGRESS));
            super.onPreExecute();
        }

        @Override protected String doInBackground(String... params) {
            Map<String, String> postParameters = null;
            String response = null;

            try {
                String fromEmail = params[0];
                String emailContent = params[1];

                SharedPreferences prefs = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                // Falls back to a fixed string when no "Build" value is stored in the "Setting"
                // preferences.
                String appBuildNum = prefs.getString("Build", "517");
                final String deviceModel = Build.MODEL; // Model
                final String androidVersion = Build.VERSION.RELEASE; // Version
                // Free space on the device data directory, sent as "Available Free space".
                final String databaseSize = CCommonData.getAvailableMemorySize(Environment.getDataDirectory());

                // Device and account summary, one "label: value" per line, sent in the separate
                // field info2 apart from the user's message.
                final String info = "Name: " + CCommonData.m_AppSetting.OLQSettingsLoggedUserName + "\n" +
                        "Account ID: " + CCommonData.m_AppSetting.OLQSettingsUserEmailId + "\n" +
                        m_appText + " Version: " + CCommonData.m_appVersion + "\n" +
                        "Build#: " + appBuildNum + "\n" +
                        "Mobile device Make & Model type: " + deviceModel + "\n" +
                        "Mobile device OS Version: " + androidVersion + "\n" +
                        "Available Free space: " + databaseSize + "\n" +
                        "ScreenSize: " + CCommonData.m_deviceScreenSize + "\"\n" +
                        "Navigation Buttons: " + CCommonData.m_navigationButtonsType;

                // The recipient id and subject depend on the app type; sender, flag, message,
                // summary and submit label are sent in every case.
                postParameters = new HashMap<>();
                postParameters.put("from", fromEmail);
                if (CCommonData.m_OlqAppType == 4) {
                    postParameters.put("toid", "3");
                    postParameters.put("subject", "Troubleshoot YouLinQ EZ");
                }
                else if (CCommonData.m_OlqAppType == 3) {
                    postParameters.put("toid", "4");
                    postParameters.put("subject", "Troubleshoot YouLinQ Display");
                }
                else if (CCommonData.m_OlqAppType == 7) {
                    postParameters.put("toid", "4");
                    postParameters.put("subject", "Troubleshoot YouLinQ TV");
                }
                else if (CCommonData.m_OlqAppType == 6) {
                    postParameters.put("toid", "4");
                    postParameters.put("subject", "Troubleshoot YouLinQ TV");
                }
                Log.d("ASD", info);
                postParameters.put("flag", "1");
                postParameters.put("info", emailContent);
                postParameters.put("info2", info);
                postParameters.put("submit", "Send Log File");

                String zipFilePath = "";
                String attachmentName = null;
                try {
                    if (attatchments == null)
                        attatchments = new ArrayList<Uri>();
                    
                    if (CCommonData.m_OlqAppType == 4) {
                        // create zip file and send
                        try {
                            // Log files are added after the user's files, so a single archive
                            // carries both.
                            for (File file : CCommonData.getLogFilesToSendAsAttachments()) {
                                attatchments.add(Uri.fromFile(file));
                            }

                            // The archive is always written to the same path, so each send
                            // overwrites the previous zip.
                            zipFilePath = createZip(attatchments);
                            
                            File file = new File(zipFilePath);
                            attachmentName = file.getName();
                        }
                        catch (Throwable t) {
                            t.printStackTrace();

                            // Any failure while collecting logs or zipping ends the task with code
                            // -101, which onPostExecute shows as a generic error with "[-101]".
                            return "Error creating zip file;" +  ERROR_CREATING_ZIP_FILE;
                        }
                    } else {
                        // create zip file and send
                        try {
                            for (File file : CCommonData.getLogFilesToSendAsAttachments()) {
                                attatchments.add(Uri.fromFile(file));
                            }

                            zipFilePath = createZip(attatchments);

                            File file = new File(zipFilePath);
                            attachmentName = file.getName();
                        }
                        catch (Throwable t) {
                            t.printStackTrace();

                            return "Error creating zip file;" +  ERROR_CREATING_ZIP_FILE;
                        }
                    }

                    File file = new File(zipFilePath);
                    
                    // 20971520 bytes is 20 × 1024 × 1024. A larger archive is not uploaded, and
                    // code -9 produces the size message that ends in " 20MB".
                    if (file.length() > 20971520) {
                        return "Exceeding File Size;" +  ERROR_UPLOAD_ERR_FORM_SIZE;
                    }

                    Log.d("TH", zipFilePath);
                    // The host comes from the gateway setting; the path on that host is fixed.
                    final String requestURL = "https://" + CCommonData.m_AppSetting.OLQSettingsConnGateway + "/uam/hl/email_log_file.php";
                    try {
                        // An exception here is only logged, and control reaches the final return
                        // null, which shows as the generic error.
                        response = uploadTroubleshootingInformation(requestURL,
                                postParameters, zipFilePath, attachmentName,"logfile", "text/plain", m_appText);

                        return response;
                    }
                    catch (Exception e)
                    {
                        Log.d("ASD", e.toString());
                    }
                }
                catch (Exception e)
                {
                    Log.d("ASD", e.toString());
                }
            }catch (Exception e)
            {
                Log.d("ASD", e.toString());
            }
            // Null means the request never produced a reply; onPostExecute treats it like an empty
            // reply.
            return null;
        }

        @Override protected void onPostExecute(String result) {
            closeProgressBar();

            // An empty string comes back when the upload hit an IOException, and it is handled
            // like null.
            if (result == null || result.isEmpty() == true)
                showErrorStatusMessage(context.getResources().getString(R.string.STR_TROUBLESHOOT_ERROR_MSG1));
            else {
                // Splits on '=' or ';' and takes the second token as the code. For example,
                // "Exceeding File Size;-9" gives "-9", and a reply of the form "key=0" gives "0".
                // With no separator the code is "", which is shown as a generic error with "[]".
                String[] responseArray = result.split("[=;]");
                String errorCode = responseArray.length > 1 ? responseArray[1] : "";
                if (errorCode.equalsIgnoreCase("0")) { 
                    // Set before the dialog is shown, so its OK handler sees success and closes
                    // the calling activity.
                    m_status = 0;
                    // Clears only the shared CCommonData list and its files, not the list this
                    // task zipped.
                    clearAttachments(); // remove all attachments
                    showErrorStatusMessage(context.getResources().getString(R.string.STR_TROUBLESHOOT_ERROR_MSG2));
                } else if (errorCode.equalsIgnoreCase(Integer.toString(ERROR_UPLOAD_ERR_FORM_SIZE))) {
                    showErrorStatusMessage(context.getResources().getString(R.string.STR_TROUBLESHOOT_ERROR_MSG_EXCEEDING_SIZE) + " 20MB");
                } else {
                    showErrorStatusMessage(context.getResources().getString(R.string.STR_TROUBLESHOOT_ERROR_MSG1) + " [" + errorCode + "]");
                }
            }
        }

        /**
         * Used for both success and failure messages. The dialog cannot be cancelled, so OK is the
         * only way out; on success OK sets the success result on the context and finishes it,
         * which requires the context to be an Activity.
         */
        private void showErrorStatusMessage(String message) {
            CCommonData.m_CInterface.closeConnectionProgressBar();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message)
                    .setTitle("Troubleshooting Help")
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    closeProgressBar();
                                    dialog.cancel();
                                    if (m_status == 0) {
                                        ((Activity)context).setResult(OLQ.Status.RESULT_CODE_ATTACHMENT_VIEW_SUCCESS);
                                        ((Activity)context).finish();
                                    }
                                }
                            });
            AlertDialog alert = builder.create();
            // set focus on OK
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override public void onShow(DialogInterface dialog) {
                    try {
                        Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setFocusable(true);
                        b.setFocusableInTouchMode(true);
                        b.requestFocus();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alert.show();
        }
        
        /**
         * Reuses an existing dialog and only updates its message. The cancel button and title are
         * hidden; Back can dismiss it, but a touch outside cannot.
         */
        private void startProgressBar(String msg) {
            if (m_progressDialog == null) {
                m_progressDialog = new Dialog(context, R.style.CrownTheme_Dialog_Alert);
                m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
                m_progressDialog.setCancelable(true);
                m_progressDialog.setCanceledOnTouchOutside(false);
            }
                
            Button cancelBtn = (Button) m_progressDialog.findViewById(R.id.pb_cancel);
            cancelBtn.setVisibility(View.GONE);

            TextView titleTv = (TextView) m_progressDialog.findViewById(R.id.tv_pb_title);
            titleTv.setVisibility(View.GONE);
            TextView msgTv = (TextView) m_progressDialog.findViewById(R.id.tv_pb_msg);
            msgTv.setText(msg);

            m_progressDialog.show();
        }

        private void closeProgressBar() {
            if (m_progressDialog != null)
                m_progressDialog.dismiss();

            // Reset even if the dialog was never created, so startProgressBar builds a new one
            // next time.
            m_progressDialog = null;
        }
    }

    /**
     * Builds the path from the write root, the log folder and the debug zip name, and zips every
     * URI into it. Failures propagate to the caller's catch.
     */
    private String createZip(List<Uri> attatchments) throws Exception {
        File zipFile = new File(CCommonData.m_rootForWriteFiles, CCommonData.ATV_LOG_FILE_PATH + "/" + CCommonData.APP_DEBUG_ZIP_FILE_NAME + ".zip");
        CCommonData.zip(attatchments, zipFile.getAbsolutePath());
        
        return zipFile.getAbsolutePath();
    }
    
    /**
     * Sends every text parameter as a form field and, when the path is not null, the file as a
     * part named by attachmentFileName ("logfile" from the task). It returns the body from
     * MultipartUtility.finish(), or "" after an IOException.
     */
    public String uploadTroubleshootingInformation(String requestURL,
            Map<String, String> textParams,
            String troubleshootingLogFileNamePath,
            String attachmentName,
            String attachmentFileName,
            String attachmentMime, String appText)
    {
        String response = "";
        try {
            String charset = "UTF-8";
            // For example: "Android " + app label + " Client " + app version.
            String userAgent = "Android " + appText + " Client " + CCommonData.m_appVersion;

            MultipartUtility multipart = new MultipartUtility(requestURL, charset, userAgent);

            for (String key : textParams.keySet()) {
                multipart.addFormField(key, textParams.get(key));
            }

            if (troubleshootingLogFileNamePath != null) {
                multipart.addFilePart(attachmentFileName, new File(troubleshootingLogFileNamePath));
            }

            response = multipart.finish();
            System.out.println("SERVER REPLIED:");
            System.out.println(response);
        }
        catch (IOException ex) {
            System.err.println(ex);
        }
        
        return response;
    }

}
