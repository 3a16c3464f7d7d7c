/*
 * Keeps the local machine database in step with a server's machine list and stores per-machine
 * bookmark and history lists, all through the shared CCommonData.m_database.
 * syncDBMachinesFromNetwork first removes local host-group-1 records that are missing from the
 * reply, then inserts or updates every record in the reply. Bookmarks and history are kept as one
 * "*"-joined string per machine. They are written through partial ProfileRecord objects that carry
 * only the machine id and the one changed field, and are read back by splitting that string.
 */
package OLQ;

import java.util.ArrayList;
import java.util.Arrays;

public class CDBManager
{
	/**
	 * Returns true only when local records were deleted; inserts and updates of server records
	 * never change the result. A null list returns false and touches nothing.
	 */
	public boolean syncDBMachinesFromNetwork( final ArrayList<ProfileRecord> serverMachines )
	{
		if( serverMachines==null ) return false;
		
		boolean restOfDataChanged = false;
		
		//
		// Subtract reply to determine difference between remote-server and local database, delete local stale entries
		//
		final int	localDbSize = CCommonData.m_database.totalMachines();
		// An empty list counts as a reply with no machines, so every local ONS record is removed
		// below.
		boolean serverRepliedSuccessfully = ( serverMachines.size()>0 );
		
		// Empty reply: delete all local ONS records
		if( !serverRepliedSuccessfully )
		{
			CCommonData.m_database.deleteAllONSMachines();
			restOfDataChanged = true;
		}
		else if( serverMachines.size()>0 && localDbSize>0 )
		{
			// Holds at most one local m_ID per record, for records that are visited and not found
			// on the server. The deletes run only after the cursor walk ends.
			int[] localDbMachinesToDelete = new int[ localDbSize ];
			int indexToDeleteArray = 0;
			
			boolean first = true;
			ProfileRecord localMachine = null;
			
			// Walks the local table with the first/next cursor until it returns null; the null
			// record ends the loop.
			do
			{
				if( first ) { localMachine = CCommonData.m_database.readMachineFirst(); first = false; }
				else localMachine = CCommonData.m_database.readMachineNext();
				
				if( localMachine!=null )
				{
					//we only care about 'ONS' type hosts
					if( localMachine.m_HostGroup==1 )
					{
						boolean matchFound = false;
						// Linear search by m_MachineId, so the whole sync costs local × server
						// comparisons.
						for( int i=0; i<serverMachines.size(); i++ ) 
						{
							final ProfileRecord serverMachine = serverMachines.get( i );
							if( serverMachine.m_MachineId.equals( localMachine.m_MachineId ) )
							{
								matchFound = true;
								break;
							}
						}
						
						if( !matchFound ) localDbMachinesToDelete[indexToDeleteArray++] = localMachine.m_ID;
					}
				}
			}
			while( localMachine!=null );
			
			for( int i=0; i<indexToDeleteArray; i++ )
			{
				// need to delete these machines now
				CCommonData.m_database.deleteONSMachineForId( localDbMachinesToDelete[i] );
				restOfDataChanged = true;
			}
		}
		
		// Add/Update the serverMachines now to the local db (insert or update as per requirement )
		for( int p=0; p<serverMachines.size(); p++ )
		{
			final ProfileRecord machine = serverMachines.get( p );
			// Runs for every server record, including after the empty-reply branch (where there
			// are none).
			AddOrUpdateONSMachine( machine );
		}
		
		return restOfDataChanged;
	}
	
	/**
	 * isMachinePresent returns a String, and non-null is treated as present. Present records go to
	 * updateMachines with flag true, the others are inserted. The method always returns true.
	 */
	public boolean AddOrUpdateONSMachine( final ProfileRecord record )
	{
		//
		// Add Machine to Database
		//
		final String localRecord = CCommonData.m_database.isMachinePresent( record.m_MachineId );
		if( localRecord!=null ) CCommonData.m_database.updateMachines( record, true );	// updateValue-flag=true
		else CCommonData.m_database.insertMachines( record );
		
		return true;
	}
		
