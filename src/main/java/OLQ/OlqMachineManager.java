/*
 * Keeps two lists of ProfileRecord entries and hands them to a UI callback as numbered rows. One
 * list is filled from the gethosts.php web reply (the ONS list) and the other from LAN broadcast
 * discovery. refreshMachinesFromUamAndDiscovery reloads both lists from the local database, may
 * start a background LAN broadcast task, then posts a Volley request; each web reply or error
 * schedules the next fetch 30 seconds later on a one-shot Timer. A machine found in both sources
 * is kept only in the ONS list, which takes over its LAN host, port and LAN-connected mode flag,
 * and LAN, cloud and host statuses are recomputed from last-seen times, mode flags and stored
 * settings. A separate chain checks a share code through UAM, searches for it on the LAN and
 * reports the record through shareCodeMachineCallback; setContextForCallback must be called before
 * these paths reach the callback.
 */
package OLQ;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is responsible for data management of Discovered over LAN (LAN Machine and ONS Machine Data)
 * 1. Using LAN broadcast, the machines are searched over LAN.
 * 2. Using UAM, the machines are fetched over internet.
 * 3. At regular interval using UAM, the machines are fetched over internet.
 * 4. All the machines are merged and updated to context of calling class "callbackObject".
 */

public class OlqMachineManager implements OlqMachineCallbackInterface{

    /**
     * Broadcast helper used by the LAN discovery task, the share-code search and shutDown; each
     * task passes itself to the fetch call to receive found machines.
     */
    OLQBroadcastRequestForIp m_olqBC = null;
    //this is used to get Machine over LAN
    private ArrayList<ProfileRecord> m_PrArrayFromDiscoveryServer = null;
    //this is used to get Machine over ONS
    private ArrayList<ProfileRecord> m_prArrayFromONS = null;
    //this callback will be used to update the data to Calling (UI) class.
    private CallbackInterface callbackObject;

    /**
     * Order number source: each record newly appended to the discovery list by addDiscoveryMachine
     * gets the next value, starting at 1; reloading from the cache does not reset it.
     */
    private int m_Counter = 0;
    /**
     * Delay in milliseconds between a finished web fetch, success or error, and the next one; the
     * Timer is one-shot, so this is the gap between fetches, not a fixed period.
     */
    private long GET_XML_MACHINE_INTERVAL = 30000;//30sec
    /**
     * Holds the single pending one-shot fetch; replaced each time a fetch finishes and cancelled
     * by shutDown.
     */
    private Timer m_timer = null;
    private Context m_context = null;
    /**
     * Set true when the first LAN discovery task finishes and when the first web reply arrives,
     * respectively; nothing here clears them.
     */
    private boolean m_gotLanMachinesList = false, m_gotUamMachinesList= false;

