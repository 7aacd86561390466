package unnamed;

import com.obteria.keystoneapi.KeystoneException;

final class AltRelayErrorTask implements Runnable {
    final CallbackRelayAlt relay;
    final KeystoneException exception;

    AltRelayErrorTask(CallbackRelayAlt relay, KeystoneException exception) {
        super();
        this.relay = relay;
        this.exception = exception;
    }

    /**
     * Exceptions from the client's Error handler are printed only, so the dispatched task never
     * throws.
     */
    @Override
    public final void run() {
        try {
            this.relay.callback.Error(this.exception);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
