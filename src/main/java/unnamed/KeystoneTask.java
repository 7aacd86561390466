/*
 * Base for a queued operation identified by a key and a request type, with canceled and running
 * flags that TaskQueue reads. run sets running and clears canceled. cancel does not touch the
 * flags; it reports an operation-canceled error through onError. markCanceled sets canceled,
 * clears running and notifies cancelListener, and does so only on its first call.
 */
package unnamed;

import com.obteria.keystoneapi.KeystoneErrorType;

public abstract class KeystoneTask implements Runnable {
    private static final String TAG = "Y";
    public final String key;
    public final RequestType operationType;
    public CancelListener cancelListener;
    boolean canceled;
    boolean running;

    public KeystoneTask(String key, RequestType operationType) {
        this.key = key;
        this.operationType = operationType;
    }

    public final void cancel() {
        onError(KeystoneErrorType.KEYSTONE_OPERATION_CANCELED.withMessage(String.format("Operation %s is canceled", operationType)));
    }

    protected abstract void onError(KeystoneErrorType error);

    public final void markCanceled() {
        if (canceled) return;
        canceled = true;
        running = false;
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    @Override
    public void run() {
        running = true;
        canceled = false;
    }

    @Override
    public String toString() {
        return String.format("%s(%s, %s)@%d", TAG, key, operationType, hashCode());
    }

    public interface CancelListener {
        void onCancel();
    }
}
