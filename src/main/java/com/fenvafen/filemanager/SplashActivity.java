/*
 * Splash and first-run screen that records any URIs shared into the app, loads saved settings into
 * the shared static CCommonData state, and then routes to the next screen. onCreate picks the
 * share handlers by intent action and type and fills m_uriList. It then shows either the terms
 * screen or the regular splash, depending on the stored TermsFlag. With terms already accepted, a
 * Timer calls setFlagsAndProvidePermission after splashDelay; otherwise the Continue button stores
 * the flag, and the analytics consent dialog makes that call from either of its buttons. That
 * method asks for missing runtime permissions, and it or onRequestPermissionsResult then reaches
 * permissionGrantedGoAhead, which saves the shared URIs and starts the next screen, or
 * permissionDeniedGoBack, which ends the activity.
 */
package com.fenvafen.filemanager;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import OLQ.CAppSettings;
import OLQ.CCommonData;
import OLQ.CDBManager;
import OLQ.LoggingThread;
import OLQ.OLQDataHelper;
import OLQ.OLQXmlParser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    /**
     * Milliseconds the regular splash stays up before the timer task runs, so 3000 gives three
     * seconds; the terms screen does not use this delay.
     */
    private final long splashDelay = 3000;
    /**
     * URI strings gathered from a share intent in onCreate, in arrival order;
     * permissionGrantedGoAhead saves them under the dropoffUriList key. The list stays empty when
     * the activity is started from the launcher.
     */
    private final ArrayList<String> m_uriList = new ArrayList<String>();
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
     * tell which check asked. setFlagsAndProvidePermission goes through checkPermissionsDisplay,
     * so its requests carry 11.
     */
    private static final int MULTIPLE_PERMISSIONS_BKP = 10;
    private static final int MULTIPLE_PERMISSIONS_DISPLAY = 11;

    /**
     * Runtime permissions checked by checkPermissionsBackup; every one not yet granted is
     * requested in a single batch.
     */
    String[] permissionsBackup = {
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE,
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION
    };

    /**
     * Runtime permissions checked by checkPermissionsDisplay before routing on; their order here
     * is the order in which missing ones are requested.
     */
    String[] permissionsDisplay = {
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE,
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION
    };

    /**
     * True unless the intent is a send or send-multiple share with a non-null type;
     * permissionGrantedGoAhead uses it to choose between the dropoff screen and the login or
     * option screen.
     */
    private boolean m_fromHome = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any dialog is built, because the app type it stores decides whether the
        // consent dialog moves focus to its Yes button.
        setFlags();
        // Reads the saved consent at each creation, so a choice made later in the consent dialog
        // is applied by this call only the next time onCreate runs.
        setFirebaseCrashlytics();
        final SharedPreferences sp_settings = getSharedPreferences("Setting", MODE_PRIVATE);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A share with a null MIME type falls to the else branch and counts as a launch from home,
        // so nothing is collected. Example: ACTION_SEND with type image/png runs only the stream
        // handler.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                // Handle text being sent, or a text file sent as a stream
                handleSendText(intent);
                // Also runs for text/plain so that a text file shared through EXTRA_STREAM is
                // kept; if both extras hold a Uri, m_uriList gets two entries, the text one first.
                handleSendNotText(intent);
            } else {
                // Handle other content being sent
                handleSendNotText(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            // startsWith rather than equals, so a type that begins with text/plain and has
            // parameters after it still takes the text path.
            if (type.startsWith("text/plain")) {
                handleSendMultipleText(intent); // Handle multiple text being sent
                handleSendMultipleNotText(intent); // or text files sent as streams
            } else {
                // Handle other types of multiple data being sent
                handleSendMultipleNotText(intent);
            }
        } else {
            m_fromHome = true;
        }

        // TermsFlag stays false until the Continue button on the terms screen stores true, so the
        // first run shows the terms layout and later runs show the regular splash.
        CCommonData.EulaFlagValue = sp_settings.getBoolean("TermsFlag", false);
        if (CCommonData.EulaFlagValue == true) {
            setContentView(R.layout.splashlayout);
            loadSplashRegular();

        } else {
            setContentView(R.layout.splash_with_tc);
            loadSplashWithTC();

            Button btnContinue = (Button) findViewById(R.id.btn_continue);
            // Continue and the three link views share one listener that switches on view id.
            btnContinue.setOnClickListener(listener);

            //Set TextView underline and linkable
            TextView tv_splash_tc_string2 = (TextView) findViewById(R.id.tv_splash_tc_string2);
            // Each link text is wrapped in a SpannableString with an UnderlineSpan from 0 to its
            // full length, so the whole label is underlined; the click itself is handled by
            // listener, which opens the matching document.
            tv_splash_tc_string2.setMovementMethod(LinkMovementMethod.getInstance());
            tv_splash_tc_string2.setOnClickListener(listener);
            SpannableString content = new SpannableString(tv_splash_tc_string2.getText());
            content.setSpan(new android.text.style.UnderlineSpan(), 0, content.length(), 0);
            tv_splash_tc_string2.setText(content);

            TextView tv_splash_tc_string3 = (TextView) findViewById(R.id.tv_splash_tc_string3);
            tv_splash_tc_string3.setMovementMethod(LinkMovementMethod.getInstance());
            tv_splash_tc_string3.setOnClickListener(listener);
            SpannableString content1 = new SpannableString(tv_splash_tc_string3.getText());
            content1.setSpan(new android.text.style.UnderlineSpan(), 0, content1.length(), 0);
            tv_splash_tc_string3.setText(content1);

            TextView tv_splash_tc_string4 = (TextView) findViewById(R.id.tv_splash_tc_string4);
            tv_splash_tc_string4.setMovementMethod(LinkMovementMethod.getInstance());
            tv_splash_tc_string4.setOnClickListener(listener);
            SpannableString content2 = new SpannableString(tv_splash_tc_string4.getText());
            content2.setSpan(new android.text.style.UnderlineSpan(), 0, content2.length(), 0);
            tv_splash_tc_string4.setText(content2);

            //Set focus to Continue button for TV
            btnContinue.requestFocus();
        }

        // Created before the settings below are read, because each getX call uses the current
        // CAppSettings field as its default.
        CCommonData.m_AppSetting = new CAppSettings();

        // Setup our database helper
        CCommonData.m_database = new OLQDataHelper(this);
        CCommonData.m_XmlParser = new OLQXmlParser();
        CCommonData.m_DBMgr = new CDBManager();
        // Set before setWindowsDefaultImage, which builds its target path from this folder.
        CCommonData.m_cacheFolder = this.getCacheDir();

        // Save windows-default photo
        setWindowsDefaultImage();

        // Check if local machine is already present
        if (!CCommonData.m_database.isLocalMachinePresent()) {
            CDBManager.InsertLocalMachine(CCommonData.m_database);
        }

        //Load all the settings from Shared Preferences
        CCommonData.m_AppSetting.OLQSettingsConnGateway = sp_settings.getString("ConGateway", CCommonData.m_AppSetting.OLQSettingsConnGateway);
        CCommonData.loadCurrentServer(sp_settings);
        CCommonData.m_AppSetting.OLQSettingsConnType = sp_settings.getInt("ConType", CCommonData.m_AppSetting.OLQSettingsConnType);
        CCommonData.m_AppSetting.OLQSettingsConnPort = sp_settings.getInt("ConPort", CCommonData.m_AppSetting.OLQSettingsConnPort);
        CCommonData.m_AppSetting.OLQSettingsUserEmailId = sp_settings.getString("UserEmail", CCommonData.m_AppSetting.OLQSettingsUserEmailId);
        CCommonData.m_AppSetting.OLQSettingsUserPassword = sp_settings.getString("UserPass", CCommonData.m_AppSetting.OLQSettingsUserPassword);
        CCommonData.m_AppSetting.OLQSettingsMouseSensitivity = sp_settings.getFloat("MouseSensitivity", CCommonData.m_AppSetting.OLQSettingsMouseSensitivity);
        CCommonData.m_AppSetting.OLQSettingsJoyStickSensitivity = sp_settings.getFloat("JoyStickSensitivity", CCommonData.m_AppSetting.OLQSettingsJoyStickSensitivity);
        CCommonData.m_AppSetting.OLQSettingsLoggedUserName = sp_settings.getString("LoggedUserName", CCommonData.m_AppSetting.OLQSettingsLoggedUserName);
        CCommonData.m_AppSetting.OLQSettingsTrackpadImageDisplayMode = sp_settings.getInt("TrackpadImageDisplayMode", CCommonData.m_AppSetting.OLQSettingsTrackpadImageDisplayMode);
        CAppSettings.m_LogDebugOn = sp_settings.getBoolean("isLogDebugOn", CAppSettings.m_LogDebugOn);
        CAppSettings.m_LogProtocolOn = sp_settings.getBoolean("isLogProtocolOn", CAppSettings.m_LogProtocolOn);
        CAppSettings.m_LogScreenUpdateOn = sp_settings.getBoolean("isLogScreenUpdateOn", CAppSettings.m_LogScreenUpdateOn);
        CAppSettings.m_DrawOnSyncPktOn = sp_settings.getBoolean("isDrawOnSyncPktOn", CAppSettings.m_DrawOnSyncPktOn);

        // Launch app after splash delay
        if (CCommonData.EulaFlagValue == true) {
            // Create a timer task

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread after splashDelay, not on the main
                    // thread.
                    setFlagsAndProvidePermission();
                }
            };

            Timer timer = new Timer();
            // One-shot schedule: the task runs once after 3000 ms and is not repeated.
            timer.schedule(task, splashDelay);
        }
        CCommonData.createFileToWriteDebugLogs(this);

        // Add log to screen
        LoggingThread.getLogger().LogInfo("SplashActivity.onCreate", "Splash Screen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("AA2", "SplashActivity: onResume()");
        //Report screen name for Google Analytics
        FirebaseAnalytics mFirebaseAnalytics = null;
        String sampleId = SplashActivity.class.getSimpleName();
        // Logs a SCREEN_VIEW event with the simple class name as screen class on every resume,
        // including a return to this activity from a later screen.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, sampleId);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Asks whether usage and crash data may be sent; either button stores
     * settingSendUsageAndCrashData, continues with setFlagsAndProvidePermission and then
     * dismisses. Back closes the dialog without storing a choice or continuing, because it is
     * cancelable, though not by an outside touch.
     */
    private void setGoogleAnalyticsSettingAndPermissions() {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        final Button btnPositive = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        final Button btnNegative = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        btnPositive.setText("Yes");
        btnNegative.setText("No");
        TextView tvTitle = (TextView) dlg.findViewById(R.id.dlg_title);
        tvTitle.setVisibility(View.GONE);
        // Both buttons start unfocusable, so nothing takes focus before the show listener below
        // grants it.
        btnPositive.setFocusable(false);
        btnNegative.setFocusable(false);

        // The message joins three string resources in order, with the product name between the two
        // message parts.
        String message = getResources().getString(R.string.STR_GOOGLE_ANALYTICS_PERMISSION_MESSAGE1) +
                         getResources().getString(R.string.STR_PRODUCT_NAME_YOULINQ_TV) +
                         getResources().getString(R.string.STR_GOOGLE_ANALYTICS_PERMISSION_MESSAGE2);
        TextView tvMessage = (TextView) dlg.findViewById(R.id.dlg_message);
        tvMessage.setText(message);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp_settings = getSharedPreferences("Setting", MODE_PRIVATE);
                Editor editor = sp_settings.edit();
                editor.putBoolean("settingSendUsageAndCrashData", true);
                // apply writes asynchronously; the in-memory preferences already hold the new
                // value for any reads that follow.
                editor.apply();
                setFlagsAndProvidePermission();
                dlg.dismiss();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp_settings = getSharedPreferences("Setting", MODE_PRIVATE);
                Editor editor = sp_settings.edit();
                editor.putBoolean("settingSendUsageAndCrashData", false);
                editor.apply();
                setFlagsAndProvidePermission();
                dlg.dismiss();
            }
        });
        // With the value 6 that setFlags stores, this condition holds, so once the dialog is shown
        // focus lands on Yes for D-pad navigation and No becomes reachable.
        if ((CCommonData.m_OlqAppType == 7) || (CCommonData.m_OlqAppType == 6)) {
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // An exception while moving focus is only printed, so the dialog still shows.
                    try {
                        btnPositive.setFocusable(true);
                        btnPositive.setFocusableInTouchMode(true);
                        btnPositive.requestFocus();
                        btnNegative.setFocusable(true);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        dlg.show();
    }

    /*
     * Collects the shared text URI.
     */
    private void handleSendText(Intent intent) {
        Uri myUri = intent
                .getParcelableExtra(Intent.EXTRA_TEXT);
        // A missing extra gives null and adds nothing.
        if (myUri != null) {
            String uri = myUri.toString();
            m_uriList.add(uri);
        }
    }

    /*
     * Collects the shared stream URI.
     */
    private void handleSendNotText(Intent intent) {
        Uri myUri = intent
                .getParcelableExtra(Intent.EXTRA_STREAM);
        // Adds at most one entry, the stream Uri in string form; a missing extra adds nothing.
        if (myUri != null) {
            String uri = myUri.toString();
            m_uriList.add(uri);
        }
    }

    /*
     * Collects the shared text URIs.
     */
    private void handleSendMultipleText(Intent intent) {
        ArrayList<?> myUris = intent
                .getParcelableArrayListExtra(Intent.EXTRA_TEXT);
        // A null list adds nothing. Each Uri element is stored as its string form, in the order
        // given; plain text elements are skipped, as handleSendText skips a plain text.
        if (myUris != null) {
            Object myUri;
            for (int counter = 0; counter < myUris.size(); counter++) {
                myUri = myUris.get(counter);
                if (myUri instanceof Uri)
                    m_uriList.add(myUri.toString());
            }
        }
    }

    /*
     * Collects the shared stream URIs.
     */
    private void handleSendMultipleNotText(Intent intent) {
        ArrayList<Uri> myUris = intent
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Each stream Uri is appended in list order as its string form; a null list adds nothing.
        if (myUris != null) {
            Uri myUri;
            for (int counter = 0; counter < myUris.size(); counter++) {
                myUri = myUris.get(counter);
                m_uriList.add(myUri.toString());
            }

        }
    }

    /*
     * Shows the given legal document in a full-screen dialog
     */
    private void openLink(String urlPassed) {

        // A new WebView is created for each call and hosted in a new full-screen dialog without a
        // title bar; back closes that dialog and returns to the terms screen.
        WebView wv = new WebView(SplashActivity.this);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(urlPassed);
        RelativeLayout.LayoutParams RLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        Dialog alert = new Dialog(SplashActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        alert.addContentView(wv, RLParams);
        alert.show();
    }

    /*
     * Save windows-default image in the cache folder.
     */
    private void setWindowsDefaultImage() {
        InputStream in;
        OutputStream out;
        try {
            in = getResources().openRawResource(R.drawable.ol_icon);
            // The target is <cache>/OLQUserProfile/defaultImage; mkdirs creates the folder when it
            // is absent, and the file is written again on every launch.
            String mainFolder = CCommonData.m_cacheFolder.getAbsolutePath() + "/OLQUserProfile";
            File mainFolderFile = new File(mainFolder);
            mainFolderFile.mkdirs();

            String imageFile = mainFolder + "/defaultImage";
            File destinationImage = new File(imageFile);
            out = new FileOutputStream(destinationImage);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch(IOException e) {
            System.out.println(e.getMessage());
        }
    }

    private void setFirebaseCrashlytics() {
        SharedPreferences sp_settings = getSharedPreferences("Setting", MODE_PRIVATE);
        // Defaults to true, so collection stays on until the consent dialog stores false.
        boolean settingSendUsageAndCrashData = sp_settings.getBoolean("settingSendUsageAndCrashData", true);
        Log.d("FBASE", "Firebase sendCrashData = " + settingSendUsageAndCrashData);

        // Enable or disable Google Analytics
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(this);
        // Only the Analytics collection switch is set by this call.
        instance.setAnalyticsCollectionEnabled(settingSendUsageAndCrashData);
    }

    /*
     * Set Application Type
     */
    private void setFlags() {
        Log.d("OLQ", "APPLICATION ID: com.youlinq.atv");
        // Fixed app type 6, read by the consent dialog's focus check; the client type and version
        // strings go into the shared CCommonData fields.
        CCommonData.m_OlqAppType = 6;
        CCommonData.m_OlqClientType = "YouLinQ TV (Android)";
        CCommonData.m_appVersion = "1.0";
    }

    /*
     * Handling Android Marshmallow Runtime Permission
     */
    private void setFlagsAndProvidePermission() {
        Log.d("OLQ", "APPLICATION ID: com.youlinq.atv");

        //Handling Marshmallow Dangerous Permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When something is missing, checkPermissionsDisplay has already started a request and
            // returns false; routing then resumes from onRequestPermissionsResult.
            if (checkPermissionsDisplay()) {
                permissionGrantedGoAhead();
            }
        } else {
            permissionGrantedGoAhead();
        }
    }

    /*
     * Handling Splash UI for Terms and Conditions
     */
    private void loadSplashWithTC() {
        ImageView ivTCImage = (ImageView) findViewById(R.id.welcome_title);
        ivTCImage.setImageResource(R.drawable.welcome_to_youlinq_tv);
    }

    /*
     * Handling Splash UI For Regular Splash
     */
    private void loadSplashRegular() {
        boolean isTablet = CCommonData.isTablet(this);
        int drawableId = 0;
        if (isTablet == true) {
            ImageView splash_tv = (ImageView) findViewById(R.id.splash_logo_tab);
            drawableId = R.drawable.youlinq_splash_logo_android_tv_tab;
            splash_tv.setImageResource(drawableId);
        } else {
            ImageView splash_tv = (ImageView) findViewById(R.id.splash_logo_phone);
            drawableId = R.drawable.youlinq_splash_logo_android_tv_phone;
            splash_tv.setImageResource(drawableId);
        }
    }

    /*
     * Handling Android Marshmallow Runtime Permission
     */
    private boolean checkPermissionsBackup() {
        int permissionBkpResult;
        // Collects each permission in permissionsBackup that is not granted and requests only
        // those, in one call under code 10; returns true only when all were already granted.
        // Example: with storage granted and location not, the request holds the two location
        // permissions.
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissionsBackup) {
            permissionBkpResult = ContextCompat.checkSelfPermission(this, p);
            if (permissionBkpResult != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS_BKP);
            return false;
        }
        return true;
    }

    /*
     * Handling Android Marshmallow Runtime Permission
     */
    private boolean checkPermissionsDisplay() {
        int permissionDispResult;
        // Same check for permissionsDisplay under code 11; returns false once a request has
        // started, and true without any dialog when every permission is already granted.
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissionsDisplay) {
            permissionDispResult = ContextCompat.checkSelfPermission(this, p);
            if (permissionDispResult != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS_DISPLAY);
            return false;
        }
        return true;
    }

    /*
     * Handling Android Marshmallow Runtime Permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Collects the requested permission names, each preceded by a newline, for the denial
        // message.
        String permissionNames = "";
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS_BKP: {
                // An empty results array takes the denial branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGrantedGoAhead();
                } else {
                    // Example: if only the two location permissions were requested,
                    // permissionNames becomes a newline, the coarse permission name, a newline and
                    // the fine permission name.
                    for (String p : permissions) {
                        permissionNames += "\n" + p;
                    }
                    Log.d("SP", "Permission not granted:Backup" + permissionNames);
                    permissionDeniedGoBack(permissionNames);
                }
                return;
            }
            // As the last case it needs no return; control leaves the switch after either branch.
            case MULTIPLE_PERMISSIONS_DISPLAY: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGrantedGoAhead();
                } else {
                    for (String p : permissions) {
                        permissionNames += "\n" + p;
                    }
                    Log.d("SP", "Permission not granted:Display" + permissionNames);
                    permissionDeniedGoBack(permissionNames);
                }
            }
        }

    }

    /*
     * Handling Android Marshmallow Runtime Permission
     */
    private void permissionDeniedGoBack(String permissionNames) {
        // Shows a one-button message that lists the denied permissions; OK dismisses it and
        // finishes this activity, while back only dismisses the dialog because it is cancelable.
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        Button btnPositive = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        Button btnNegative = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        btnPositive.setText("OK");
        // The negative button and its companion view are hidden, so only OK remains.
        btnNegative.setVisibility(View.GONE);
        TextView tv_btnNegative = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
        tv_btnNegative.setVisibility(View.GONE);
        TextView tvTitle = (TextView) dlg.findViewById(R.id.dlg_title);
        tvTitle.setVisibility(View.GONE);
        TextView tvMessage = (TextView) dlg.findViewById(R.id.dlg_message);
        // permissionNames starts with a newline, so each name appears on its own line inside the
        // sentence.
        String textMessage = "Following " + permissionNames + " permission is not given, Please re-launch the App and grant all the permission asked to use this App.";
        tvMessage.setText(textMessage);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg.dismiss();
                finish();
            }
        });
        dlg.show();
    }

    /*
     * Handling Android Marshmallow Runtime Permission
     */
    private void permissionGrantedGoAhead() {
        // Routes onward once permissions are in place. A share launch replaces the saved dropoff
        // list and opens the option screen in dropoff mode; a launcher start goes to login when
        // either stored credential is null, and otherwise to the option screen when TermsFlag is
        // set.
        final SharedPreferences sp_settings = getSharedPreferences("Setting", MODE_PRIVATE);
        if (m_fromHome == false) {
            // The previous dropoffUriList is copied to dropoffUriListOld before this share's URIs
            // overwrite it, so one earlier list is kept.
            CCommonData.saveArrayList(sp_settings, CCommonData.getArrayList(sp_settings, "dropoffUriList"), "dropoffUriListOld");
            CCommonData.saveArrayList(sp_settings, m_uriList, "dropoffUriList");
            // show the option screen
            Intent intent = new Intent(this, com.fenvafen.filemanager.MainOptionScreen.class);
            intent.putExtra("launchDropoff", true);
            startActivity(intent);

            // finish removes the splash, so back from the option screen does not return here.
            finish();

        } else {
            // Each field holds its CAppSettings default unless UserEmail or UserPass was saved; a
            // null in either one sends the user to the first-login screen.
            if ((CCommonData.m_AppSetting.OLQSettingsUserEmailId == null) || (CCommonData.m_AppSetting.OLQSettingsUserPassword == null)) {
                Intent intent = new Intent(this, com.fenvafen.filemanager.LoginScreenPart1.class);
                intent.putExtra("first_login", true);
                // No finish here, so this activity stays beneath the login screen.
                startActivity(intent);
            } else {
                // Reads TermsFlag from preferences and falls back to the static flag when the key
                // is absent.
                boolean eulafag = sp_settings.getBoolean("TermsFlag", CCommonData.EulaFlagValue);
                if (eulafag == true) {
                    Intent intent = new Intent(this, MainOptionScreen.class);
                    intent.putExtra("launchDropoff", false);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, LoginScreenPart1.class);
                    intent.putExtra("first_login", true);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Handles the three legal links and Continue by view id; any other id does nothing.
     */
    private final OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_splash_tc_string2:
                    openLink("https://www.legal-docs.example/legal/app_privacy_policy");
                    break;
                case R.id.tv_splash_tc_string3:
                    openLink("https://www.legal-docs.example/legal/ATv_terms_of_service");
                    break;
                case R.id.tv_splash_tc_string4:
                    openLink("https://www.legal-docs.example/legal/ATv_EULA");
                    break;
                case R.id.btn_continue:
                    // Acceptance is stored before the consent dialog appears, so the terms screen
                    // is skipped on later launches even if permissions are then denied.
                    CCommonData.EulaFlagValue = true;
                    SharedPreferences sp_settings = getSharedPreferences("Setting", MODE_PRIVATE);
                    Editor editor = sp_settings.edit();
                    editor.putBoolean("TermsFlag", CCommonData.EulaFlagValue);
                    editor.apply();

                    setGoogleAnalyticsSettingAndPermissions();
                    break;
            }
        }
    };
}
