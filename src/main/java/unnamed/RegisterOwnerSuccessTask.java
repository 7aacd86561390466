/*
 * Posted by RegisterOwnerRelay.Success, this task passes the String result to the wrapped callback
 * and prints and swallows anything that callback throws.
 */
package unnamed;

final class RegisterOwnerSuccessTask implements Runnable {
    final RegisterOwnerRelay relay;
    final String result;

    RegisterOwnerSuccessTask(RegisterOwnerRelay relay, String result) {
        super();
        this.relay = relay;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            this.relay.callback.Success(this.result);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
