// Stand-in for Play Billing's AcknowledgePurchaseParams.
package billing;

public class AcknowledgeParams {
    public String purchaseToken;

    public AcknowledgeParams(Object unused) {
    }
}