    /**
     * Both lists start empty rather than null, so the lookup and size helpers work before any
     * fetch; no callback is set yet, and the later UI notifications need one.
     */
    public OlqMachineManager(Context context){
        Log.d("ASM:", "OlqMachineManager+");
        m_context = context;
        m_PrArrayFromDiscoveryServer = new ArrayList<ProfileRecord>();
        m_prArrayFromONS = new ArrayList<ProfileRecord>();
        m_olqBC = new OLQBroadcastRequestForIp(m_context);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    /** The Method handles a machine found over LAN network
     * Step 1 - Try to merge the found LAN machine with ONS Machine
     *          if there is an entry in ONS, update the ONS entry with LAN host information.
     *          Remove the entry from Discovery List.
     * Step 2 - If there is no match in any list, add the LAN machine in Discovery List.
     * Returns the ONS index when the ONS entry was updated, -100 - index when removed from
     * the Discovery List, -200 - size when added to the Discovery List, else -2.
     **/
    int addDiscoveryMachine(ProfileRecord pr_Received)
    {
        // Looks up the incoming record by exact, case-sensitive m_MachineId, first in the ONS list
        // and then in the discovery list, so the ONS copy takes precedence and a discovery
        // duplicate of it is dropped.
        Log.d("ASM:", "Discovery Candidate: "+pr_Received.m_MachineName);

        int retval = -2;
        boolean isFound = false;

        for (int iDx = 0; iDx < m_prArrayFromONS.size(); iDx++) {
            if (m_prArrayFromONS.get(iDx).m_MachineId.equals(pr_Received.m_MachineId)) {
                isFound=true;
                // Host, port and status are rewritten only when host or port differ or the
                // LAN-connected flag is missing; an identical report still refreshes the LAN
                // last-seen time below and is saved.
                if(pr_Received.m_HostName.equals(m_prArrayFromONS.get(iDx).m_HostName)
                        && pr_Received.m_HostPort == m_prArrayFromONS.get(iDx).m_HostPort
                        && ProfileRecord.isStatusConnectedLAN(m_prArrayFromONS.get(iDx).m_Mode))
                {
                    Log.d("ASM:", "Discovery Candidate: X - ONS Same Info");
                }
                else {
                    // The received host and port overwrite the ONS copy, and the LAN flag is added
                    // to the existing mode rather than replacing it. The status is then
                    // recomputed, so the returned index can trigger a row refresh.
                    m_prArrayFromONS.get(iDx).m_HostName = pr_Received.m_HostName;
                    m_prArrayFromONS.get(iDx).m_HostPort = pr_Received.m_HostPort;
                    //set status to connected on LAN
                    m_prArrayFromONS.get(iDx).m_Mode = ProfileRecord.setStatusConnectedLAN(m_prArrayFromONS.get(iDx).m_Mode);
                    //Update the Machine Status
                    UpdatePRStatus(m_prArrayFromONS.get(iDx),false);
                    retval = iDx;
                    Log.d("ASM:", "Discovery Candidate: U - ONS Update to Info");
                }
                //update new Last time seen on LAN
                m_prArrayFromONS.get(iDx).m_LastSeenOnLAN = pr_Received.m_LastSeenOnLAN;
                //Update the new contents
                if(CCommonData.m_DBMgr != null){
                    CCommonData.m_DBMgr.saveUserInputstoDB(m_prArrayFromONS.get(iDx));
                }
                // Ids are treated as unique in the ONS list, so the search stops at the first
                // match.
                break;
            }
        }

        // Runs even after an ONS match, so that any discovery copy of the same machine is removed;
        // with no ONS match it either refreshes the discovery entry or leaves isFound false for
        // the insert below.
        if(m_PrArrayFromDiscoveryServer != null) {
            for (int iDx = 0; iDx < m_PrArrayFromDiscoveryServer.size(); iDx++) {
                if (pr_Received.m_MachineId.equals(m_PrArrayFromDiscoveryServer.get(iDx).m_MachineId)) {
                    //if isFound true, merged with ONS Machine.
                    if (isFound) {//Clean it from the list
                        // Example: an ONS match plus a discovery entry at index 3 removes that
                        // entry and returns -103, replacing any ONS index set above, so the caller
                        // is told of a removal rather than of the ONS update.
                        m_PrArrayFromDiscoveryServer.remove(iDx);
                        retval = -100 - iDx;
                        Log.d("ASM:", "Discovery Candidate: Cleanup from Discovery List");
                        break;
                    }

                    // A machine known only from discovery has its host and port refreshed in place
                    // and keeps its index, but retval stays -2, so onProgressUpdate sends no UI
                    // refresh for it.
                    if (pr_Received.m_HostName.equals(m_PrArrayFromDiscoveryServer.get(iDx).m_HostName)
                            && pr_Received.m_HostPort == m_PrArrayFromDiscoveryServer.get(iDx).m_HostPort) {
                        Log.d("ASM:", "Discovery Candidate: X - DISC Same Info");
                    } else {
                        //update host information with new one
                        m_PrArrayFromDiscoveryServer.get(iDx).m_HostName = pr_Received.m_HostName;
                        m_PrArrayFromDiscoveryServer.get(iDx).m_HostPort = pr_Received.m_HostPort;
                        Log.d("ASM:", "Discovery Candidate: U - Discovery Update Info");
                    }

                    //update new Last time seen on LAN
                    m_PrArrayFromDiscoveryServer.get(iDx).m_LastSeenOnLAN = pr_Received.m_LastSeenOnLAN;
                    isFound = true;
                    break;
                }
            }
        }

        // A new machine is stored as the received object itself, gets the next order number and
        // goes to the end of the list; example: with 4 entries already, the new size is 5 and the
        // return value is -205.
        if(isFound == false){
            pr_Received.m_OrderNO = ++m_Counter;
            m_PrArrayFromDiscoveryServer.add(pr_Received);
            retval = -200 - m_PrArrayFromDiscoveryServer.size();
        }

        return retval;
    }

    /**
     * Folds discovery entries into the ONS list by machine id. For each ONS record, the first
     * discovery record with the same id supplies host and port when they differ or the LAN flag is
     * unset, and is then removed from the discovery list. Returns true when at least one pair
     * matched, even if no field changed; nothing happens when either list is empty.
     */
    private boolean mergeMachineLists()
    {
        boolean isDiffernt = false;

        if((m_PrArrayFromDiscoveryServer != null)
                && (m_prArrayFromONS != null)
                && (m_PrArrayFromDiscoveryServer.size() != 0)
                && (m_prArrayFromONS.size() != 0))
        {
            for (int iDxOns = 0; iDxOns < m_prArrayFromONS.size(); iDxOns++)
            {
                for (int iDxLAN = 0; iDxLAN < (m_PrArrayFromDiscoveryServer.size()); iDxLAN++)
                {
                    // Exact, case-sensitive id comparison, the same as in addDiscoveryMachine.
                    if(m_prArrayFromONS.get(iDxOns).m_MachineId.equals(m_PrArrayFromDiscoveryServer.get(iDxLAN).m_MachineId))
                    {
                        if(!(m_PrArrayFromDiscoveryServer.get(iDxLAN).m_HostName.equals(m_prArrayFromONS.get(iDxOns).m_HostName)
                                && m_PrArrayFromDiscoveryServer.get(iDxLAN).m_HostPort == m_prArrayFromONS.get(iDxOns).m_HostPort
                                && ProfileRecord.isStatusConnectedLAN(m_prArrayFromONS.get(iDxOns).m_Mode)))
                        {
                            // Unlike addDiscoveryMachine, this path neither recomputes the status
                            // nor saves the record; the web reply handler runs
                            // updateAllMachineStatus right after calling it.
                            m_prArrayFromONS.get(iDxOns).m_HostName = m_PrArrayFromDiscoveryServer.get(iDxLAN).m_HostName;
                            m_prArrayFromONS.get(iDxOns).m_HostPort = m_PrArrayFromDiscoveryServer.get(iDxLAN).m_HostPort;
                            //set status to connected on LAN
                            m_prArrayFromONS.get(iDxOns).m_Mode = ProfileRecord.setStatusConnectedLAN(m_prArrayFromONS.get(iDxOns).m_Mode);
                        }
                        isDiffernt = true;
                        // Removing inside the index loop works only because the loop breaks right
                        // after; continuing would skip the element that shifts into iDxLAN.
                        m_PrArrayFromDiscoveryServer.remove(iDxLAN);
                        break;
                    }
                }
            }
        }

        return isDiffernt;
    }


    /**
     * update seprate entity received from ONS.
     * @param pr_dest
     * @param pr_src
     * @return
     */
    private boolean updateONSRecord(ProfileRecord pr_dest, ProfileRecord pr_src)
    {
        // Copies each non-null field from the web record onto the kept record, so a field absent
        // from the reply keeps its earlier value. The result is true whenever any such field is
        // present or the modes differ, even when the copied value equals the old one.
        boolean isDiffernt = false;

        if(pr_src.m_MachineName != null)
        {
            pr_dest.m_MachineName = pr_src.m_MachineName;
            isDiffernt = true;
        }

        if(pr_src.m_genId != null)
        {
            pr_dest.m_genId = pr_src.m_genId;
            isDiffernt = true;
        }

        if(pr_src.m_IpList != null)
        {
            pr_dest.m_IpList = pr_src.m_IpList;
            isDiffernt = true;
        }

        if(pr_src.m_Enshostname != null)
        {
            pr_dest.m_Enshostname = pr_src.m_Enshostname;
            isDiffernt = true;
        }

        if(pr_src.m_Description != null)
        {
            pr_dest.m_Description = pr_src.m_Description;
            isDiffernt = true;
        }

        if(pr_src.m_EnsPort != null)
        {
            pr_dest.m_EnsPort = pr_src.m_EnsPort;
            isDiffernt = true;
        }

        if(pr_src.m_isUpnpAvailable != null)
        {
            pr_dest.m_isUpnpAvailable = pr_src.m_isUpnpAvailable;
            isDiffernt = true;
        }


        // A LAN-connected record keeps the LAN flag on top of the new web mode, because that flag
        // comes from the LAN broadcast and not from the web list; a record without it simply takes
        // the web mode.
        if(pr_dest.m_Mode != pr_src.m_Mode)
        {
            isDiffernt = true;
            if(ProfileRecord.isStatusConnectedLAN(pr_dest.m_Mode))
            {
                pr_dest.m_Mode = pr_src.m_Mode;
                pr_dest.m_Mode = ProfileRecord.setStatusConnectedLAN(pr_dest.m_Mode);
            }
            else
            {
                pr_dest.m_Mode = pr_src.m_Mode;
            }
        }

        // The cloud last-seen time is always copied, but on its own it does not count as a
        // difference.
        pr_dest.m_LastSeenOnUAM = pr_src.m_LastSeenOnUAM;

        return isDiffernt;
    }

    /**
     * Merge the machines fetched from web into the ONS list.
     * @param prArrayFromXml
     * @return
     */
    private boolean mergeONSwithONSfromWeb(ArrayList<ProfileRecord> prArrayFromXml)
    {
        // Reconciles the current ONS list with a fresh web list: matched records are updated in
        // place and their rows refreshed, unmatched ones are dropped, and web records left over
        // are appended. The argument list is consumed, because each matched web record is removed
        // from it. Example: ONS [A, B, C] and web [C, A, D]: A is updated at row 0, B is removed,
        // C is updated at row 1 and D is appended, giving [A, C, D] and a return of true.
        boolean isDiffernt = false;

        if(prArrayFromXml != null)
        {
            if(m_prArrayFromONS == null)
            {
                // With no current list, the web list object itself becomes the ONS list.
                m_prArrayFromONS = prArrayFromXml;
                isDiffernt = true;
            }
            else
            {
                boolean isFound;
                // Counts only the records kept so far, so it equals the row the current record has
                // once earlier removals apply; this is the index passed to updateMachineListUI.
                int iDx = 0;

                Iterator<ProfileRecord> iter = m_prArrayFromONS.iterator();
                while (iter.hasNext())
                {
                    ProfileRecord  pr_OnsList = iter.next();
                    isFound = false;
                    //if machine found then doUpdate else delete machine from the list
                    for (int iDxOnsFromWeb = 0; iDxOnsFromWeb < prArrayFromXml.size(); iDxOnsFromWeb++)
                    {
                        // Exact, case-sensitive id match. The first web record with the id is
                        // used, and any later duplicate stays in the list and is appended as new.
                        if(pr_OnsList.m_MachineId.equals(prArrayFromXml.get(iDxOnsFromWeb).m_MachineId))
                        {
                            //do update
                            isFound = true;
                            //update the machine in the ONS list
                            if(updateONSRecord(pr_OnsList, prArrayFromXml.get(iDxOnsFromWeb)))
                            {
                                // In-place changes refresh their row at once and do not set
                                // isDiffernt, which reports only added or removed records.
                                UpdatePRStatus(pr_OnsList, false);
                                if(callbackObject != null)
                                {
                                    callbackObject.updateMachineListUI(iDx);
                                }
                            }
                            //Remove information from parameter
                            prArrayFromXml.remove(iDxOnsFromWeb);
                            break;
                        }
                    }

                    if(isFound == false)
                    {
                        isDiffernt = true;
                        // Removal goes through the iterator so the outer while loop can continue
                        // over the same list.
                        iter.remove();
                    }
                    else
                    {
                        iDx++;
                    }
                }

                //left behind is a new - add
                if(prArrayFromXml.size() > 0)
                {
                    // Leftover web records are appended at the end without sorting or a status
                    // update; the caller then sends row -5.
                    m_prArrayFromONS.addAll(prArrayFromXml);
                    isDiffernt = true;
                }
            }
        }

        return isDiffernt;
    }





    //////////////////////////////////////////////////////////////////////////////////////////
    public ProfileRecord getPrFromOns(int index)
    {
        // Returns null for an index at or past the end or when the list is missing; a negative
        // index reaches ArrayList.get, which throws.
        if(m_prArrayFromONS !=null)
            if(m_prArrayFromONS.size()>index)
                return m_prArrayFromONS.get(index);
            else
                return null;
        else
            return null;
    }
    /**
     * Same bounds rule as getPrFromOns, applied to the discovery list.
     */
    public ProfileRecord getPrFromDiscovery(int index)
    {
        if(m_PrArrayFromDiscoveryServer !=null)
            if(m_PrArrayFromDiscoveryServer.size()>index)
                return m_PrArrayFromDiscoveryServer.get(index);
            else
                return null;
        else
            return null;
    }

    /**
     * Zero when the list is null; the id lookups below loop up to this value.
     */
    public int getPrSizeOns()
    {
        int retval = 0;

        if(m_prArrayFromONS != null)
            retval = m_prArrayFromONS.size();

        return retval;

    }

    public int getPrSizeDiscovery()
    {
        int retval = 0;

        if(m_PrArrayFromDiscoveryServer != null)
            retval = m_PrArrayFromDiscoveryServer.size();

        return retval;

    }

    /**
     * The discovery list is searched before the ONS list, so a discovery entry is returned if both
     * lists hold the id; each lookup runs twice, once to test and once to return.
     */
    public ProfileRecord getPrByMachineIdFromLanOrOns(String machineId)
    {
        if(getPrByMachineIdLan(machineId) != null)
            return getPrByMachineIdLan(machineId);
        else if(getPrByMachineIdOns(machineId) != null)
            return getPrByMachineIdOns(machineId);
        else
            return null;
    }

    /**
     * Matches case-insensitively, unlike the exact equals used when merging, and skips records
     * whose id is null; machineId itself must be non-null. Returns the first match or null.
     */
    public ProfileRecord getPrByMachineIdOns(String machineId){
        ProfileRecord pr = null;
        for(int i = 0; i<getPrSizeOns(); i++){
            String PcMachineId = getPrFromOns(i).m_MachineId;
            if((PcMachineId!=null)&&(machineId.equalsIgnoreCase(PcMachineId))) {
                return getPrFromOns(i);
            }
        }
        return  pr;
    }

    /**
     * Same case-insensitive first-match search, over the discovery list.
     */
    public ProfileRecord getPrByMachineIdLan(String machineId){
        ProfileRecord pr = null;
        for(int i = 0; i<getPrSizeDiscovery(); i++){
            String PcMachineId = getPrFromDiscovery(i).m_MachineId;
            if((PcMachineId!=null)&&(machineId.equalsIgnoreCase(PcMachineId))) {
                return getPrFromDiscovery(i);
            }
        }
        return  pr;
    }



    //////////////////////////////////////////////////////////////////////////////////////////////
    //Methods use to CRUD User input on PR (Machine Info)



    private void resetLocalData(String machineId){

        // Clears credentials, the user list, the UPnP flag, monitor choices, per-monitor scaling,
        // offsets and resolutions on every record with this exact machine id in both lists. No
        // break is used, so duplicates are all reset; nothing is saved to the database here.
        Boolean isUpnpAvailableNew = false;

        //clean up Discovery server.
        for(int iDx = 0; iDx < m_PrArrayFromDiscoveryServer.size(); iDx++)
        {
            if(m_PrArrayFromDiscoveryServer.get(iDx).m_MachineId.equals(machineId))
            {
                m_PrArrayFromDiscoveryServer.get(iDx).m_WinName = "";
                m_PrArrayFromDiscoveryServer.get(iDx).m_WinPassword = "";
                m_PrArrayFromDiscoveryServer.get(iDx).m_HostPassword = "";

                m_PrArrayFromDiscoveryServer.get(iDx).m_WinUserList = null;
                m_PrArrayFromDiscoveryServer.get(iDx).m_isUpnpAvailable = isUpnpAvailableNew;

                // -1, -1 and 1 are the reset values for monitor support status, separate-monitor
                // choice and last used monitor; resetMachineData uses the same values.
                m_PrArrayFromDiscoveryServer.get(iDx).m_add_monitor_support_status = -1;
                m_PrArrayFromDiscoveryServer.get(iDx).m_connect_as_separate_monitor = -1;
                m_PrArrayFromDiscoveryServer.get(iDx).m_last_used_monitor_no = 1;

                m_PrArrayFromDiscoveryServer.get(iDx).m_scaling_monitor1 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_offset_top_monitor1 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_offset_left_monitor1 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_resolution_w_monitor1 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_resolution_h_monitor1 = 0;

                m_PrArrayFromDiscoveryServer.get(iDx).m_scaling_monitor2 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_offset_top_monitor2 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_offset_left_monitor2 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_resolution_w_monitor2 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_resolution_h_monitor2 = 0;

                m_PrArrayFromDiscoveryServer.get(iDx).m_scaling_monitor3 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_offset_top_monitor3 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_offset_left_monitor3 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_resolution_w_monitor3 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_resolution_h_monitor3 = 0;

                m_PrArrayFromDiscoveryServer.get(iDx).m_scaling_monitor4 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_offset_top_monitor4 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_offset_left_monitor4 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_resolution_w_monitor4 = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_resolution_h_monitor4 = 0;

                // Zero last-seen times make the next UpdatePRStatus treat the machine as unseen on
                // both LAN and cloud.
                m_PrArrayFromDiscoveryServer.get(iDx).m_LastSeenOnUAM = 0;
                m_PrArrayFromDiscoveryServer.get(iDx).m_LastSeenOnLAN = 0;
            }
        }

        //clean up ONS server data
        for(int iDx = 0; iDx < m_prArrayFromONS.size(); iDx++)
        {
            if(m_prArrayFromONS.get(iDx).m_MachineId.equals(machineId))
            {
                m_prArrayFromONS.get(iDx).m_WinName = "";
                m_prArrayFromONS.get(iDx).m_WinPassword = "";
                m_prArrayFromONS.get(iDx).m_HostPassword = "";

                m_prArrayFromONS.get(iDx).m_WinUserList = null;
                m_prArrayFromONS.get(iDx).m_isUpnpAvailable = isUpnpAvailableNew;

                m_prArrayFromONS.get(iDx).m_add_monitor_support_status = -1;
                m_prArrayFromONS.get(iDx).m_connect_as_separate_monitor = -1;
                m_prArrayFromONS.get(iDx).m_last_used_monitor_no = 1;

                m_prArrayFromONS.get(iDx).m_scaling_monitor1 = 0;
                m_prArrayFromONS.get(iDx).m_offset_top_monitor1 = 0;
                m_prArrayFromONS.get(iDx).m_offset_left_monitor1 = 0;
                m_prArrayFromONS.get(iDx).m_resolution_w_monitor1 = 0;
                m_prArrayFromONS.get(iDx).m_resolution_h_monitor1 = 0;

                m_prArrayFromONS.get(iDx).m_scaling_monitor2 = 0;
                m_prArrayFromONS.get(iDx).m_offset_top_monitor2 = 0;
                m_prArrayFromONS.get(iDx).m_offset_left_monitor2 = 0;
                m_prArrayFromONS.get(iDx).m_resolution_w_monitor2 = 0;
                m_prArrayFromONS.get(iDx).m_resolution_h_monitor2 = 0;

                m_prArrayFromONS.get(iDx).m_scaling_monitor3 = 0;
                m_prArrayFromONS.get(iDx).m_offset_top_monitor3 = 0;
                m_prArrayFromONS.get(iDx).m_offset_left_monitor3 = 0;
                m_prArrayFromONS.get(iDx).m_resolution_w_monitor3 = 0;
                m_prArrayFromONS.get(iDx).m_resolution_h_monitor3 = 0;

                m_prArrayFromONS.get(iDx).m_scaling_monitor4 = 0;
                m_prArrayFromONS.get(iDx).m_offset_top_monitor4 = 0;
                m_prArrayFromONS.get(iDx).m_offset_left_monitor4 = 0;
                m_prArrayFromONS.get(iDx).m_resolution_w_monitor4 = 0;
                m_prArrayFromONS.get(iDx).m_resolution_h_monitor4 = 0;

                m_prArrayFromONS.get(iDx).m_LastSeenOnUAM = 0;
                m_prArrayFromONS.get(iDx).m_LastSeenOnLAN = 0;
            }
        }
    }




    /**
     * Reset local machine data and build a record with blank information.
     * @param pr
     * @return empty pr
     */
    public ProfileRecord resetMachineData(ProfileRecord pr)
    {

        // Clears the live records first, then returns a new record that carries only the id and
        // name plus the same reset values. The new record is not put into either list, so the
        // caller decides what to do with it.
        resetLocalData(pr.m_MachineId);

        ProfileRecord prEmpty = new ProfileRecord();
        prEmpty.m_MachineId = pr.m_MachineId;
        prEmpty.m_MachineName = pr.m_MachineName;

        prEmpty.m_WinName = "";
        prEmpty.m_WinPassword = "";
        prEmpty.m_HostPassword = "";

        prEmpty.m_WinUserList = null;
        prEmpty.m_isUpnpAvailable = false;

        prEmpty.m_add_monitor_support_status = -1;
        prEmpty.m_connect_as_separate_monitor = -1;
        prEmpty.m_last_used_monitor_no = 1;

        prEmpty.m_scaling_monitor1 = 0;
        prEmpty.m_offset_top_monitor1 = 0;
        prEmpty.m_offset_left_monitor1 = 0;
        prEmpty.m_resolution_w_monitor1 = 0;
        prEmpty.m_resolution_h_monitor1 = 0;

        prEmpty.m_scaling_monitor2 = 0;
        prEmpty.m_offset_top_monitor2 = 0;
        prEmpty.m_offset_left_monitor2 = 0;
        prEmpty.m_resolution_w_monitor2 = 0;
        prEmpty.m_resolution_h_monitor2 = 0;

        prEmpty.m_scaling_monitor3 = 0;
        prEmpty.m_offset_top_monitor3 = 0;
        prEmpty.m_offset_left_monitor3 = 0;
        prEmpty.m_resolution_w_monitor3 = 0;
        prEmpty.m_resolution_h_monitor3 = 0;

        prEmpty.m_scaling_monitor4 = 0;
        prEmpty.m_offset_top_monitor4 = 0;
        prEmpty.m_offset_left_monitor4 = 0;
        prEmpty.m_resolution_w_monitor4 = 0;
        prEmpty.m_resolution_h_monitor4 = 0;

        prEmpty.m_LastSeenOnUAM = 0;
        prEmpty.m_LastSeenOnLAN = 0;

        return prEmpty;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //Sorting

    private void sortArrayListByNameONS()
    {
        // Order elements by name
        Comparator<ProfileRecord> byNamePr = new Comparator<ProfileRecord>() {
            // Orders case-insensitively by m_MachineName, which must be non-null in every record.
            @Override
            public int compare(ProfileRecord lhs, ProfileRecord rhs) {
                return lhs.m_MachineName.compareToIgnoreCase(rhs.m_MachineName);
            }
        };

        if (m_prArrayFromONS != null) {
            sort(m_prArrayFromONS, byNamePr);
        }
    }

    /**
     * Same name ordering for the discovery list; row indices reported to the UI refer to positions
     * after sorting.
     */
    private void sortArrayListByNameLAN()
    {
        // Order elements by name
        Comparator<ProfileRecord> byNamePr = new Comparator<ProfileRecord>() {
            @Override
            public int compare(ProfileRecord lhs, ProfileRecord rhs) {
                return lhs.m_MachineName.compareToIgnoreCase(rhs.m_MachineName);
            }
        };

        if (m_PrArrayFromDiscoveryServer != null) {
            sort(m_PrArrayFromDiscoveryServer, byNamePr);
        }
    }

    // Generic sort.
    private void sort(ArrayList<ProfileRecord> machineList, Comparator<ProfileRecord> cmp) {
        // Collections.sort is stable, so records whose names are equal ignoring case keep their
        // relative order.
        Collections.sort(machineList, cmp);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    // Data Base Methods

    private void showMachineFromCacheDb()
    {
        // Replaces both lists with new ones before reading, so records not in the cache disappear
        // from this manager. Records are read until readMachineNext returns null; group 1 goes to
        // the ONS list and any other group to the discovery list, and the caller sorts them
        // afterwards.
        m_PrArrayFromDiscoveryServer = new ArrayList<ProfileRecord>();
        m_prArrayFromONS = new ArrayList<ProfileRecord>();

        ProfileRecord pr = CCommonData.m_database.readMachineFirst();

        while(pr!=null)
        {
            if(pr!=null)
            {
                if (pr.m_HostGroup == 1)
                {
                    m_prArrayFromONS.add(pr);
                }
                else
                {
                    m_PrArrayFromDiscoveryServer.add(pr);
                }
            }
            pr = CCommonData.m_database.readMachineNext();
        }

        // Statuses are recomputed without UI notifications; the caller sends one bulk refresh
        // afterwards.
        updateAllMachineStatus(false);
    }

    /**
     * Cancelling any earlier Timer before creating a new one keeps at most one pending fetch from
     * this manager. The task runs once after GET_XML_MACHINE_INTERVAL on the Timer thread and only
     * queues a Volley request; the request's listeners call this method again, which is what makes
     * fetching repeat.
     */
    private void getXmlMachineOnRegularInterval(){

        if( m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }
        m_timer = new Timer();
        m_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Always a full fetch with an empty gen id, using the context given to the
                // constructor.
                getMachinesThroughXmlDocumentUsingVolley(true, "", m_context);
            }
        }, GET_XML_MACHINE_INTERVAL);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //Methods for update UI
    /*
    * The method is called to update the UI with calling class.
    * */
    public void refreshMachinesFromUamAndDiscovery(boolean doNetworkFetch)
    {
        // The cache load, sorting and the -5 UI refresh happen synchronously, while network
        // results arrive later through the task and the Volley listeners. If no callback has been
        // set, the -5 call throws and the catch block hands the exception to OLQExceptions, so
        // neither network step starts.
        try
        {
            showMachineFromCacheDb();

            sortArrayListByNameONS();
            sortArrayListByNameLAN();

            callbackObject.updateMachineListUI(-5);

            // The LAN broadcast task starts only when doNetworkFetch is false; the web fetch below
            // runs in both cases.
            if(!doNetworkFetch)
            {
                //run task
                Log.d("MYTEST","Going for discovery machine- fresh connection");
                // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the
                // thread-pool executor lets this task run beside other AsyncTasks; the email id is
                // the only parameter the task reads.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new GetMachinesThroughDiscoveryServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CCommonData.m_AppSetting.OLQSettingsUserEmailId, null);
                }
                else {
                    new GetMachinesThroughDiscoveryServer().execute(CCommonData.m_AppSetting.OLQSettingsUserEmailId, null);
                }
            }

            Log.d("MYTEST","Going for XML machine- fresh connection");
            // Always a full fetch; its reply and error listeners then keep the 30-second cycle
            // going.
            getMachinesThroughXmlDocumentUsingVolley(true, "", m_context);

        }
        catch (Exception e)
        {
            OLQExceptions olqExceptions = new OLQExceptions();
            olqExceptions.myOLQExceptions(e);
            olqExceptions.getErrorCode();
        }
    }



