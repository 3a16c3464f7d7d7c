package OLQ;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Synchronous calls to the account gateway (UAM). Each call POSTs a form-urlencoded body and
 * returns the reply text, trimmed, for COlqManager to parse. The calls block, so they must run
 * off the main thread.
 * 
 * After every call getLastError() is 0 when a reply arrived with HTTP 200, and
 * Status.OLQ_STATUS_NETWORK_ERROR (331) when the request failed; getExceptionMsg() then holds
 * the text to show, and the call returns "".
 */
public class CHttpManager {

	private static final String TAG = "HTTPM";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final String CHARSET = "UTF-8";

	private int m_lastError = 0;
	private String m_exceptionMsg = null;
	/** The request in progress, so cleanupall can abort it from another thread. */
	private volatile HttpURLConnection m_activeConnection = null;

	public CHttpManager()
	{
		m_lastError = 0;
		m_exceptionMsg = null;
	}

	/**
	 * Asks the gateway for the host's external (UPnP) address. mode 0 looks the host up by its
	 * machine id, mode 1 by the generated id of a share-code connection; cid carries that id.
	 * firstRequest is 1 for the request that starts the lookup and 0 for the polls after it.
	 * Replies: "status=1" while the lookup runs, "status=0;external_link=ip:port" when done,
	 * "status=-N" (-1 to -9) on failure.
	 */
	public String callApiRequestExternalLink(int mode, String cid, int firstRequest)
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("username", CCommonData.m_AppSetting.OLQSettingsUserEmailId);
		params.put("password", CCommonData.m_AppSetting.OLQSettingsUserPassword);
		params.put("mode", Integer.toString(mode));
		params.put("cid", cid);
		params.put("first_request", Integer.toString(firstRequest));

		return postRequest(getGatewayUrl(CCommonData.m_AppSetting.OLQSettingsConnGateway,
				CCommonData.m_AppSetting.OLQSettingsConnPort,
				CCommonData.m_AppSetting.OLQSettingsConnType,
				OLQConstants.URL_UPNP_EXTERNAL_LINK), params);
	}

	/**
	 * Asks the gateway for the client index to give the cloud relay (ENS) for the connection with
	 * generated id cid. Reply "status=0;ClientIndex=N" on success; COlqManager takes the
	 * fourth token after splitting on ";", "=" and ":" as the index.
	 */
	public String GetClientIndex(String email, String password, String cid)
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("username", email);
		params.put("password", password);
		params.put("cid", cid);

		return postRequest(getGatewayUrl(CCommonData.m_AppSetting.OLQSettingsConnGateway,
				CCommonData.m_AppSetting.OLQSettingsConnPort,
				CCommonData.m_AppSetting.OLQSettingsConnType,
				OLQConstants.URL_GET_CLIENT_INDEX_API), params);
	}

	/**
	 * Validates a visitor share code on the gateway given by gateway, port and connType (0 http,
	 * otherwise https). The only caller (OlqMachineManager through COlqManager.ValidateShareCode)
	 * passes the share code's password as the fifth argument, the app type ("0" to "3") as the
	 * eighth and the client name as the ninth; they are sent under those meanings. email and
	 * password are the signed-in account's.
	 * Reply "Status=N,Cid=..,Email=..,EnsIp=..,ClientIndex=..,CloudDirect=..,HostName=..".
	 */
	public String validateShareCodeViaPostCall(String gateway, int port, int connType, String shareCode,
			String shareCodePassword, String email, String password, String appType, String clientName)
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("sharecode", shareCode);
		params.put("sharecode_password", shareCodePassword);
		params.put("username", email);
		params.put("password", password);
		params.put("app_type", appType);
		params.put("client_name", clientName);

		return postRequest(getGatewayUrl(gateway, port, connType, OLQConstants.URL_SHARE_CODE_CONNECT), params);
	}

	public int getLastError()
	{
		return m_lastError;
	}

	public String getExceptionMsg()
	{
		return m_exceptionMsg;
	}

	/**
	 * Aborts a request still in progress (its caller then gets the network error) and clears the
	 * last error. Safe on the main thread: the connection is closed on a worker thread.
	 */
	public void cleanupall()
	{
		final HttpURLConnection connection = m_activeConnection;
		m_activeConnection = null;
		if(connection != null)
		{
			Log.d(TAG, "cleanupall: aborting request in progress");
			new Thread(new Runnable() {
				@Override
				public void run() {
					connection.disconnect();
				}
			}).start();
		}
		m_lastError = 0;
		m_exceptionMsg = null;
	}

	/**
	 * "http://" for connection type 0, "https://" for any other type, then host:port and path.
	 */
	private String getGatewayUrl(String gateway, int port, int connType, String path)
	{
		String scheme = (connType == CAppSettings.CONNECTION_TYPE_HTTP) ? OLQConstants.PROTOCOL_HTTP : OLQConstants.PROTOCOL_HTTPS;
		return scheme + gateway + ":" + port + path;
	}

	/**
	 * Null values are sent as empty fields.
	 */
	private String encodeParams(Map<String, String> params) throws UnsupportedEncodingException
	{
		StringBuilder body = new StringBuilder();
		for(Map.Entry<String, String> entry : params.entrySet())
		{
			if(body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(entry.getKey(), CHARSET));
			body.append('=');
			body.append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", CHARSET));
		}
		return body.toString();
	}

	/**
	 * POSTs params to url and returns the trimmed reply, or "" with m_lastError set when the
	 * request fails or the reply is not HTTP 200.
	 */
	private synchronized String postRequest(String url, Map<String, String> params)
	{
		m_lastError = 0;
		m_exceptionMsg = null;
		String reply = "";
		HttpURLConnection connection = null;

		try
		{
			byte[] body = encodeParams(params).getBytes(CHARSET);

			connection = (HttpURLConnection) new URL(url).openConnection();
			m_activeConnection = connection;
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setFixedLengthStreamingMode(body.length);

			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
				out.flush();
			} finally {
				out.close();
			}

			int responseCode = connection.getResponseCode();
			if(responseCode != HttpURLConnection.HTTP_OK)
			{
				m_lastError = Status.OLQ_STATUS_NETWORK_ERROR;
				m_exceptionMsg = "Unable to connect. (HTTP " + responseCode + ")";
				Log.d(TAG, "postRequest " + url + " HTTP " + responseCode);
				LoggingThread.getLogger().LogError("CHttpManager.postRequest", "CHttpManager: " + url + " answered HTTP " + responseCode);
			}
			else
			{
				reply = readFully(connection.getInputStream()).trim();
				Log.d(TAG, "postRequest " + url + " reply: " + reply);
			}
		}
		catch (Exception e)
		{
			reply = "";
			m_lastError = Status.OLQ_STATUS_NETWORK_ERROR;
			m_exceptionMsg = new OLQExceptions().myOLQExceptions(e);
			if(m_exceptionMsg == null)
				m_exceptionMsg = e.toString();
			Log.d(TAG, "postRequest " + url + " exception: " + e.toString());
			LoggingThread.getLogger().LogError("CHttpManager.postRequest", "CHttpManager: " + url + " failed: " + e.toString());
		}
		finally
		{
			if(connection != null)
			{
				if(m_activeConnection == connection)
					m_activeConnection = null;
				connection.disconnect();
			}
		}
		return reply;
	}

	private String readFully(InputStream in) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			byte[] chunk = new byte[4096];
			int n;
			while((n = in.read(chunk)) != -1)
				buffer.write(chunk, 0, n);
		} finally {
			in.close();
		}
		return buffer.toString(CHARSET);
	}
}
