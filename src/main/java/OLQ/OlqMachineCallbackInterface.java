/*
 * Callback contract with one method that hands a ProfileRecord to its implementer.
 */
package OLQ;

public interface OlqMachineCallbackInterface {
    public void CallBackDiscoveryMachine(ProfileRecord pr);
}
