package unnamed;

final class AltRelaySuccessTask implements Runnable {
    final CallbackRelayAlt relay;
    final String result;

    AltRelaySuccessTask(CallbackRelayAlt relay, String result) {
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
