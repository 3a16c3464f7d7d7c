/*
 * Parses XML replies from the gateway with the DOM parser and hands results back through return
 * values, getters and status fields. xmlParseToGetRequiredDetails fills country and category
 * lists, xmlParseLoginCredentials reads the login status and user name, and
 * xmlParse_MachineDetails builds one ProfileRecord per named host. The login and machine parsers
 * can both queue an asynchronous Volley POST that registers this device when the reply's Device
 * node has info_required set to 3. Machine-list outcomes land in m_errorStatus, and the login and
 * machine parsers store exception text in m_exceptionMsg, which getLastError and getExceptionMsg
 * expose afterwards.
 */
package OLQ;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class OLQXmlParser {
    /**
     * Set by xmlParse_MachineDetails to the server code (0 or -5 to -1) or to a Status constant
     * when parsing throws; other server codes leave the previous value in place.
     */
    private int m_errorStatus = 0;
    private String m_exceptionMsg = null;
    /**
     * Both lists are null until xmlParseToGetRequiredDetails runs, and each call replaces them
     * with fresh lists.
     */
    private ArrayList<RegisterUserDataCountry> m_ArrayListCountryDetails = null;
    private ArrayList<RegisterUserDataCategory> m_ArrayListCategoryDetails = null;
    /**
     * Starts at -1 and becomes 0 once both lists parse; no later call sets it back to -1.
     */
    private int m_status = -1;

    final String KEY_TAG1 = "country";
    final String KEY_TAG2 = "category";
    final String KEY_TAG_CHILD = "option";
    final String ATT_COUNTRY_CODE = "c_code";
    /**
     * The same "value" attribute supplies the country code and the category value.
     */
    final String ATT_COUNTRY_VAL = "value";

    /**
     * Returns 0 when the country and category sections both parse; any exception is only printed,
     * so the lists may be partly filled and the result stays at the earlier m_status.
     */
    public int xmlParseToGetRequiredDetails(InputStream tfn_stream) {
        m_ArrayListCountryDetails = new ArrayList<RegisterUserDataCountry>();
        m_ArrayListCategoryDetails = new ArrayList<RegisterUserDataCategory>();

        try {
            Document tfn_doc = DocumentBuilderFactory.
                    newInstance().newDocumentBuilder().parse(tfn_stream);

            if (tfn_doc != null) {
                Element tfn_elem = null;
                NodeList tfn_nodelist = null;
                NodeList tfn_option_nodes = null;
                //Getting Country Details
                tfn_nodelist = tfn_doc.getElementsByTagName(KEY_TAG1);
                // Only the first country element is read; if none exists, item(0) yields null and
                // the next call throws, ending the parse in the catch below.
                tfn_elem = (Element) tfn_nodelist.item(0);
                tfn_option_nodes = tfn_elem.getElementsByTagName(KEY_TAG_CHILD);

                for (int i = 0; i < tfn_option_nodes.getLength(); i++) {
                    Node tfn_node = tfn_option_nodes.item(i);
                    // An option such as <option c_code="x" value="y"> Foo </option> gives name
                    // "Foo", std code "x" and code "y".
                    String name = tfn_node.getTextContent().trim();
                    RegisterUserDataCountry tfn_RegisterUserDataCountry = new RegisterUserDataCountry();

                    tfn_RegisterUserDataCountry.m_countryName = name;
                    // getAttribute is only available on Element, so the cast is guarded by the
                    // node type.
                    if (tfn_node.getNodeType() == Node.ELEMENT_NODE) {
                        Element tfn_option = (Element) tfn_node;
                        tfn_RegisterUserDataCountry.m_countryStdCode = tfn_option.getAttribute(ATT_COUNTRY_CODE);
                        tfn_RegisterUserDataCountry.m_countryCode = tfn_option.getAttribute(ATT_COUNTRY_VAL);
                    }

                    m_ArrayListCountryDetails.add(tfn_RegisterUserDataCountry); //adding to the ArrayList
                }

                //Getting Category Details
                tfn_nodelist = tfn_doc.getElementsByTagName(KEY_TAG2);
                // As with countries, only the first category element is used, and a missing one
                // ends the parse through the catch.
                tfn_elem = (Element) tfn_nodelist.item(0);
                tfn_option_nodes = tfn_elem.getElementsByTagName(KEY_TAG_CHILD);

                for (int i = 0; i < tfn_option_nodes.getLength(); i++) {
                    Node tfn_node = tfn_option_nodes.item(i);
                    String name = tfn_node.getTextContent().trim();
                    RegisterUserDataCategory tfn_RegisterUserDataCategory = new RegisterUserDataCategory();

                    tfn_RegisterUserDataCategory.m_categoryName = name;
                    if (tfn_node.getNodeType() == Node.ELEMENT_NODE) {
                        Element tfn_option = (Element) tfn_node;
                        tfn_RegisterUserDataCategory.m_categoryValue = tfn_option.getAttribute(ATT_COUNTRY_VAL);
                    }

                    m_ArrayListCategoryDetails.add(tfn_RegisterUserDataCategory); //adding to the ArrayList
                }

                // Reached only after both loops finish without throwing.
                m_status = 0;
            }
        } catch (IOException i) {
            i.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return m_status;
    }

    public ArrayList<RegisterUserDataCountry> get_CountryDetails() {
        return m_ArrayListCountryDetails;
    }

    public ArrayList<RegisterUserDataCategory> get_CategoryDetails() {
        return m_ArrayListCategoryDetails;
    }

    /**
     * Created and dismissed only by startProgressBar and closeProgressBar.
     */
    private ProgressDialog m_progressDialog = null;

    // Posts this device's details (location, name, model, OS version) to the gateway's register_device page.
    private void xmlParse_registerDeviceUsingVolley(final String username, final String password, final Context ctx) {
        // The colon goes on the gateway here so that the port number can be appended directly when
        // the URL is built.
        String tfn_server_address = CCommonData.m_AppSetting.OLQSettingsConnGateway + ":";
        int tfn_server_port = CCommonData.m_AppSetting.OLQSettingsConnPort;
        int tfn_server_type = CCommonData.m_AppSetting.OLQSettingsConnType;

        // check connection type (0 = http, 1 = https)
        String tfn_scheme = tfn_server_type == 0 ? "http://" : tfn_server_type == 1 ? "https://" : null;

        // Scheme, gateway, colon and port come before the fixed register_device path.
        String tfn_url = tfn_scheme + tfn_server_address + tfn_server_port + "/uam/hl/register_device.php";

        // Volley sends the request asynchronously, so the caller never waits for the registration
        // reply.
        StringRequest postRequest = new StringRequest(Request.Method.POST, tfn_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            // Splitting on space, '=', tab, CR and LF turns a reply like
                            // "status=1" into ["status", "1"], so index 1 holds the status; the
                            // parsed number is not kept, and a reply with fewer tokens is caught
                            // as a generic exception.
                            String[] tfn_second_status = response.split("[ =\t\r\n]");
                            try {
                                Integer.parseInt(tfn_second_status[1]); //received status
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("URL", "xmlParse_registerDeviceUsingVolley: onErrorResponse: "+error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                SharedPreferences tfn_SharedPreferences_Device = ctx.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                String tfn_deviceLong = tfn_SharedPreferences_Device.getString("longitude", "");
                String tfn_deviceLat = tfn_SharedPreferences_Device.getString("latitude", "");
                String tfn_deviceCity = tfn_SharedPreferences_Device.getString("city", "");
                String tfn_deviceCountry = tfn_SharedPreferences_Device.getString("country", "");
                String tfn_deviceState = tfn_SharedPreferences_Device.getString("state", "");
                // An accuracy of -1 marks a location fix that was never stored.
                int tfn_deviceLocAccuracy = tfn_SharedPreferences_Device.getInt("accuracy", -1);

                // Stays null when no unique_device_id has been saved.
                final String deviceID = tfn_SharedPreferences_Device.getString("unique_device_id", null);
                String loc_desc = "";
                String loc_coord = "";

                // Sent as "state,country" only when both parts are present, otherwise as an empty
                // string.
                if (!tfn_deviceState.equals("") && !tfn_deviceCountry.equals(""))
                    loc_desc = tfn_deviceState + "," + tfn_deviceCountry;

                // Sent as "longitude,latitude,accuracy" only when all three are stored, otherwise
                // empty.
                if (!tfn_deviceLong.equals("") && !tfn_deviceLat.equals("") && tfn_deviceLocAccuracy != -1)
                    loc_coord = tfn_deviceLong + "," + tfn_deviceLat + "," + tfn_deviceLocAccuracy;

                boolean isCustomDeviceName = tfn_SharedPreferences_Device.getBoolean("isCustomDeviceName", false);
                String tfn_defaultDeviceName = CCommonData.getDefaultDeviceNameForSettings(ctx);
                String tfn_deviceName = null;
                String tfn_deviceModelName = Build.MODEL;
                String tfn_deviceModelNo = Build.SERIAL;
                String tfn_DeviceOsVersion = android.os.Build.VERSION.RELEASE;

                // A custom name falls back to the default name when the deviceName key is missing.
                if (isCustomDeviceName)
                    tfn_deviceName = tfn_SharedPreferences_Device.getString("deviceName", tfn_defaultDeviceName);
                else
                    tfn_deviceName = tfn_defaultDeviceName;


                params.put("username", username);
                params.put("password", password);
                params.put("device_id", deviceID);
                params.put("app_id", Integer.toString(2));
                params.put("location_city", tfn_deviceCity);
                params.put("location_description", loc_desc);
                params.put("location_coordinate", loc_coord);

                params.put("deviceName", tfn_deviceName);
                params.put("deviceModelName", tfn_deviceModelName);
                params.put("deviceModelNo", tfn_deviceModelNo);
                params.put("deviceOsVersion", tfn_DeviceOsVersion);

                params.put("device_platform", "Android");
                params.put("app_install_version", CCommonData.m_appVersion);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Queued on the shared request queue held by MyVolleySingleton.
        MyVolleySingleton.getInstance(ctx).addToRequestQueue(postRequest);
    }

    /**
     * Returns {code, "fname lname", null} when the code is 0, and {code, null, null} for any other
     * code; if parsing throws, every entry stays null and the exception text is stored in
     * m_exceptionMsg.
     */
    public String[] xmlParseLoginCredentials(InputStream tfn_stream, String username, String password, Context context) {

        // Stays "-1" when the reply has no status element or no code attribute.
        String tfn_parserStatus = "-1";
        String tfn_userfname = null;
        String tfn_userlname = null;
        String tfn_userName = null;
        String tfn_info = null;
        Node tfn_node_name_fname = null;
        Node tfn_node_name_lname = null;
        NodeList tfn_nodelist = null;

        //*************************************MAPPING of status *****************************************************
        // status[0] = ParserStatus                     // status[1] = fname and lname
        String status[] = new String[3];                // status[2] is not in use
        //***********************************************************************************************************
        try {
            Document tfn_doc = DocumentBuilderFactory.
                    newInstance().newDocumentBuilder().parse(tfn_stream);

            if (tfn_doc != null) {

                //Status Node
                tfn_nodelist = tfn_doc.getElementsByTagName("status");
                if (tfn_nodelist != null && tfn_nodelist.getLength() > 0) {
                    // Reuses the fname variable to hold the status code attribute.
                    tfn_node_name_fname = tfn_nodelist.item(0).getAttributes().getNamedItem("code");
                    if (tfn_node_name_fname != null) //!null
                        tfn_parserStatus = tfn_node_name_fname.getNodeValue();
                }

                //if - error code 0
                if (tfn_parserStatus.equalsIgnoreCase("0")) {

                    //Username Node
                    tfn_nodelist = tfn_doc.getElementsByTagName("username");

                    if (tfn_nodelist != null && tfn_nodelist.getLength() > 0) {
                        Node tfn_node_temp = tfn_nodelist.item(0);
                        tfn_node_name_fname = tfn_node_temp.getAttributes().getNamedItem("fname");
                        tfn_node_name_lname = tfn_node_temp.getAttributes().getNamedItem("lname");

                        if (tfn_node_name_fname != null) {//!null
                            tfn_userfname = tfn_node_name_fname.getNodeValue();
                        }
                        if (tfn_node_name_lname != null) {//!null
                            tfn_userlname = tfn_node_name_lname.getNodeValue();
                        }
                    }

                    status[0] = tfn_parserStatus;
                    // String concatenation turns a missing attribute into "null", so fname "Ann"
                    // with no lname gives "Ann null".
                    tfn_userName = tfn_userfname + " " + tfn_userlname;
                    status[1] = tfn_userName;

                    // Device Node - whether the device details have to be registered
                    tfn_nodelist = tfn_doc.getElementsByTagName("Device");
                    if (tfn_nodelist != null && tfn_nodelist.getLength() > 0) {
                        tfn_node_name_fname = tfn_nodelist.item(0).getAttributes().getNamedItem("info_required");

                        // get information from device request node
                        if (tfn_node_name_fname != null) {
                            tfn_info = tfn_node_name_fname.getNodeValue();
                            // Registration runs only when info_required is exactly "3"; the
                            // parseInt check then always passes.
                            if (tfn_info != null && tfn_info.equalsIgnoreCase("3")) {
                                try {
                                    if (Integer.parseInt(tfn_info) == 3) {
                                        // Reuses the same credentials for the asynchronous
                                        // registration POST.
                                        xmlParse_registerDeviceUsingVolley(username, password, context);
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    // For a non-zero code only the code is returned, and status[1] stays null.
                    status[0] = tfn_parserStatus;
                }
            }
        } catch (IOException i) {
            m_exceptionMsg = new OLQExceptions().myOLQExceptions(i);
        } catch (SAXParseException i) {
            m_exceptionMsg = new OLQExceptions().myOLQExceptions(i);
        } catch (Exception e) {
            m_exceptionMsg = new OLQExceptions().myOLQExceptions(e);
        }

        return status;
    }

    /**
     * Returns every host that has a non-empty name, or an empty list on an error code or an
     * exception; the outcome is left in m_errorStatus and m_exceptionMsg.
     */
    public ArrayList<ProfileRecord> xmlParse_MachineDetails(InputStream ChannelStatus_is
    ,String tfn_username,String tfn_password,Context context){


        ArrayList<ProfileRecord> tfn_MachineList = new ArrayList<ProfileRecord>();

        try{
            Document doc_ChannelStatus = DocumentBuilderFactory.
                    newInstance().newDocumentBuilder().parse(ChannelStatus_is);

            if(doc_ChannelStatus == null){
                getLastError();
            }else {

                Node node_name = null;
                Node node_info = null;
                int tfn_statusCode = -10;
                int tfn_second_status = -10;
                String tfn_info = null;
                NodeList doc_nodelist_ChannelStatus = doc_ChannelStatus.getElementsByTagName("status");
                // A reply without a status element makes item(0) null, so this line throws and the
                // result is recorded as OLQ_STATUS_PARSE_EXCEPTION.
                node_name = doc_nodelist_ChannelStatus.item(0).getAttributes().getNamedItem("code");

                // Device node - whether the device details have to be registered
                doc_nodelist_ChannelStatus = doc_ChannelStatus.getElementsByTagName("Device");
                if(doc_nodelist_ChannelStatus != null && doc_nodelist_ChannelStatus.getLength() > 0) {
                    node_info = doc_nodelist_ChannelStatus.item(0).getAttributes().getNamedItem("info_required");
                    if(node_info != null){
                        tfn_info = node_info.getNodeValue();
                        if(tfn_info != null && tfn_info.equalsIgnoreCase("3")) {
                            try {
                                // Becomes 3 only when info_required is "3"; otherwise it stays at
                                // -10 and no registration happens.
                                tfn_second_status = Integer.parseInt(tfn_info);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if(node_name != null){
                   // A non-numeric code throws NumberFormatException, which the generic catch
                   // records as a parse exception.
                   tfn_statusCode = Integer.parseInt(node_name.getNodeValue());
                   // Error codes from -5 to -1 are stored and no hosts are read; any other
                   // non-zero code leaves m_errorStatus and the list untouched.
                   if(tfn_statusCode == -5
                           || tfn_statusCode == -4
                           || tfn_statusCode == -3
                           || tfn_statusCode == -2
                           || tfn_statusCode == -1){
                      m_errorStatus = tfn_statusCode;

                   }else if(tfn_statusCode == 0){

                       // The device is registered only on a successful reply.
                       if(tfn_second_status == 3) {
                           xmlParse_registerDeviceUsingVolley(tfn_username, tfn_password, context);
                       }

                       m_errorStatus = tfn_statusCode;

                       //XmlNode = fenvafen_hosts
                       NodeList tfn_nodelist_hosts = doc_ChannelStatus.getElementsByTagName("fenvafen_hosts");
                       //XmlNode <hosts>
                       if(tfn_nodelist_hosts != null && tfn_nodelist_hosts.getLength() > 0) {

                            // Host elements are searched across the whole document, not only
                            // inside fenvafen_hosts, which serves only as a presence check.
                            NodeList tfn_nodelist_host = doc_ChannelStatus.getElementsByTagName("host");
                            for (int i = 0; i < tfn_nodelist_host.getLength(); i++) {
                                    ProfileRecord tfn_machData = new ProfileRecord();
                                    Element tfn_elem_host = (Element) tfn_nodelist_host.item(i);
                                    // Each host is stamped with the parse time as its last-seen
                                    // moment.
                                    tfn_machData.m_LastSeenOnUAM = System.currentTimeMillis();
                                    tfn_machData.m_MachineId = tfn_elem_host.getAttribute("mid");
                                    tfn_machData.m_MachineName = tfn_elem_host.getAttribute("mname");
                                    tfn_elem_host.getAttribute("version");
                                    tfn_machData.m_HostGroup = 1;

                                    //XmlNode <hosts-><host>--><ip_list>
                                    NodeList tfn_nodelist_ip_list = tfn_elem_host.getElementsByTagName("ip_list");
                                    //XmlNode <hosts-><host>--><ip_list>-><ip>
                                    if(tfn_nodelist_ip_list != null && tfn_nodelist_ip_list.getLength() > 0) {

                                            Element tfn_elem_ip_list = (Element) tfn_nodelist_ip_list.item(0);
                                            NodeList tfn_nodelist_Ip = tfn_elem_ip_list.getElementsByTagName("ip");

                                            if(tfn_nodelist_Ip != null && tfn_nodelist_Ip.getLength() > 0) {

                                                // Each ip becomes "address:port:mac," with a
                                                // trailing comma, and an empty mac becomes
                                                // "nullValue"; two entries give
                                                // "A:1:nullValue,B:2:M,".
                                                StringBuffer tfn_Str2Hold_IpList = new StringBuffer();
                                                for (int j = 0; j < tfn_nodelist_Ip.getLength(); j++) {

                                                    Element tfn_elem_Ip = (Element) tfn_nodelist_Ip.item(j);
                                                    String tfn_Address = tfn_elem_Ip.getAttribute("address");
                                                    String tfn_Port = tfn_elem_Ip.getAttribute("port");
                                                    String tfn_Mac = tfn_elem_Ip.getAttribute("mac");

                                                    if(tfn_Mac.equals(""))
                                                        tfn_Mac = "nullValue";

                                                    tfn_Str2Hold_IpList.append(tfn_Address + ":" + tfn_Port + ":" + tfn_Mac);
                                                    tfn_Str2Hold_IpList.append(",");
                                                }

                                                tfn_machData.m_IpList = tfn_Str2Hold_IpList.toString();
                                            }
                                    }
                                    // XmlNode -> ens
                                    NodeList tfn_nodelist_ens = tfn_elem_host.getElementsByTagName("ens");
                                    if(tfn_nodelist_ens != null && tfn_nodelist_ens.getLength() > 0){

                                    Element tfn_elem_ens = (Element) tfn_nodelist_ens.item(0);

                                    tfn_machData.m_genId = tfn_elem_ens.getAttribute("cid");
                                    tfn_machData.m_Enshostname = tfn_elem_ens.getAttribute("enshostname");
                                    // The port is always 443, whatever the XML contains.
                                    tfn_machData.m_EnsPort = "443"; //hard coded
                                    String tfn_Mode = tfn_elem_ens.getAttribute("mode");
                                    // The ens block has to run before the upnp block, because the
                                    // upnp check reads m_Mode set here.
                                    tfn_machData.m_Mode = ProfileRecord.Str2Mode(tfn_Mode);
                                    }
                                    //XmlNode -> upnp
                                    NodeList tfn_nodelist_upnp = tfn_elem_host.getElementsByTagName("upnp");
                                    if(tfn_nodelist_upnp != null && tfn_nodelist_upnp.getLength() > 0) {
                                        Element tfn_elem_upnp = (Element) tfn_nodelist_upnp.item(0);
                                        String tfn_UpnpHostAvailable = tfn_elem_upnp.getAttribute("upnp_host_available");

                                        // UPnP counts as available only when the mode passes
                                        // isStatusConnectedONS and the attribute is "1"; a host
                                        // without an ens element is judged on its default mode.
                                        tfn_UpnpHostAvailable = (ProfileRecord.isStatusConnectedONS(tfn_machData.m_Mode) && tfn_UpnpHostAvailable.equals("1")) ? "1" : "0";
                                        tfn_machData.m_isUpnpAvailable = tfn_UpnpHostAvailable.equals("1");
                                    }
                                    //XmlNode -> skuinfo
                                    NodeList tfn_nodelist_skuinfo = tfn_elem_host.getElementsByTagName("skuinfo");
                                    if(tfn_nodelist_skuinfo != null && tfn_nodelist_skuinfo.getLength() > 0){

                                    Element tfn_elem_skuinfo = (Element) tfn_nodelist_skuinfo.item(0);
                                    // Null when the description element is missing or empty.
                                    String tfn_sku_description = getTextValue(tfn_elem_skuinfo,"description");
                                    tfn_machData.m_Description = tfn_sku_description;
                                    getTextValue(tfn_elem_skuinfo,"scheduler_option");
                                    }
                                    //XmlNode -> username
                                    NodeList tfn_nodelist_username = tfn_elem_host.getElementsByTagName("username");
                                    if(tfn_nodelist_username != null && tfn_nodelist_username.getLength() > 0){

                                    Element tfn_elem_username = (Element) tfn_nodelist_username.item(0);
                                    String tfn_firstName = tfn_elem_username.getAttribute("fname");
                                    String tfn_lastName = tfn_elem_username.getAttribute("lname");
                                    // Overwrites the global logged-in user name for each host that
                                    // has one, so the last such host decides the value.
                                    CCommonData.m_AppSetting.OLQSettingsLoggedUserName = tfn_firstName + " " + tfn_lastName;
                                    }

                                    // getAttribute returns "" for a missing mname, so hosts
                                    // without a name are dropped here.
                                    if(tfn_machData.m_MachineName != null && !tfn_machData.m_MachineName.equalsIgnoreCase("")) {
                                                tfn_MachineList.add(tfn_machData);
                                    }
                            }
                        }
                   }
                }
            }

        }catch(IOException i){
                // Logs the status left from before this failure, then replaces it with the network
                // error code.
                Log.d("UAM", "Exception statusCode: " + m_errorStatus);
                m_errorStatus = Status.OLQ_STATUS_NETWORK_ERROR;
                m_exceptionMsg = new OLQExceptions().myOLQExceptions(i);
                Log.d("UAM", "m_exceptionMsg: " + m_exceptionMsg);

        } catch (Exception e) {
                // Any other failure, including a missing node or a bad number, is recorded as a
                // parse exception.
                Log.d("UAM", "Exception11: " + e.toString());
                m_errorStatus = Status.OLQ_STATUS_PARSE_EXCEPTION;
                m_exceptionMsg = new OLQExceptions().myOLQExceptions(e);
        }

        return tfn_MachineList;
    }


    /**
     * Returns the value of the first child of the first matching descendant; an empty element, or
     * a first child that is itself an element, yields null.
     */
    private String getTextValue( Element doc, String tag_name)
    {
        String value = null;
        NodeList tfn_another_nodelist;
        tfn_another_nodelist = doc.getElementsByTagName(tag_name);

        if(tfn_another_nodelist != null && tfn_another_nodelist.getLength() > 0)
        {
            Element tfn_another_elem = (Element) tfn_another_nodelist.item(0);
            if(tfn_another_elem.getFirstChild() != null)
                value = tfn_another_elem.getFirstChild().getNodeValue();
        }
        return value;
    }

    public String getExceptionMsg(){
        return m_exceptionMsg;
    }

    public int getLastError(){
        return m_errorStatus;
    }

    private void startProgressBar(String message,Context context){

        // Dismissing any existing dialog first means a new, non-cancelable dialog is built on
        // every call.
        closeProgressBar();
        if(m_progressDialog == null){
            m_progressDialog = new ProgressDialog(context);
            m_progressDialog.setCancelable(false);
            m_progressDialog.setCanceledOnTouchOutside(false);
        }
        m_progressDialog.setMessage(message);
        m_progressDialog.show();
    }
    private void closeProgressBar(){

        if(m_progressDialog!=null){
            // Nulling the field after cancel lets the next start create a dialog for the context
            // it is given.
            m_progressDialog.cancel();
            m_progressDialog = null;
        }
    }
}
