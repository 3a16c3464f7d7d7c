/*
 * A session-stop command that adds no fields of its own; both its handlers return null.
 */
package RenleZa;

public class CEZCmdSessionStop extends CEZCmdBase {
	
    public CEZCmdSessionStop() {
    	iType = PktTypeID.INDEX_CmdSessionStop;
    }

	public Object handler(Object in_Obj) throws Exception {
		return null;
	}
	
	public Object responseHandler(Object in_Obj, Object in_reqObj)
	{
		return null;
	}
}
