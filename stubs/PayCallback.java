/**
 * Stand-in for the operator billing SDK's result callback (not rebuilt): the form answers through
 * it once the user leaves the payment form.
 */
public interface PayCallback
{
    void onPayResult(boolean success);
}
