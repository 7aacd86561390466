package unnamed;

final class RelaySuccessTask implements Runnable {
    final CallbackRelay relay;
    final String result;

    RelaySuccessTask(CallbackRelay relay, String result) {
        super();
        this.relay = relay;
        this.result = result;
    }

    /**
     * Exceptions from the wrapped callback are printed, not rethrown, so none escape run().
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
