package unnamed;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.KeystoneCallback;

public final class AuthenticatedAssetTask implements Runnable {
    final KeystoneSDK sdk;
    final String assetId;
    final KeystoneTask task;
    final KeystoneCallback callback;

    public AuthenticatedAssetTask(KeystoneSDK keystoneSDK, String assetId, KeystoneTask keystoneTask, KeystoneCallback keystoneCallback) {
        sdk = keystoneSDK;
        this.assetId = assetId;
        task = keystoneTask;
        callback = keystoneCallback;
    }

    /**
     * The task is queued only when assetId is among the queue's authenticated assets. Its
     * completion hook is set before it is enqueued. For an authenticated asset with a null task,
     * nothing is queued and the callback is never called.
     */
    @Override
    public final void run() {
        TaskQueue taskQueue = TaskQueue.getInstance(KeystoneSDK.getContext(sdk));
        if (taskQueue.readyKeys.contains(assetId)) {
            if (task != null) {
                task.cancelListener = new ResumeQueueOnCancel(taskQueue, task);
                taskQueue.dispatcher.postOrRun(taskQueue.handler, new AddPendingRunnable(taskQueue, task));
            }
            return;
        }
        callback.Error(new KeystoneException(KeystoneErrorType.KEYSTONE_ASSET_NOT_AUTHENTICATED));
    }
}
