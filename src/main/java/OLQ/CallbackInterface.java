/*
 * Declares three callbacks: two list-refresh overloads and one that takes a record, a position and
 * a flag.
 */
package OLQ;

public interface CallbackInterface  {
    public void updateMachineListUI();
    public void updateMachineListUI(int id);
    public void shareCodeMachineCallback(final ProfileRecord record, final int listPosition, final boolean sharecode);
}