    /*
    * this method is called to fetch connection details of share code enterd by user.
    * after validate user the code UAM,
    * once validation is successful the connection information will fetched from discovery server.
    * */
    private ShareCodeInformation m_ShareCodeInfo = null;
    /**
     * Holds one share-code attempt across the verification task and the LAN search task. Both read
     * the outer m_ShareCodeInfo field when they run, so a new validation started before the first
     * finishes replaces the state they use.
     */
    private class ShareCodeInformation {
        int status;
        boolean isAuthenticated = false;
        boolean isOnLAN = false;
        boolean isOnONS = false;
        String shareCode = null;
        String password = null;
        ProfileRecord pr = new ProfileRecord();
    }

    public void validateShareCodeFromUamAndDiscover(String shareCode, String password)
    {
        try
        {
            // A new object is made for each attempt. pr starts with the share code as machine id,
            // the password as host password and host group 3, and the two tasks fill in the rest.
            m_ShareCodeInfo = new ShareCodeInformation();

            m_ShareCodeInfo.shareCode = shareCode;
            m_ShareCodeInfo.password = password;
            m_ShareCodeInfo.pr = new ProfileRecord();
            m_ShareCodeInfo.pr.m_MachineId = shareCode;
            m_ShareCodeInfo.pr.m_HostPassword = password;
            m_ShareCodeInfo.pr.m_HostGroup = 3;

            Log.d("SHARECODE", "Validate Share Code");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Same executor choice as the discovery task; the verification task takes its
                // inputs from m_ShareCodeInfo rather than from parameters.
                new VerifyShareCodeOverUAMHttpAsync(m_context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                new VerifyShareCodeOverUAMHttpAsync(m_context).execute();
            }

        } catch (Exception e) {
            OLQExceptions olqExceptions = new OLQExceptions();
            olqExceptions.myOLQExceptions(e);
            olqExceptions.getErrorCode();
        }
    }

