/*
 * Runs the account registration screen. On creation it posts to the server for country and
 * category lists, fills two spinners from the parsed reply, and defaults the country to the US
 * entry. The button handler checks email, password, retyped password, names and phone in a fixed
 * order, stopping at the first failure with a message, then posts the form to the account creation
 * endpoint and shows a dialog for the returned status code. The spinner listener writes the
 * country and category codes that the click handler sends, so a successful data fetch must come
 * first. A failed fetch sets m_goBack, which makes the next message dialog close the screen.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.LoggingThread;
import OLQ.MyVolleySingleton;
import OLQ.RegisterUserDataCategory;
import OLQ.RegisterUserDataCountry;
import OLQ.Status;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Registration_Screen extends AppCompatActivity {

    private EditText m_userEmail = null;
    private EditText m_userPassowrd = null;
    private EditText m_userRetypePassword = null;
    private EditText m_userFirstName = null;
    private EditText m_userLastName = null;
    private TextView m_tvCountry = null;
    private Spinner m_userCountry = null;
    private TextView m_userStdCode = null;
    private EditText m_userMobileNumber = null;
    private EditText m_altEmail = null;
    private Spinner m_userCategory = null;
    private Button m_createAccount = null;

    /**
     * Replaced by the parser's lists after a successful fetch. Because preFillAllDetails adds
     * names in list order, a spinner position is also an index into these lists.
     */
    private ArrayList<RegisterUserDataCountry> m_dataCountryDetails = null;
    private ArrayList<RegisterUserDataCategory> m_dataCategoryDetails = null;
    private Dialog m_progressDialog = null;
    private Resources m_resource = null;
    /**
     * True until the country spinner's first selection callback, which is redirected to the US
     * entry instead of the position passed in.
     */
    private boolean m_first_time = true;

    /**
     * Written by the spinner listener and read by the click handler when it builds the request;
     * they stay null until a selection callback has run.
     */
    private String m_countryCode = null, m_categoryCode=null, m_countryStdCode=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_screen);

        m_resource = getResources();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(m_resource.getString(R.string.STR_REGISTRATION_SCREEN_TITLE));
        // Orientation is locked only when the app type value is 4: landscape on tablets, portrait
        // otherwise.
        if(CCommonData.m_OlqAppType == 4)
        {
        	if(CCommonData.isTablet(this))
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	else
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        m_userEmail = (EditText) findViewById(R.id.edit_register_email);
        m_userPassowrd = (EditText) findViewById(R.id.edit_register_password);
        m_userRetypePassword = (EditText) findViewById(R.id.edit_retype_password);
        m_userFirstName = (EditText) findViewById(R.id.edit_register_fname);
        m_userLastName = (EditText) findViewById(R.id.edit_register_lname);
        m_tvCountry = (TextView) findViewById(R.id.tv_country);
        m_userCountry = (Spinner) findViewById(R.id.spinner_register_country);
        m_userStdCode = (TextView)findViewById(R.id.tv_country_code);
        m_altEmail = (EditText) findViewById(R.id.edit_alternate_email);
        m_userMobileNumber = (EditText) findViewById(R.id.edit_mobile_number);
        m_userCategory = (Spinner)findViewById(R.id.spinner_register_category);

        m_createAccount = (Button) findViewById(R.id.btn_create_olq_account);
        m_createAccount.setOnClickListener(click);

        // Colours the first two characters, the asterisk and the space, so the label marks a
        // required field.
        SpannableString spanString = new SpannableString("* Country");
        spanString.setSpan(new ForegroundColorSpan(0xffff0000), 0, 2, 0);
        m_tvCountry.setText(spanString, TextView.BufferType.SPANNABLE);

        m_dataCountryDetails = new ArrayList<RegisterUserDataCountry>();
        m_dataCategoryDetails = new ArrayList<RegisterUserDataCategory>();
        // The spinners stay empty until this request returns, and preFillAllDetails is only
        // reached on a parsed status of 0.
        callToGetRegisterDataUsingVolley();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen logs another screen-view event.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Registration_Screen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    private void callToGetRegisterDataUsingVolley(){
    	
    	// The progress dialog stays up until one of the two listeners below calls
    	// closeProgressBar.
    	startProgressBar(getResources().getString(R.string.STR_PLZ_WAIT_WHILE_PROCESSING));
        SharedPreferences sharedpreferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String onserver = CCommonData.m_currentServer;
        // The host comes from the "Setting" preferences under a key chosen by app type, falling
        // back to CCommonData.m_currentServer when the key is absent.
        if(CCommonData.m_OlqAppType == 4)
            onserver = sharedpreferences.getString("bkp_preserved_ons", CCommonData.m_currentServer);
        else
            onserver = sharedpreferences.getString("ra_preserved_ons", CCommonData.m_currentServer);
        String url = "https://"+onserver+"/uam/hl/GetRegistrationData.php";

        LoggingThread.getLogger().LogDebug("Registration_Screen.callToGetRegisterDataUsingVolley", " callToGetRegisterDataUsingVolley started");
        
    	StringRequest strRequest = new StringRequest(Request.Method.POST, url,

			    new Response.Listener<String>() {					
			    	@Override
			        public void onResponse(String response) {//response of request
			    		closeProgressBar();
			        	// The reply is turned back into UTF-8 bytes for the shared XML parser; a
			        	// status of 0 means the country and category lists can be read from it.
			        	ByteArrayInputStream str = new ByteArrayInputStream(response.getBytes(Charset.forName("UTF-8")));
			        	int iStatus = CCommonData.m_XmlParser.xmlParseToGetRequiredDetails(str);
                        LoggingThread.getLogger().LogDebug("Registration_Screen.callToGetRegisterDataUsingVolley", " callToGetRegisterDataUsingVolley onResponse status = "+iStatus);
			    		if(iStatus != 0){
				    		// Any other status marks the screen to close once the user presses OK
				    		// on the message.
				    		m_goBack = true;
			    			showMessage1(m_resource.getString(R.string.STR_UNABLE_TO_REACH_OLQ_SERVER));
			    		}
			    		else
			    		{
			    			m_dataCountryDetails = CCommonData.m_XmlParser.get_CountryDetails();
			    			m_dataCategoryDetails = CCommonData.m_XmlParser.get_CategoryDetails();
			    			preFillAllDetails();
			    		}				    	
				    }
				},
			    new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			        	closeProgressBar();
			        	// A network or HTTP failure also marks the screen to close after the
			        	// message.
			        	m_goBack = true;
			        	Log.d("URL", "Post Error: " + error);
			        	showMessage1(getResources().getString(R.string.STR_HOST_INVALID)+" : "+CCommonData.m_currentServer);
                        LoggingThread.getLogger().LogError("Registration_Screen.callToGetRegisterDataUsingVolley", "onErrorResponse: callToGetRegisterDataUsingVolley error="+error);
			        }
			    }
			)
    	{
            @Override
            protected Map<String, String> getParams() {
                // The data request sends an empty form body; only the URL selects what is
                // returned.
                return new HashMap<String, String>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                // Declares the body as form-encoded to match the parameters that Volley builds
                // from getParams.
                params.put("Content-Type","application/x-www-form-urlencoded");	                
                return params;
            }
        };
	    // Queued on the shared Volley queue; the listeners run later on the main thread.
	    MyVolleySingleton.getInstance(this).addToRequestQueue(strRequest);
    }
    
    private void preFillAllDetails(){
    	
    	//prefill all country details
    	
    	ArrayList<String> items = new ArrayList<String>();
    	// Names are added in the same order as the data list so a spinner position maps straight
    	// back to its entry.
    	for(int i=0;i<m_dataCountryDetails.size();i++){
    		items.add(m_dataCountryDetails.get(i).m_countryName);
    	}
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_dropdown_item_1line,items);        
        m_userCountry.setAdapter(adapter);        
        // One listener serves both spinners and tells them apart by view id. Setting an adapter
        // makes the spinner report an initial selection at position 0, which is what triggers the
        // first-time branch below.
        m_userCountry.setOnItemSelectedListener(spin);

        //prefill category details
        ArrayList<String> catitems = new ArrayList<String>();
        for(int i=0;i<m_dataCategoryDetails.size();i++){
            catitems.add(m_dataCategoryDetails.get(i).m_categoryName);
        }
        ArrayAdapter<String> catadapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_dropdown_item_1line,catitems);
        m_userCategory.setAdapter(catadapter);
        m_userCategory.setOnItemSelectedListener(spin);

    }


    private final AdapterView.OnItemSelectedListener spin = new AdapterView.OnItemSelectedListener() { 
        @Override 
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) { 

        	// The first child is the collapsed spinner's visible text view, restyled on each
        	// selection.
        	Spinner spinner = (Spinner) parent;
        	switch(spinner.getId()){
        		case R.id.spinner_register_country:
        			((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.navy_blue));
		    		((TextView) parent.getChildAt(0)).setTextSize(16);
		    		// The initial callback from setting the adapter is ignored in favour of the US
		    		// entry, so the form opens with the US pre-chosen.
		    		if(m_first_time){
		    			// first selection defaults to the US entry
		    			int indexUS=0;
		    			// The loop does not break, so the last matching entry wins; with no US
		    			// entry indexUS stays 0 and the first country is used.
		    			for(int i=0;i<m_dataCountryDetails.size();i++){
		    				if(m_dataCountryDetails.get(i).m_countryCode.equalsIgnoreCase("US"))
		    					indexUS = i;
		    			}
		    			m_countryCode=m_dataCountryDetails.get(indexUS).m_countryCode;
		    			m_countryStdCode=m_dataCountryDetails.get(indexUS).m_countryStdCode;
		    			m_userStdCode.setText("+"+m_countryStdCode);
		    			m_first_time = false;
		    			// Moves the spinner to the US row; if this changes the selection, the
		    			// listener runs again and takes the else branch with that position.
		    			m_userCountry.setSelection(indexUS);
		    		}else{
		    			m_countryCode=m_dataCountryDetails.get(position).m_countryCode;
		    			m_countryStdCode=m_dataCountryDetails.get(position).m_countryStdCode;
		    			m_userStdCode.setText("+"+m_countryStdCode);
		    		}
        			break;
        		case R.id.spinner_register_category:
        			((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.navy_blue));
                    ((TextView) parent.getChildAt(0)).setTextSize(16);
        			// The category value, not its display name, is what gets sent as "category".
        			m_categoryCode=m_dataCategoryDetails.get(position).m_categoryValue;
        			break;
        	}
        } 

        @Override 
        public void onNothingSelected(AdapterView<?> arg0) { 
        }
    }; 
    
    private final View.OnClickListener click = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			
			case R.id.btn_create_olq_account:
				// Email and both passwords are trimmed, so leading or trailing spaces never count
				// toward the password length; names, phone and alternate email are used as typed.
				String emailId = m_userEmail.getText().toString().trim();
				String password = m_userPassowrd.getText().toString().trim();
				String retypedPassword = m_userRetypePassword.getText().toString().trim();
				String fName = m_userFirstName.getText().toString();
				String lName = m_userLastName.getText().toString();
				String phnNumber = m_userMobileNumber.getText().toString();
				String altEmail = m_altEmail.getText().toString();
				// Each status starts at -1, which matches none of the branches below, so once one
				// check fails every later check is skipped and only one message is shown. For
				// example, an empty email shows the email message and the password is never
				// checked.
				int iEmailStatus = -1, iPasswordStatus = -1, iRetypePasswordStatus = -1, iNameStatus = -1, iPhnNumberStatus = -1;
				
				// each check runs only when the previous one passed
				iEmailStatus = checkEmailCorrect(emailId);
				if(iEmailStatus == Status.VALID_EMAILID)
					iPasswordStatus = checkPasswordCorrect(password);
				else if(iEmailStatus == Status.EMPTY_EMAILID)
					showMessage1(m_resource.getString(R.string.STR_EMAIL_REQUIRED));
				else if(iEmailStatus == Status.EMAILID_INVALID_LENGTH)
					showMessage1(m_resource.getString(R.string.STR_ENTER_VALID_LENGTH_EMAILID));
				else if(iEmailStatus == Status.INVALID_EMAILID)
					showMessage1(m_resource.getString(R.string.STR_ENTER_VALID_EMAILID));
				if(iPasswordStatus == Status.VALID_PASSWORD)		
					iRetypePasswordStatus = checkRetypePasswordCorrect(password, retypedPassword);
				else if(iPasswordStatus == Status.EMPTY_PASSWORD)
					showMessage1(m_resource.getString(R.string.STR_ENTER_PASSWORD));
				else if(iPasswordStatus == Status.INCORRECT_LENGTH_PASSWORD)
					showMessage1(m_resource.getString(R.string.STR_INCORRECT_LENGTH_PASS));
				else if(iPasswordStatus == Status.DIGIT_LETTER_INCORRECT_PASSWORD)
					showMessage1(m_resource.getString(R.string.STR_INCORRECT_DIGIT_LETTER_PASS));
				if(iRetypePasswordStatus == Status.PASSWORD_MATCHED)		
					iNameStatus = checkNameFieldCorrect(fName, lName);
				else if(iRetypePasswordStatus == Status.EMPTY_RETYPE_PASSWORD)
					showMessage1(m_resource.getString(R.string.STR_EMPTY_RETYPED_PASSWORD));
				else if(iRetypePasswordStatus == Status.PASSWORD_DONOT_MATCHED)
					showMessage1(m_resource.getString(R.string.STR_PASSWORD_UNMATCHED));

				if(iNameStatus == Status.VALID_NAME)
					iPhnNumberStatus = checkPhoneNumberCorrect(phnNumber);
				else if(iNameStatus == Status.EMPTY_FIRST_NAME)
					showMessage1(m_resource.getString(R.string.STR_EMPTY_F_NAME));	
				else if(iNameStatus == Status.EMPTY_LAST_NAME)
					showMessage1(m_resource.getString(R.string.STR_EMPTY_L_NAME));					
				else if(iNameStatus == Status.INCORRECT_FNAME_LENGTH)
					showMessage1(m_resource.getString(R.string.STR_INCORRECT_FNAME_LENGTH));
				else if(iNameStatus == Status.INCORRECT_LNAME_LENGTH)
					showMessage1(m_resource.getString(R.string.STR_INCORRECT_LNAME_LENGTH));
				else if(iNameStatus == Status.INVALID_CHAR_IN_FIRST_NAME)
					showMessage1(m_resource.getString(R.string.STR_INVALID_CHAR_IN_FIRST_NAME));
				else if(iNameStatus == Status.INVALID_CHAR_IN_LAST_NAME)
					showMessage1(m_resource.getString(R.string.STR_INVALID_CHAR_IN_LAST_NAME));

				if(iPhnNumberStatus == Status.VALID_PHONE_NUMBER)
				{
					// Reached only when every earlier check passed. The alternate email is sent
					// without any validation.
					callToRegisterUserUsingVolley(emailId, password, fName, lName, phnNumber, m_countryCode, m_categoryCode, altEmail);
				}					
				else if(iPhnNumberStatus == Status.EMPTY_PHONE_NUMBER)
					showMessage1(m_resource.getString(R.string.STR_EMPTY_PHONE_NUMBER));		
				else if(iPhnNumberStatus == Status.INVALID_PHONE_NUMBER)
					showMessage1(m_resource.getString(R.string.STR_INCORRECT_PHONE_NUMBER));
			}
		}
    };
    
    private void callToRegisterUserUsingVolley(final String email, final String pass, final String fname, final String lname, final String mobile, 
    		final String country, final String category, final String altEmail){
    	
    	// The same single progress dialog field is reused, so this replaces any dialog still
    	// showing.
    	startProgressBar(getResources().getString(R.string.STR_PLZ_WAIT_WHILE_PROCESSING));
        SharedPreferences sharedpreferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String onserver = CCommonData.m_currentServer;
        if(CCommonData.m_OlqAppType == 4)
            onserver = sharedpreferences.getString("bkp_preserved_ons", CCommonData.m_currentServer);
        else
            onserver = sharedpreferences.getString("ra_preserved_ons", CCommonData.m_currentServer);
        // The host is chosen by the same preference rule as the data request.
        String url = "https://"+onserver+"/uam/hl/createaccount.php";

        LoggingThread.getLogger().LogDebug("Registration_Screen.callToRegisterUserUsingVolley", " callToRegisterUserUsingVolley started");
        
    	StringRequest strRequest = new StringRequest(Request.Method.POST, url,

			    new Response.Listener<String>() {					
			    	@Override
			        public void onResponse(String response) {//response of request
	                    Log.d("URL", "onResponse: "+response);
			    		closeProgressBar();
			        	// An empty or null body closes the progress dialog and shows nothing.
			        	if(response != null && !response.equals(""))
			        	{
				    		try
				    		{
				    			// The body is split on both '=' and ';' and the second piece is
				    			// read as the status; for example a reply of x=101; splits into x
				    			// and 101, giving 101.
				    			String[] feilds = response.split("[=;]");
                                int status = Integer.parseInt(feilds[1]);
                                LoggingThread.getLogger().LogDebug("Registration_Screen.callToRegisterUserUsingVolley", "onResponse: callToGetRegisterDataUsingVolley status="+status);
				    			switch(status)
				    			{
				    			case 1://user already exist
				    				showMessage1(m_resource.getString(R.string.STR_USER_ALREADY_EXIST));
				    				break;
				    			case -11://unable to reach olq sever
				    				showMessage1(m_resource.getString(R.string.STR_UNABLE_TO_REACH_OLQ_SERVER));
				    				break;
				    			case 2://update error
				    				showMessage1(m_resource.getString(R.string.STR_ERROR_DURING_UPDATE2));
				    				break;
				    			case -1://db connection failure
				    				showMessage1(m_resource.getString(R.string.STR_DB_CONNECTION_FAIL));
				    				break;
				    			case 101://account created, show activation dialog
				    				String part1_info = m_resource.getString(R.string.STR_ACCOUNT_ACTIVATION_DIALOG_PART1);
				    				String part2_info = m_resource.getString(R.string.STR_ACCOUNT_ACTIVATION_DIALOG_PART2);
				    				String part3_info = m_resource.getString(R.string.STR_ACCOUNT_ACTIVATION_DIALOG_PART3);
				    				String str = part1_info+" "+email+" "+part2_info;
				    				showMessage2(str, part3_info);
				    				break;
				    			// Any code not listed above is logged but shows no message.
				    			default:
				    				break;
				    			}
				    		}catch(Exception e)
				    		{
				    			e.printStackTrace();
				    		}
			        	}
				    }
				},
			    new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			        	// On a network failure the dialog closes and the error is logged, but no
			        	// message is shown and the screen stays open for another try.
			        	closeProgressBar();
			        	Log.d("URL", "Post Error: " + error);
                        LoggingThread.getLogger().LogError("Registration_Screen.callToRegisterUserUsingVolley", "onErrorResponse: callToRegisterUserUsingVolley error="+error);
			        }
			    }
			)
    	{
            @Override
            protected Map<String, String> getParams() {
            	
                Map<String, String> params = new HashMap<String, String>();

                // These keys are the form fields posted to the server; values come from the click
                // handler, with country and category taken from the spinner state.
                params.put("email", email);
                params.put("password", pass);  
                params.put("fname", fname);
                params.put("lname", lname);
                params.put("mobile", mobile);
                params.put("country", country);
                params.put("category", category);
                params.put("altemail", altEmail);
             
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
            	Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");	                
                return params;
            }
        };
	    MyVolleySingleton.getInstance(this).addToRequestQueue(strRequest);
    }
    
    private int checkPhoneNumberCorrect(String PhoneNumberToBeChecked) {
		
    	int iValid = -1; 
    	
    	// Only emptiness is checked; any non-empty text, including letters, counts as a valid
    	// number.
    	if(PhoneNumberToBeChecked.length() == 0)
    		iValid = Status.EMPTY_PHONE_NUMBER;
    	else{
    		iValid = Status.VALID_PHONE_NUMBER;
    	}
    		
		return iValid;
	}

    private int checkNameFieldCorrect(String fName, String lName) {
		
    	int iValid = -1;
    	
  		// Both strings allow the same characters: ASCII letters, digits, space and the listed
  		// punctuation.
  		String first_name = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789~!@#$^*()=@_-. +;:,<>[]{'}/";
  		String last_name = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789~!@#$^*()=@_-. +;:,<>[]{'}/";
  		boolean f_name_valid = validationName(fName, first_name);
  		boolean l_name_valid = validationName(lName, last_name);
    	// The checks run in this order: empty first name, first name over 25, last name over 25,
    	// empty last name, then characters. So an empty first name with a 30-character last name
    	// reports the empty first name.
    	if(fName.length() == 0)			
			iValid = Status.EMPTY_FIRST_NAME;
    	else if(fName.length() > 25){
			iValid = Status.INCORRECT_FNAME_LENGTH;
    	}
    	else if(lName.length() > 25){
			iValid = Status.INCORRECT_LNAME_LENGTH;
    	}
		else if(lName.length() == 0)			
			iValid = Status.EMPTY_LAST_NAME;
		else if(!f_name_valid)
			iValid = Status.INVALID_CHAR_IN_FIRST_NAME;
		else if(!l_name_valid)
			iValid = Status.INVALID_CHAR_IN_LAST_NAME;
		else
			iValid = Status.VALID_NAME;
    	
		return iValid;
	}
    
    
    private boolean validationName(String name, String compare){
    	boolean flg=true;
    	// Every character of name must occur somewhere in compare; for example "Ann" passes, while
    	// "Zoë" fails at ë. An empty name passes because the loop never runs.
    	for(int i=0;i<name.length();i++){
    		if(compare.indexOf(name.substring(i, i+1)) == -1){
    			flg = false;
    			break;
    		}
    	}
    	return flg;
    }

	private int checkRetypePasswordCorrect( String checkOldPassword,
			String retypePassword) {

		int iValid = -1;
		
		// An empty retyped password is reported before any comparison; otherwise the two strings
		// must match exactly, case included.
		if(retypePassword.length() == 0){
			iValid = Status.EMPTY_RETYPE_PASSWORD;
		}
			else if (checkOldPassword.equals(retypePassword))
				iValid = Status.PASSWORD_MATCHED;
			else if(!(checkOldPassword.equals(retypePassword)))
				iValid = Status.PASSWORD_DONOT_MATCHED;
		
		return iValid;
	}  
	
	private int checkPasswordCorrect(String checkNewPassword) {

		int iValid = -1;
		
		String myStr = checkNewPassword;    
	    Pattern p = Pattern.compile("[a-zA-Z]+");    
	    Pattern p1 = Pattern.compile("[0-9]+");    

	    Matcher m = p.matcher(myStr);    
	    Matcher m1 = p1.matcher(myStr);    

	    // find looks for at least one letter and at least one digit anywhere in the password, not
	    // for the whole string to match.
	    boolean b = m.find();  
	    boolean b1 = m1.find();  
	    
	    int pass_len = myStr.length();
	    if(pass_len == 0){
	    	iValid = Status.EMPTY_PASSWORD;
	    }
   
	    else{
	    	// A valid password is 8 to 20 characters with both a letter and a digit. For example
	    	// "abc12345" is valid, "abcdefgh" fails the letter-and-digit rule, and "ab1" or any
	    	// 21-character password fails the length rule.
	    	if(b == true && b1 == true && pass_len >= 8 && pass_len < 21) //both match
	    		iValid = Status.VALID_PASSWORD;
	    	else{
	    		if(pass_len >= 8 && pass_len <= 20){
	    			if(b == true && b1 == true){
	    				iValid = -1;
	    			}else{//password should have combination of digits and letters
	    				iValid = Status.DIGIT_LETTER_INCORRECT_PASSWORD;
	    			}
	    		}else{//password should be between 8 and 20 characters
	    			iValid = Status.INCORRECT_LENGTH_PASSWORD;
	    		}
	    	}
	    }
	    return iValid;
	}
	
	private int checkEmailCorrect(String checkemail) {
		int iValid = -1;
		// Empty is checked first, then length over 255, and only then the Android email pattern.
		if(checkemail.length() == 0)
			iValid = Status.EMPTY_EMAILID;
		else if(checkemail.length() > 255)
		{
			iValid = Status.EMAILID_INVALID_LENGTH;
		}
		else
		{
			if(Patterns.EMAIL_ADDRESS.matcher(checkemail).matches())
				iValid = Status.VALID_EMAILID;
			else
				iValid = Status.INVALID_EMAILID;
		}		
		return iValid;
	}

	
	private void startProgressBar(String msg){
		
		// Any existing dialog is dismissed first, so m_progressDialog holds at most one dialog.
		closeProgressBar();
		m_progressDialog = new Dialog(this,R.style.CrownTheme_Dialog_Alert);
        m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
        // The back key can cancel it but a touch outside cannot; the cancel button and title are
        // hidden, leaving only the message.
        m_progressDialog.setCancelable(true);
        m_progressDialog.setCanceledOnTouchOutside(false);
        Button pb_cancel = (Button) m_progressDialog.findViewById(R.id.pb_cancel);
        pb_cancel.setVisibility(View.GONE);
        TextView tv_message = (TextView) m_progressDialog.findViewById(R.id.tv_pb_title);
        tv_message.setVisibility(View.GONE);
        tv_message = (TextView) m_progressDialog.findViewById(R.id.tv_pb_msg);
        tv_message.setText(msg);
        m_progressDialog.show();
	}
	private void closeProgressBar(){
		
		if(m_progressDialog != null){
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
	}


    private void showMessage2(String msg, String str) {
        // Responses can arrive after the activity is finishing or destroyed, and showing a dialog
        // then would fail, so nothing is shown.
        if (isFinishing() || isDestroyed()) return;
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        final Button buttonPos = (Button) dlg
                .findViewById(R.id.dlg_btnPositive);
        Button buttonNeg = (Button) dlg
                .findViewById(R.id.dlg_btnNegative);
        buttonPos.setText("OK");
        buttonNeg.setVisibility(View.GONE);
        TextView tvhidebtnneg = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
        tvhidebtnneg.setVisibility(View.GONE);
        TextView dialogTitle = (TextView) dlg.findViewById(R.id.dlg_title);
        // The third text part becomes the title, and the message holds part one, the email and
        // part two.
        dialogTitle.setText(str);
        TextView dialogText = (TextView) dlg.findViewById(R.id.dlg_message);

        dialogText.setText(msg);
        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a successful registration, OK closes the registration screen as well as
                // the dialog.
                finish();
                dlg.dismiss();
            }
        });
        // For app types 6 and 7, focus is put on OK once the dialog is shown, so key navigation
        // starts on that button.
        if(CCommonData.m_OlqAppType==7 || CCommonData.m_OlqAppType==6)
        {
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialoginterface) {

                    try {
                        buttonPos.setFocusable(true);
                        buttonPos.setFocusableInTouchMode(true);
                        buttonPos.requestFocus();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        dlg.show();
    }

    private boolean m_goBack = false;

    private void showMessage1(String msg){
    	// Same guard as showMessage2, since this is also called from network callbacks.
    	if (isFinishing() || isDestroyed()) return;
    	InputMethodManager inputManager = (InputMethodManager)
    			getSystemService(Context.INPUT_METHOD_SERVICE); 

    	// Sets the window to keep the soft keyboard hidden, then toggles the input method.
    	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	inputManager.toggleSoftInput(InputMethod.SHOW_FORCED, 0);

    	final Dialog dlg = new Dialog(this,R.style.CrownTheme_Dialog_Alert);
    	dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
    	dlg.setCancelable(true);
    	dlg.setCanceledOnTouchOutside(false);
    	final Button buttonPos = (Button) dlg
                .findViewById(R.id.dlg_btnPositive);
    	Button buttonNeg = (Button) dlg
                .findViewById(R.id.dlg_btnNegative);
    	buttonPos.setText("OK");
    	buttonNeg.setVisibility(View.GONE);
    	TextView tvhidebtnneg = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
    	tvhidebtnneg.setVisibility(View.GONE);
    	TextView dialogTitle = (TextView) dlg.findViewById(R.id.dlg_title);
    	// Unlike showMessage2, this dialog has no title and shows only the message.
    	dialogTitle.setVisibility(View.GONE);
    	TextView dialogText = (TextView) dlg.findViewById(R.id.dlg_message);

    	dialogText.setText(msg);
    	buttonPos.setOnClickListener(new android.view.View.OnClickListener() {
    		public void onClick(View v) {
    			// The flag is cleared before finish so that it does not carry over to a later
    			// dialog.
    			if(m_goBack){
    				m_goBack=false;
    				finish();
    			}
                dlg.dismiss();
    		}
    	});
        if(CCommonData.m_OlqAppType==7 || CCommonData.m_OlqAppType==6)
        {
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialoginterface) {

                    try {
                        buttonPos.setFocusable(true);
                        buttonPos.setFocusableInTouchMode(true);
                        buttonPos.requestFocus();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    	dlg.show();
    }

    /**
     * Left empty because back is handled in dispatchKeyEvent; the super call there still reaches
     * this method, and leaving it empty keeps finish from being called twice.
     */
    @Override
	public void onBackPressed() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {

		// Acting only on key-up means one press triggers a single finish rather than one each for
		// down and up.
		if(keyEvent.getAction() == KeyEvent.ACTION_UP)
		{
			int keyCode = keyEvent.getKeyCode();
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
				onBackOperation();
				break;
			// A gamepad B button and the escape key close the screen the same way as back.
			case KeyEvent.KEYCODE_BUTTON_B:
			case KeyEvent.KEYCODE_ESCAPE:
				onBackOperation();
				break;
			default:
				break;
			}
		}
		// The event is always passed on, so views and other handlers still receive it.
		return super.dispatchKeyEvent(keyEvent);
	}

	private void onBackOperation() {
		finish();
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The action bar up arrow, enabled in onCreate, closes this screen.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean isTablet()
	{
		try {
			// Compute screen size
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Pixels divided by dots per inch gives inches on each side, and the diagonal follows.
			// For example 1200 by 1920 pixels at 320 dpi gives 3.75 by 6 inches, a diagonal of
			// about 7.08, so the method returns true.
			float screenWidth  = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) +
					Math.pow(screenHeight, 2));
			// Tablet devices have a screen diagonal of at least 6 inches
			return size >= 6;
		} catch(Throwable t) {
			// Any failure while reading the display metrics is logged and treated as not a tablet.
			Log.d("BookMarks", "Failed to compute screen size", t);
			return false;
		}
	}
} //end of activity
