/*
 * Passes the string to the adapter's wrapped callback when the SDK dispatcher runs it. Callback
 * exceptions are printed, not rethrown.
 */
package unnamed;

final class StringSuccessDispatcher implements Runnable {
    final StringCallbackAdapter owner;
    final String value;

    StringSuccessDispatcher(StringCallbackAdapter stringCallbackAdapter, String str) {
        owner = stringCallbackAdapter;
        value = str;
    }

    @Override
    public final void run() {
        try {
            owner.callback.Success(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