    /** This method is implementation of callback interface.
     * the callback is cast by call back management of OLQBroadcastRequestForIp,
     * the reported machine is added to the machine lists.
     * */
    @Override
    public void CallBackDiscoveryMachine(ProfileRecord machineFromDiscovery)
    {
        // Merges the reported machine but ignores the return code, so this path sends no UI
        // refresh.
        addDiscoveryMachine(machineFromDiscovery);
    }

    /**
     * Interface for callback class implementation.
     * the calling class can set object by using this method.
     */
    public boolean setContextForCallback(CallbackInterface obj)
    {
        // Returns false with no change when the same object is already registered; otherwise
        // stores it, and passing null clears the callback.
        boolean retVal = true;

        if(obj == callbackObject)
            retVal = false;
        else
            callbackObject = obj;

        return retVal;
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //AsyncTask classes to discover machines on network and to verify share codes

    /**
     * This class discovers machines over LAN by broadcast method.
     */
    private class GetMachinesThroughDiscoveryServer extends AsyncTask<String, ProfileRecord, ArrayList<ProfileRecord>> implements OlqMachineCallbackInterface{

        /**
         * Runs on a worker thread: the task registers itself as the broadcaster's discovery
         * callback and starts the fetch with itself as receiver, so found machines reach this
         * task's CallBackDiscoveryMachine. When doInBackground returns, onPostExecute sets
         * m_gotLanMachinesList.
         */
        @Override
        protected ArrayList<ProfileRecord> doInBackground(String... params) {
            m_olqBC.setDiscoveryCallBackObj(this);
            m_olqBC.RABroadcast_FetchAllViaCallback(params[0], this);

            return null;
        }

        //////////////////////////////////////////////////////////////////////////////
        /**The implementation for OlqMachineCallbackInterface*/

        @Override
        public void CallBackDiscoveryMachine(ProfileRecord pr)
        {
            // publishProgress moves each found record to the UI thread, so addDiscoveryMachine and
            // the UI callback run there instead of on the worker thread.
            publishProgress(pr);
        }

        @Override
        protected void onProgressUpdate(ProfileRecord... pr_received)
        {
            Log.d("ASX", "DiscThread---onProgressUpdate");
            for(int i=0; i<pr_received.length; i++)
            {
                // Return codes map to UI refreshes: 0 or more is an updated ONS row, -200 and
                // below an insertion, -199 to -100 a removal, and anything else, such as -2, sends
                // nothing. Example: -205 is an insertion and -103 a removal. The -200 test must
                // come first, because every insertion code is also at or below -100.
                int retCode = addDiscoveryMachine(pr_received[i]);

                if (retCode > -1) {
                    Log.d("ASA", "Focus Found+update: " + retCode + " H/L/O (" + pr_received[i].m_HostPCStatus + " / " + pr_received[i].m_LANStatus + " / " + pr_received[i].m_UAMStatus + ")");
                    callbackObject.updateMachineListUI(retCode);
                } else if (retCode <= -200) {
                    Log.d("ASA", "Focus Found+Inserted: " + retCode);
                    callbackObject.updateMachineListUI(retCode);
                } else if (retCode <= -100) {
                    Log.d("ASA", "Focus Found+Deleted: " + retCode);
                    callbackObject.updateMachineListUI(retCode);
                } else {
                    Log.d("ASA", "Other Case - NOT updated: " + retCode);
                }
            }
        }

        /////////////////////////////////////////////////////////////////////////
        /** End of OlqMachineCallbackInterface Implementation */

        @Override
        protected void onPostExecute(ArrayList<ProfileRecord> prArrayFromDiscoveryServer)
        {
            // Nothing else happens at the end; rows were already refreshed one by one as machines
            // arrived.
            m_gotLanMachinesList = true;
        }
    }

    /**
     * - Verify Share code - UAM
     */
    private class VerifyShareCodeOverUAMHttpAsync extends AsyncTask<Void, Void, ArrayList<Object>> {

        Context ctx = null;

        VerifyShareCodeOverUAMHttpAsync(Context context){
            ctx = context;
        }

        /**
         * Maps the app type to the code sent with the share-code check: type 1 gives "1", 4 gives
         * "2", 3, 6 or 7 give "3", and any other type gives "0". The validation call runs on this
         * worker thread and its result list goes to onPostExecute.
         */
        @Override
        protected ArrayList<Object> doInBackground(Void... params) {

            //Set appType
            //////////////////////////////////////////////////////////////////
            String appType = "0";
            if (CCommonData.m_OlqAppType == 1)
            {
                appType = "1";
            }
            else if (CCommonData.m_OlqAppType == 4)
            {
                appType = "2";
            }
            else if ((CCommonData.m_OlqAppType == 3)
                    || (CCommonData.m_OlqAppType == 6)
                    || (CCommonData.m_OlqAppType == 7))
            {
                appType = "3";
            }

            //////////////////////////////////////////////////////////////////
            //Request UAM
            ArrayList<Object> objects =
                    CCommonData.m_OlqManager.ValidateShareCode(
                            m_ShareCodeInfo.shareCode,
                            m_ShareCodeInfo.password,
                            appType,
                            "0");

            return objects;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> objects)
        {
            // If the connection attempt is being cancelled or already was, the result is
            // discarded, the callback gets a null record with code 266 and no LAN search starts.
            if(CCommonData.m_OlqManager.GetCancelledState() == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS ||
                    CCommonData.m_OlqManager.GetCancelledState() == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING)
            {
                if (callbackObject != null)
                {
                    ProfileRecord pr = null;
                    callbackObject.shareCodeMachineCallback(pr, 266, false);
                }
            }
            else
            {
                LoggingThread logRef = LoggingThread.getLogger();
                logRef.LogDebug("OlqMachineManager.VerifyShareCodeOverUAMHttpAsync", "GetShareCodeThroughDiscoveryServer - Post Execute Status: "+(int)objects.get(0));

                //Update Database
                Log.d("SHARECODE", "Validation UAM - onPostExecute");
                // The reply is read by position: status, gens id, email, m_Enshostname value,
                // client index, UPnP flag as text and machine name at indices 0 to 6; the list
                // must keep this order and length for these casts.
                int vscStatus = (int)objects.get(0);
                String vscGensId = (String)objects.get(1);
                String vscEmailId = (String)objects.get(2);
                String vscEnshostname = (String)objects.get(3);
                int vscClientIndex = (int)objects.get(4);
                String vscIsUpnpAvailable = (String)objects.get(5);
                String vscMachineName = (String)objects.get(6);

                m_ShareCodeInfo.status = vscStatus;

                // Only status 250 counts as success; any other status goes to the callback with
                // isOnLAN false and no LAN search.
                if(250 == vscStatus)
                {//success
                    m_ShareCodeInfo.isAuthenticated = true;

                    // The success path fills the record with the details from the reply; host name
                    // and port are not set here, and only the LAN search fills them.
                    m_ShareCodeInfo.pr.m_ClientIndex = vscClientIndex;
                    m_ShareCodeInfo.pr.m_EmailID = vscEmailId;
                    m_ShareCodeInfo.pr.m_Enshostname = vscEnshostname;
                    // The port is fixed at "443" rather than taken from the reply, and connection
                    // type starts at 1; a LAN answer later changes it to 0.
                    m_ShareCodeInfo.pr.m_EnsPort = "443";
                    m_ShareCodeInfo.pr.m_MachineName = vscMachineName;
                    m_ShareCodeInfo.pr.m_genId = vscGensId;
                    // Only the exact text "1" turns UPnP on; any other value leaves it false.
                    m_ShareCodeInfo.pr.m_isUpnpAvailable = vscIsUpnpAvailable.equals("1")?true:false;
                    m_ShareCodeInfo.pr.m_ConnectionType = 1;

                    //run task
                    Log.d("ASD","Share Code Success - Now Discover Share Code Machine on LAN");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // The share code is the search key for the LAN broadcast.
                        new GetShareCodeThroughDiscoveryServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, m_ShareCodeInfo.shareCode, null);
                    }
                    else {
                        new GetShareCodeThroughDiscoveryServer().execute(m_ShareCodeInfo.shareCode, null);
                    }
                }
                else
                {//error invalid share code
                    m_ShareCodeInfo.isAuthenticated = false;
                    if (callbackObject != null)
                    {
                        callbackObject.shareCodeMachineCallback(m_ShareCodeInfo.pr, vscStatus, false);
                    }
                }
            }
        }
    }

    /**
     * - Get machine for Share Code from discovery server
     */
    private class GetShareCodeThroughDiscoveryServer extends AsyncTask<String, ProfileRecord, ProfileRecord> implements OlqMachineCallbackInterface
    {
        @Override
        protected ProfileRecord doInBackground(String... params)
        {
            // Closes the broadcaster's current socket and waits 100 ms, so the share-code
            // broadcast starts after the earlier socket is closed; an interrupted wait just
            // continues early.
            LoggingThread logRef = LoggingThread.getLogger();
            logRef.LogError("DEBUG LOG GetShareCodeThroughDiscoveryServer : Trigger CleanupSocket", "");

            m_olqBC.CleanupSocket();
            try
            {
                // wait for 100ms after socket cleanup
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {//do nothing
            }

            // The share code is the only parameter read; the task passes itself, so each answer
            // comes back through CallBackDiscoveryMachine and publishProgress to the UI thread.
            m_olqBC.ShareCodeBroadcast_FetchViaCallback(params[0], this);

            return null;
        }

        /////////////////////////////////////////////////////////////////////////////
        /** The implementation for OlqMachineCallbackInterface*/

        @Override
        public void CallBackDiscoveryMachine(ProfileRecord pr)
        {
            publishProgress(pr);
        }

        @Override
        protected void onProgressUpdate(ProfileRecord... params)
        {
            // A non-null record means the machine answered on the LAN: its host, port and name
            // replace the earlier values, mode becomes 8 and connection type 0. A null record is
            // only logged.
            if(null != params[0])
            {
                m_ShareCodeInfo.pr.m_HostName = params[0].m_HostName;
                m_ShareCodeInfo.pr.m_HostPort = params[0].m_HostPort;
                m_ShareCodeInfo.pr.m_MachineName = params[0].m_MachineName;
                // Several answers simply overwrite each other, so the last one wins.
                m_ShareCodeInfo.pr.m_Mode = 8;
                m_ShareCodeInfo.pr.m_ConnectionType = 0;

                m_ShareCodeInfo.isOnLAN = true;
                LoggingThread logRef = LoggingThread.getLogger();
                logRef.LogError("DEBUG LOG GetShareCodeThroughDiscoveryServer : Found", "Host: "+m_ShareCodeInfo.pr.m_HostName);
            }
            else
            {
                Log.d("ASD", "Share Code Completed");
            }
        }

        //////////////////////////////////////////////////////////////////////////////
        /** The implementation for OlqMachineCallbackInterface end*/

        @Override
        protected void onPostExecute(ProfileRecord pr)
        {
            // Same cancellation rule as the verification task. Otherwise the callback gets the
            // record built so far, the status stored by verification, which was 250 when this task
            // started, and whether a LAN answer arrived.
            if(CCommonData.m_OlqManager.GetCancelledState() == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS ||
                    CCommonData.m_OlqManager.GetCancelledState() == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING)
            {
                if (callbackObject != null)
                {
                    ProfileRecord prEmpty = null;
                    callbackObject.shareCodeMachineCallback(prEmpty, 266, false);
                }
            }
            else
            {
                LoggingThread logRef = LoggingThread.getLogger();
                logRef.LogDebug("OlqMachineManager.GetShareCodeThroughDiscoveryServer", "GetShareCodeThroughDiscoveryServer - Post Execute: " + callbackObject);
                Log.d("ASD", "GetShareCodeThroughDiscoveryServer - Post Execute: " + callbackObject);

                if (callbackObject != null)
                {
                    // isOnLAN tells the callback whether host and port came from the LAN; without
                    // a LAN answer the record carries only the details from the reply.
                    callbackObject.shareCodeMachineCallback(m_ShareCodeInfo.pr, m_ShareCodeInfo.status, m_ShareCodeInfo.isOnLAN);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //Common method called from merging ONS and Discovery Machines
    //Refresh the status of machines and notify to Ui if required

    /*
     * This Method is called to update the status of machine on frequent interval of on demand.
     * it will also updated the given details to call back class.
     *  */
    public void updateAllMachineStatus(boolean repeat){

        // Recomputes every record in both lists; a UI refresh is sent only when repeat is true, a
        // callback is set and that record's status changed. Discovery rows are numbered after the
        // ONS rows plus one: with 3 ONS records, discovery index 0 is reported as row 4.
        boolean doUpdate = false;

        for (int iDx = 0; iDx < m_prArrayFromONS.size(); iDx++)
        {
            // The status must be computed for every record even without notifications, because
            // UpdatePRStatus writes the new status fields itself.
            doUpdate = UpdatePRStatus(m_prArrayFromONS.get(iDx), false);
            if (repeat && callbackObject != null)
            {
                if (doUpdate)
                {
                    callbackObject.updateMachineListUI(iDx);
                }
            }
        }

        for (int iDx = 0; iDx < m_PrArrayFromDiscoveryServer.size(); iDx++)
        {
            doUpdate = UpdatePRStatus(m_PrArrayFromDiscoveryServer.get(iDx), false);
            if (repeat && callbackObject != null)
            {
                if (doUpdate)
                {
                    callbackObject.updateMachineListUI(iDx + m_prArrayFromONS.size() + 1);
                }
            }
        }
    }

    /**
     * Derives the LAN, cloud and host statuses from the mode flags and the time since the record
     * was last seen on LAN and on the cloud, using 50000 ms as the freshness limit. Returns true
     * if any of the three changed. Every call in this class passes false for isPingStatus.
     */
    private boolean UpdatePRStatus(ProfileRecord pr, boolean isPingStatus)
    {
        boolean retValDiff = false;

        long currentTime = System.currentTimeMillis();
        long deltaLANTime = currentTime - pr.m_LastSeenOnLAN;
        long deltaUAMTime = currentTime - pr.m_LastSeenOnUAM;

        boolean isDisabled = ProfileRecord.isStatusHostDisabled(pr.m_Mode);

        // A last-seen time of 0 means never seen; replacing the delta with currentTime minus 52000
        // gives a value far above 50000 for any current clock, so that source counts as stale.
        if(pr.m_LastSeenOnLAN == 0)
        {
            deltaLANTime = currentTime - 52000;
        }
        if(pr.m_LastSeenOnUAM == 0)
        {
            deltaUAMTime = currentTime - 52000;
        }


        //LAN is online if it was last seen on LAN within 50sec.
        if(isDisabled)
        {
            if(pr.m_LANStatus != 0)
            {
                retValDiff = true;
            }
            pr.m_LANStatus = 0;
        }
        else if(ProfileRecord.isStatusConnectedLAN(pr.m_Mode) && (deltaLANTime > 0) && (deltaLANTime <= 50000))
        {//if connection is LAN then last seen over LAN shold be with in range.
            // Reached only with the LAN-connected flag and a LAN sighting within 50 seconds; a
            // zero or negative delta, such as a last-seen time ahead of the clock, counts as
            // offline, and a disabled host is always 0.
            if(pr.m_LANStatus != 1)
            {
                retValDiff = true;
            }
            pr.m_LANStatus = 1;
        }
        else
        {
            if(pr.m_LANStatus != 0)
            {
                retValDiff = true;
            }
            pr.m_LANStatus = 0;
        }

        // The cloud status is computed first because the host check below reads m_UAMStatus.
        if (setCloudStatus(pr,deltaUAMTime, isDisabled))
        {
            retValDiff = true;
        }

        ////////////////////////////////////////////////////////////////
        //Set the status for host PC
        boolean cloudOrBackupStatusOnline;

        // Cloud status 1 or 2 counts as reachable through the cloud for the host check.
        if(pr.m_UAMStatus == 1
                || pr.m_UAMStatus == 2)
            cloudOrBackupStatusOnline = true;
        else
            cloudOrBackupStatusOnline = false;

        // Disabled hosts are forced to host status 0 whatever their sightings.
        if(isDisabled)
        {
            if(pr.m_HostPCStatus != 0)
            {
                retValDiff = true;
            }
            pr.m_HostPCStatus = 0;
        }
        else if((ProfileRecord.isStatusConnectedONS(pr.m_Mode) || ProfileRecord.isStatusConnectedLAN(pr.m_Mode))
                && !(isPingStatus && (deltaLANTime > 50000))               // Not fetch ping and greater than threshold
                && (deltaLANTime <= 50000 || deltaUAMTime <= 50000)     // LAN or cloud is within threshold
                && (deltaLANTime <= 50000 || cloudOrBackupStatusOnline) // LAN is within threshold or cloud should be online
                && !(deltaUAMTime > 50000 && !ProfileRecord.isStatusConnectedLAN(pr.m_Mode))
            )
        {
            // Host status 2 needs an ONS- or LAN-connected mode and either a fresh LAN sighting,
            // or a fresh cloud sighting with cloud status 1 or 2. A record without the LAN flag
            // also needs the fresh cloud sighting, and with isPingStatus true a stale LAN sighting
            // alone forces 1. Example: LAN-connected, seen on LAN 10 s ago and never on the cloud,
            // gives LAN 1 and host 2.
            if(pr.m_HostPCStatus != 2)
            {
                retValDiff = true;
            }
            pr.m_HostPCStatus = 2;
        }
        else{
            // Every other non-disabled case gives 1. Example: ONS-connected only, seen on the
            // cloud 20 s ago with both internet options off, gets cloud -1 and therefore host 1.
            if(pr.m_HostPCStatus != 1)
            {
                retValDiff = true;
            }
            pr.m_HostPCStatus = 1;
        }

        return retValDiff;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    private boolean setCloudStatus(ProfileRecord pr, long deltaUAMTime, boolean isDisabled)
    {
        // Chooses the cloud status from two stored options that depend on the app type: types 3, 6
        // and 7 read the display keys, type 4 reads the backup keys, and any other type treats
        // both options as off. Returns true when the value changed.
        boolean retValDiff = false;

        // Read on every call, so a changed setting takes effect at the next status refresh.
        SharedPreferences sp = m_context.getSharedPreferences("Setting", Context.MODE_PRIVATE);

        //if cloud thershhold time exceeded set cloud status as offline
        boolean isOnline = (deltaUAMTime > 50000?false:ProfileRecord.isStatusConnectedONS(pr.m_Mode));

        boolean isDirect, isEns;
        // Online here needs a cloud sighting within 50 seconds and the ONS-connected mode; UPnP
        // counts only when the record is also online.
        int upnpFeautureCloudOnline = (pr.m_isUpnpAvailable&&isOnline)? 1:0;

        if((CCommonData.m_OlqAppType == 3) ||
                (CCommonData.m_OlqAppType == 6) ||
                (CCommonData.m_OlqAppType == 7)){
            isDirect = sp.getBoolean("isDisplayOverInternetDirect", false);
            isEns = sp.getBoolean("isDisplayOverInternet", false);
        }
        else if(CCommonData.m_OlqAppType == 4){
            isDirect = sp.getBoolean("isBkpOverInternetDirect", false);
            isEns = sp.getBoolean("isBkpOverInternet", false);
        }
        else
        {
            isDirect = false;
            isEns = false;
        }

        // Both options off gives -1. With direct only, UPnP-online gives 2 and anything else gives
        // 3. With the isDisplayOverInternet or isBkpOverInternet option on, UPnP-online gives 2,
        // otherwise 1 when online and 0 when not. A disabled host turns 2 into 3 and 1 into 0.
        if(!isDirect && !isEns)
        {
            if(pr.m_UAMStatus != -1)
            {
                retValDiff = true;
            }
            pr.m_UAMStatus = -1;
        }
        else if(isDirect && !isEns)
        { //only direct connection
            if(upnpFeautureCloudOnline == 1) {
                if (isDisabled) {
                    if (pr.m_UAMStatus != 3) {
                        retValDiff = true;
                    }
                    pr.m_UAMStatus = 3;
                } else {
                    if (pr.m_UAMStatus != 2) {
                        retValDiff = true;
                    }
                    pr.m_UAMStatus = 2;
                }
            }
            else{
                if(pr.m_UAMStatus != 3)
                {
                    retValDiff = true;
                }
                pr.m_UAMStatus = 3;
            }
        }
        else if((isDirect && isEns) ||
                (!isDirect && isEns)) {

            if (upnpFeautureCloudOnline == 1) {
                if (isDisabled) {
                    if (pr.m_UAMStatus != 3) {
                        retValDiff = true;
                    }
                    pr.m_UAMStatus = 3;
                } else {
                    if (pr.m_UAMStatus != 2) {
                        retValDiff = true;
                    }
                    pr.m_UAMStatus = 2;
                }
            } else {
                if (isOnline) {
                    if (isDisabled) {
                        if (pr.m_UAMStatus != 0) {
                            retValDiff = true;
                        }
                        pr.m_UAMStatus = 0;
                    } else {
                        if (pr.m_UAMStatus != 1) {
                            retValDiff = true;
                        }
                        pr.m_UAMStatus = 1;
                    }
                } else {
                    if (pr.m_UAMStatus != 0) {
                        retValDiff = true;
                    }
                    pr.m_UAMStatus = 0;
                }
            }
        }
        return retValDiff;
    }

    /**
     * Closes the broadcaster socket and cancels the pending Timer fetch; requests already queued
     * with Volley are not cancelled here.
     */
    public void shutDown()
    {
        m_olqBC.CleanupSocket();
        if( m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private void getMachinesThroughXmlDocumentUsingVolley(final boolean isAllMachineFetch, final String strGenId, final Context ctx) {
        String url = "";

        String enshostname = CCommonData.m_AppSetting.OLQSettingsConnGateway + ":";
        url = enshostname + CCommonData.m_AppSetting.OLQSettingsConnPort ;
        int type = CCommonData.m_AppSetting.OLQSettingsConnType;

        String scheme = null;
        if(type == 0)
            scheme = "http://";
        else if(type ==1)
            scheme = "https://";
        url = scheme+url;
        url = url+"/uam/enm/gethosts.php";

        // Volley runs the request on its own threads and delivers both listeners on the main
        // thread, so the list changes made there do not run alongside the AsyncTask progress
        // callbacks.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Set on every reply, including one that fails to parse.
                m_gotUamMachinesList = true;
                Log.d("UAM", "getMachinesThroughXmlDocumentUsingVolley -Response = "+response);
                try {

                    ByteArrayInputStream istream = new ByteArrayInputStream(response.getBytes("UTF-8"));

                    ArrayList<ProfileRecord> prArrayFromXml = null;
                    // The parser gets the stored email and password along with the reply;
                    // getLastError must be 0 and the list non-null before anything changes.
                    prArrayFromXml=CCommonData.m_XmlParser.xmlParse_MachineDetails(istream,CCommonData.m_AppSetting.OLQSettingsUserEmailId,CCommonData.m_AppSetting.OLQSettingsUserPassword, ctx);

                    try {
                        if (CCommonData.m_XmlParser.getLastError() == 0) {

                            // The database sync runs before the merge because
                            // mergeONSwithONSfromWeb removes matched records from prArrayFromXml,
                            // leaving only the new ones.
                            if (prArrayFromXml != null) {

                                //update database
                                CCommonData.m_DBMgr.syncDBMachinesFromNetwork(prArrayFromXml);

                                if (m_prArrayFromONS == null) {
                                    // With no ONS list, the reply list is adopted whole, discovery
                                    // duplicates are folded into it, both lists are sorted and row
                                    // -2 is sent. Otherwise row -5 is sent only when records were
                                    // added or removed, since in-place updates refresh their own
                                    // rows.
                                    m_prArrayFromONS = prArrayFromXml;

                                    //merging
                                    mergeMachineLists();
                                    sortArrayListByNameONS();
                                    sortArrayListByNameLAN();

                                    updateAllMachineStatus(false);  //this one is to update status for newly added
                                    // Needs a registered callback, as does the -5 call below.
                                    callbackObject.updateMachineListUI(-2);
                                } else if (mergeONSwithONSfromWeb(prArrayFromXml)) {
                                    callbackObject.updateMachineListUI(-5);
                                }
                            }
                        } else {
                            CCommonData.m_XmlParser.getLastError();
                        }
                    } catch (Exception e) {
                        // Any exception inside the merge is only logged, so the next fetch below
                        // is still scheduled.
                        Log.d("AS", "RemMachine onPostExecute - Exception: " + e.toString());
                    }
                    // Reschedules after every reply that gets this far, whether or not parsing
                    // succeeded.
                    getXmlMachineOnRegularInterval();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("URL", "Post Error: " + error);
                // A failed request also schedules the next attempt, so polling continues through
                // network errors.
                getXmlMachineOnRegularInterval();
            }
        }) {
            // Volley calls this when encoding the POST body. Location fields come from stored
            // settings and are sent empty when incomplete. The description is "state,country" only
            // when both are set, and the coordinate is "longitude,latitude,accuracy" only when
            // both coordinates are set and accuracy is not -1, e.g. "10.5,20.25,15".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                //***/////////////////////////////////////////////////////////////////////////////////////////////
                SharedPreferences sp = ctx.getSharedPreferences("Setting", Context.MODE_PRIVATE);

                String strLongitude = sp.getString("longitude", "");
                String strLat = sp.getString("latitude", "");
                String descriptionLocation = "";

                String city = sp.getString("city", "");
                String county = sp.getString("country", "");
                String strState = sp.getString("state", "");
                int accuracyInt = sp.getInt("accuracy", -1);

                String coOrdinatelocation = "";
                // device_id is null when no unique id was stored.
                String IMEI = sp.getString("unique_device_id", null);

                if(!strState.equals("") && !county.equals(""))
                {
                    descriptionLocation = strState+","+county;

                }
                else
                    descriptionLocation ="";

                if(!strLongitude.equals("") && !strLat.equals("") && accuracyInt != -1){
                    coOrdinatelocation = strLongitude +","+ strLat +"," + accuracyInt;
                }
                else
                    coOrdinatelocation = "";

                //***/////////////////////////////////////////////////////////////////////////////////////////////
                if(isAllMachineFetch) {
                    // A full fetch sends the stored credentials and all=1; the other form sends
                    // the Mid gen id instead, with the same device and location fields. app_id is
                    // "2" in both forms.
                    params.put("username", CCommonData.m_AppSetting.OLQSettingsUserEmailId);
                    params.put("password", CCommonData.m_AppSetting.OLQSettingsUserPassword);
                    params.put("device_id",IMEI);
                    params.put("app_id",Integer.toString(2));
                    params.put("location_city", city);
                    params.put("location_description", descriptionLocation);
                    params.put("location_coordinate", coOrdinatelocation);
                    params.put("all", "1");
                }
                else {
                    params.put("Mid", strGenId);
                    params.put("device_id",IMEI);
                    params.put("app_id",Integer.toString(2));
                    params.put("location_city", city);
                    params.put("location_description", descriptionLocation);
                    params.put("location_coordinate", coOrdinatelocation);
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Declares the body as form-encoded, matching the map returned by getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };

        // Adding request to volley request queue
        MyVolleySingleton.getInstance(ctx).addToRequestQueue(strReq);
    }
}
