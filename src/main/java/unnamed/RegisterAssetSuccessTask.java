/*
 * Delivers the registration result to the callback wrapped by RegisterAssetRelay, once the relay
 * has posted this task through the SDK's dispatcher and handler.
 */
package unnamed;

final class RegisterAssetSuccessTask implements Runnable {
    final RegisterAssetRelay relay;
    /**
     * RegisterAssetRelay.Success casts its data to String before building this task.
     */
    final String result;

    RegisterAssetSuccessTask(RegisterAssetRelay relay, String result) {
        super();
        this.relay = relay;
        this.result = result;
    }

    /**
     * Callback exceptions are printed and swallowed so run() never throws.
     */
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
