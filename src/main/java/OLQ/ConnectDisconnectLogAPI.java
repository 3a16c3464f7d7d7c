/*
 * Logs the start and end of a connection to a PHP endpoint on the configured gateway, as form
 * POSTs queued through MyVolleySingleton. connectionLogUsingVolley sends the connection details,
 * then stores the row id from the reply under "rowId" in the private "Setting" preferences.
 * disconnectionLogUsingVolley reads that id back and sends it with the disconnect time, so connect
 * must run and get its reply first for the two records to match. Both requests post to the same
 * URL and take the user email, password and machine id from CCommonData.
 */
package OLQ;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ConnectDisconnectLogAPI {

 /**
  * Used to reach the Volley queue and to open the "Setting" preferences from both the connect
  * reply handler and the disconnect parameters.
  */
 private Context ctx;

    public ConnectDisconnectLogAPI(Context ctx){
        this.ctx=ctx;
    }

    /**
     * Queues the request and returns at once; the reply is handled later in onResponse. con_path
     * must not be null, because getParams calls equalsIgnoreCase on it.
     */
    public void connectionLogUsingVolley(final String con_path,final String strCity,final String loc_desc,final String loc_cord,final String deviceId,final String app_id,final String client_type) {

        // The gateway host is read when this method runs, so a changed setting affects only later
        // calls.
        String url="https://"+ CCommonData.m_AppSetting.OLQSettingsConnGateway+"/uam/hl/log_connection.php";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override

                    public void onResponse(String response) {
                        Log.d("URL", "onResponse: "+response);
                        if (response != null) {
                            // the row id is the fourth token of the server reply
                            String[] arr= response.split("[;=]");
                            // Splitting on ';' or '=' turns a reply such as "status=ok;id=42" into
                            // four tokens, so arr[3] is "42"; a shorter reply leaves any earlier
                            // stored id in place.
                            if(arr!=null && arr.length>=4) {
                                String rowId=arr[3];
                                SharedPreferences sh = ctx.getSharedPreferences("Setting",Context.MODE_PRIVATE);
                                SharedPreferences.Editor edt = sh.edit();
                                edt.putString("rowId",rowId);
                                // apply() updates the in-memory preferences at once and writes to
                                // disk later, so a disconnect built afterwards already sees the
                                // new id.
                                edt.apply();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, so no row id is stored and a later disconnect
                        // sends the previous id or an empty one.
                        Log.d("URL", "Post Error: "+error);
                    }
                }
        ) {
            // Volley calls this while building the request body, so the settings and the time
            // below are read when the request is sent, not when it is queued.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String client_ip;
                String connectTime;

                // The client address is chosen by path, ignoring case: "LAN" uses m_HostName,
                // "ONS" uses m_Enshostname, and any other path sends an empty string.
                if (con_path.equalsIgnoreCase("LAN")){
                    client_ip = CCommonData.m_OlqManager.m_ProfRecd.m_HostName;
                }
                else if (con_path.equalsIgnoreCase("ONS")) {
                    client_ip = CCommonData.m_OlqManager.m_ProfRecd.m_Enshostname;
                }
                else
                {
                    client_ip = null;
                }

                // A null host name from either branch is also sent as empty, since a null value
                // would fail when the form body is encoded.
                if(client_ip==null){
                    client_ip="";
                }

                // Seconds since the epoch, by integer division: 1700000000999 ms becomes
                // "1700000000".
                long nClientConnectTimeInSec=System.currentTimeMillis()/1000;
                connectTime = Long.valueOf(nClientConnectTimeInSec).toString();
                params.put("username", CCommonData.m_AppSetting.OLQSettingsUserEmailId);
                params.put("password", CCommonData.m_AppSetting.OLQSettingsUserPassword);
                params.put("mid", CCommonData.m_OlqManager.m_ProfRecd.m_MachineId);
                params.put("device_id", deviceId);
                params.put("app_id", app_id);
                params.put("client_email", CCommonData.m_AppSetting.OLQSettingsUserEmailId);
                params.put("client_ip", client_ip);
                params.put("connection_path", con_path);
                params.put("client_type", client_type);
                params.put("location_city", strCity);
                params.put("location_description", loc_desc);
                params.put("location_coordinate", loc_cord);
                params.put("connect_time", connectTime);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        MyVolleySingleton.getInstance(ctx).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the row id saved by the last connect reply. If no reply was ever stored, row_id is
     * sent as an empty string. The stored id is not removed here, so a later disconnect reuses it unless a new
     * connect reply replaces it.
     */
    public void disconnectionLogUsingVolley() {

        String url="https://"+ CCommonData.m_AppSetting.OLQSettingsConnGateway+"/uam/hl/log_connection.php";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override

                    public void onResponse(String response) {
                        Log.d("URL", "onResponse: "+response);
                        if (response != null) {
                            String arr[]=response.split("[=]");
                            String rowId=arr.length>1?arr[1]:null;
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("URL", "Post Error: "+error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String disconnectTime;
                // Same seconds-since-epoch format as connect_time, taken when Volley builds the
                // body.
                long nClientDisconnectTimeInSec=System.currentTimeMillis()/1000;
                disconnectTime=Long.valueOf(nClientDisconnectTimeInSec).toString();
                SharedPreferences sh = ctx.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                String rowId= sh.getString("rowId", "");
                params.put("username", CCommonData.m_AppSetting.OLQSettingsUserEmailId);
                params.put("password", CCommonData.m_AppSetting.OLQSettingsUserPassword);
                params.put("mid", CCommonData.m_OlqManager.m_ProfRecd.m_MachineId);
                params.put("disconnect_time", disconnectTime);
                params.put("row_id", rowId);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        MyVolleySingleton.getInstance(ctx).addToRequestQueue(stringRequest);
    }
}