	public ProfileRecord fillSelectedMachineConnDetails( final String mId )
	{
		final ProfileRecord record = CCommonData.m_database.readMachine( mId );
		return record;
	}
		
	public boolean deleteMachine( final String mId )
	{
		final boolean result = CCommonData.m_database.deleteMachine( mId );
		return result;
	}
	
	/**
	 * Passes flag false, unlike the sync path's true, so user edits go through the other update
	 * mode.
	 */
	public boolean saveUserInputstoDB( final ProfileRecord record )
	{
		return CCommonData.m_database.updateMachines( record, false );
	}
	
	public ArrayList<String>getBookmarks( final String mId )
	{
		final ProfileRecord record = fillSelectedMachineConnDetails( mId );
		// Null means nothing was ever stored; an empty string is handled by stringSeperator.
		if( record.m_OLQBookmarks != null )
			return stringSeperator( record.m_OLQBookmarks );
		
		return new ArrayList<String>();
	}
	
	public ArrayList<String>getHistory( final String mId )
	{
		final ProfileRecord record = fillSelectedMachineConnDetails( mId );
		if( record.m_OLQHistory != null )
			return stringSeperator( record.m_OLQHistory );
		
		return new ArrayList<String>();
	}
	
	/**
	 * Each entry is followed by "*", so ["a","b"] is stored as "a*b*". A null list stores "",
	 * which stringSeperator later reads as empty.
	 */
	public void setBookmarks( final String mId, final ArrayList<String>bookmarkList )
	{
		final StringBuffer strBuff = new StringBuffer();
		if( bookmarkList!=null )
		{
			for( int i=0; i<bookmarkList.size(); i++ )
			{
				strBuff.append( bookmarkList.get( i ) );
				if( i<bookmarkList.size() ) strBuff.append( "*" );
			}
		}
		
		ProfileRecord record = new ProfileRecord();
		record.m_MachineId = mId;
		record.m_OLQBookmarks = strBuff.toString();
		
		saveUserInputstoDB( record );
	}
	
	public void clearBookmarks( final String mId )
	{
		ProfileRecord record = new ProfileRecord();
		record.m_MachineId = mId;
		record.m_OLQBookmarks = "";
		
		saveUserInputstoDB( record );
	}
	
	public void clearHistory( final String mId )
	{
		ProfileRecord record = new ProfileRecord();
		record.m_MachineId = mId;
		record.m_OLQHistory = "";
		
		saveUserInputstoDB( record );
	}
	
	public void setHistory( final String mId, final ArrayList<String> historyList )
	{
		final StringBuffer strBuff = new StringBuffer();
		if( historyList!=null )
		{
			for( int i=0; i<historyList.size(); i++ )
			{
				strBuff.append( historyList.get( i ) );
				if( i<historyList.size() ) strBuff.append( "*" );
			}
		}
		
		ProfileRecord record = new ProfileRecord();
		record.m_MachineId = mId;
		record.m_OLQHistory = strBuff.toString( );
		
		saveUserInputstoDB( record );
	}
	
	public ArrayList<String> stringSeperator( String inStr )
	{
		// Needed because "".split would return one empty string rather than an empty list.
		if( inStr.length()==0 ) return new ArrayList<String>();
		// split drops trailing empty strings, so "a*b*" reads back as ["a","b"].
		return new ArrayList<String>( Arrays.asList( inStr.split("\\*")	) );
	}
	
	/**
	 * Uses the helper passed in, not CCommonData.m_database, and returns whatever insertMachines
	 * returns.
	 */
	static public long InsertLocalMachine( final OLQDataHelper dbref )
	{
		long res = 0;
		
		ProfileRecord record = new ProfileRecord();
		record.m_MachineId   = "Local";
		record.m_MachineName = "Local";
		
		res = dbref.insertMachines(record);
		return res;
	}
}
