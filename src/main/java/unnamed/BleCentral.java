/*
 * Runs an Android BLE central that scans for peripherals advertising the service UUIDs of stored
 * asset connectors, optionally bonds with them, connects over GATT, negotiates the MTU and
 * subscribes to the required characteristics, then records each peripheral as a connected asset
 * and reports state changes to one listener. The connect path runs in order: scan result,
 * onPeripheralFound, onConnectionStateChange, negotiateMtu, onServicesDiscovered, then a chain of
 * characteristic and descriptor subscriptions ending in onServiceSubscribed. Outgoing data is
 * split into chunks in one shared queue and written one at a time, each write advancing on its
 * write callback. Incoming notifications are put back together from chunks carrying a two-byte
 * sequence header before they reach the listener. The static methods take the central as their
 * first argument and work on its shared fields: connections, peripherals, pendingChunks, bleState
 * and the static chunk size.
 */
package unnamed;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.ConnectionState;
import com.obteria.keystoneapi.models.KeystoneCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Single instance per process, built by getInstance. The annotation covers the BLE scanner
 * classes, which need API level 21.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleCentral
{
    static final String TAG = "ai";
    /**
     * Record of a peripheral whose subscriptions have all completed: the device, the matched GATT
     * service that writes go through, and the asset connector it serves. Its fields are final, so
     * changing the connector means building a replacement record, as updateAssetConnector does.
     */
    public class ConnectedPeripheral
    {
        public final BluetoothDevice device;
        public final BluetoothGattService service;
        public final AssetConnector connector;

        public ConnectedPeripheral(BluetoothDevice device, BluetoothGattService service,
                                   AssetConnector connector)
        {
            this.device = device;
            this.service = service;
            this.connector = connector;
        }

        @Override
        public String toString()
        {
            return String.format("%s(peripheral: %s ; service: %s ; assetConnector: %s)",
                    ConnectedPeripheral.class.getSimpleName(), device.getAddress(), service.getUuid(), connector);
        }
    }

    /**
     * Receives asset events: reassembly errors, connection state per asset id, and complete
     * incoming messages tagged with the connection type of their characteristic. Only one listener
     * is held, and every call site checks it for null first.
     */
    interface AssetListener
    {
        void onError(KeystoneErrorType errorType);
        void onStateChange(String assetId, ConnectionState state, KeystoneErrorType errorType);
        /**
         * onChunkReceived catches this exception and only prints it, so a throwing listener does
         * not stop the buffer cleanup that follows delivery.
         */
        void onDataReceived(byte[] response, String peripheralUuid, ConnectionType connectionType) throws KeystoneException;
    }

    /**
     * Working state for one device from connectGatt until its disconnect event. Devices are
     * matched by address everywhere, and onPeripheralFound skips addresses that already have an
     * entry.
     */
    final class GattConnection
    {
        public final BluetoothDevice device;
        public final BluetoothGatt gatt;
        /**
         * Service UUID of the scan filter that matched, possibly empty. It is used to name the
         * asset when the link drops before onServiceSubscribed.
         */
        public final String serviceUuid;
        /**
         * Characteristics still waiting to be subscribed. onServicesDiscovered fills it, and
         * onCharacteristicSubscribed drains it one entry at a time.
         */
        public List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
        /**
         * Descriptors of the characteristic currently being subscribed. subscribeCharacteristic
         * refills it for each characteristic, and onDescriptorSubscribed drains it.
         */
        public List<BluetoothGattDescriptor> descriptors = new ArrayList<>();
        /**
         * Reassembly buffers keyed by the UUID of the notifying characteristic, so different
         * characteristics of one device can each have a message in progress.
         */
        public Map<UUID, ChunkBuffer> chunks = new HashMap<>();
        /**
         * Sequence byte of the last accepted chunk for each characteristic. It is stored and
         * removed together with the matching entry in chunks.
         */
        public Map<UUID, Integer> chunkSequences = new HashMap<>();
        /**
         * Set once by disconnectPeripheral, so repeated failure paths neither disconnect twice nor
         * schedule the close message twice. It is never cleared, because the whole entry is
         * removed on disconnect.
         */
        public boolean disconnecting = false;

        public GattConnection(BluetoothDevice device, BluetoothGatt gatt, String serviceUuid)
        {
            this.device = device;
            this.gatt = gatt;
            this.serviceUuid = serviceUuid;
        }
    }

    /**
     * Holds one characteristic's message in progress. A new stream is created for every chunk with
     * sequence 1.
     */
    final class ChunkBuffer
    {
        ByteArrayOutputStream buffer;
    }

    /**
     * One write unit in pendingChunks. All chunks of a message share one Operation, and only the
     * final chunk has isLast set. That flag marks where the success callback fires and where
     * dropping a failed message stops.
     */
    final class DataChunk
    {
        public final byte[] data;
        public final UUID uuid;
        public final Operation operation;
        public final boolean isLast;

        public DataChunk(byte[] data, UUID chunkUuid, Operation operation, boolean isEnd)
        {
            this.data = data;
            this.uuid = chunkUuid;
            this.operation = operation;
            this.isLast = isEnd;
        }
    }

    /**
     * Upper bound for each wait on an MTU reply in negotiateMtu. It is static, so it applies to
     * every connection.
     */
    private static int mtuTimeoutMs = 2000;

    private static BleCentral instance;
    /**
     * The application context is stored so the singleton does not keep a shorter-lived context
     * alive. It is also used to register receivers and read preferences.
     */
    final Context context;

    LooperThreadHolder dispatcher;

    /**
     * Set by enableBle from the system BluetoothManager, and checked before scan results are used
     * and before the scan is stopped.
     */
    BluetoothAdapter bluetoothAdapter;

    Handler handler;
    /**
     * Non-null while scanning is enabled. enableBle treats a non-null scanner as already on,
     * onPeripheralFound ignores results while it is null, and doDisableBle clears it.
     */
    BluetoothLeScanner leScanner;
    /**
     * Kept so doDisableBle can pass the same callback object to stopScan.
     */
    ScanCallback scanCallback;

    /**
     * Asset id that the last enableBle call was limited to, or null for every stored asset.
     */
    String assetFilter;
    /** registered listener to connect an asset. */
    AssetListener listener;
    /**
     * Service UUIDs the current scan looks for. onServicesDiscovered picks the first discovered
     * service whose UUID is in this list.
     */
    List<UUID> serviceUuids = new ArrayList<>();
    /**
     * Open GATT links. onPeripheralFound adds an entry right after connectGatt, and only
     * onPeripheralDisconnected removes entries.
     */
    List<GattConnection> connections = new ArrayList<>();
    /**
     * Outgoing write queue shared by all peripherals. The head is the chunk in flight: queueData
     * appends, onChunkWritten removes, and enableBle clears the queue.
     */
    List<DataChunk> pendingChunks = new ArrayList<>();
    /** 0: idle, 1: connecting, 2: connected, 3: disconnecting. */
    int bleState = 0;

    /**
     * Peripherals whose subscriptions have completed. Every access goes through synchronized
     * methods of this instance, and updateAssetConnector replaces the list instead of editing it.
     */
    private List<ConnectedPeripheral> peripherals = new ArrayList<>();
    /**
     * Set true by onMtuChanged or by the fallback in negotiateMtu. It is checked and set under
     * mtuLock around the wait.
     */
    boolean mtuReady = false;
    /**
     * Monitor that negotiateMtu waits on and onMtuChanged notifies.
     */
    Object mtuLock = new Object();

    /** required by bonding to peripheral. */
    String bondingAddress;
    /**
     * Raised by abortBonding to end a bonding wait and to stop onPeripheralFound from connecting.
     * doDisableBle lowers it again.
     */
    AtomicBoolean bondAborted = new AtomicBoolean(false);
    /** mutex for bonding. */
    ReentrantLock bondLock = new ReentrantLock();
    /** condition used by mutex for bonding. */
    Condition bondCondition = bondLock.newCondition();

    /** how many times pairing failure occurred.  @see {@link #updateAssetState(String, String, ConnectionState)} */
    private int pairingFailures = 0;
    /**
     * Which asset caused the pairing failure.<br>
     * @see {@link #updateAssetState(String, String, ConnectionState)}
     * */
    private String failedAsset = null;

    /**
     * Listens for adapter on/off broadcasts. enableBle registers it and doDisableBle unregisters
     * it, in both cases only when the mdsConnected flag is false.
     */
    BroadcastReceiver stateReceiver = new AdapterStateReceiver(this);
    /**
     * Registered only for the duration of each bondDevice call.
     */
    private BroadcastReceiver bondReceiver = new BondStateReceiver(this);

    /**
     * Scan callback that keeps the filters it was built with, so a result can be traced back to
     * the service UUID it matched.
     */
    final class ScanResultCallback extends ScanCallback
    {
        private final KeystoneCallback<String> callback;
        private final List<ScanFilter> filters;
        final BleCentral ble = BleCentral.this;

        ScanResultCallback(KeystoneCallback<String> result, List<ScanFilter> scanFilters)
        {
            this.callback = result;
            this.filters = scanFilters;
        }

        @Override
        public final void onScanFailed(int errorCode)
        {
            Log.w(TAG, String.format("onScanFailed: errorCode %d", errorCode));
            if(callback != null)
            {
                callback.Error(new KeystoneException(KeystoneErrorType.KEYSTONE_BLE_SCAN_FAILED, "Failed to scan BLE peripherals, error is " + errorCode));
            }
        }

        @Override
        public final void onScanResult(int callbackType, ScanResult result)
        {
            // Results that arrive after the adapter has turned off are dropped.
            if(bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
            {
                return;
            }

            BluetoothDevice peripheral = null;
            if(result != null)
            {
                peripheral = result.getDevice();
            }
            if(peripheral == null)
            {
                return;
            }

            // upon a match, connect to the GATT server of the discovered Peripheral
            ParcelUuid filteredUuid = null;
            // The first matching filter wins. A result that matches no filter still goes ahead,
            // with an empty service UUID.
            for (ScanFilter filter : filters)
            {
                if (filter.matches(result))
                {
                    filteredUuid = filter.getServiceUuid();
                    break;
                }
            }
            String serviceUuid = "";
            if(filteredUuid != null)
            {
                serviceUuid = filteredUuid.getUuid().toString();
            }
            else
            {
                Log.w(TAG, "no matched filter found for discovered peripheral!");
            }
            // The found device is handed to the handler as a runnable instead of being processed
            // inside the scan callback.
            handler.post(new PeripheralFoundRunnable(this, peripheral, serviceUuid));
        }
    }

    Handler.Callback handlerCallback = new TimeoutHandlerCallback(this);
    /**
     * One GATT callback shared by every connectGatt call. writeChunk also calls its
     * onCharacteristicWrite directly to report failures that never reach the stack.
     */
    BluetoothGattCallback gattCallback = new GattCallbackAdapter(this);

    /**
     * Synchronized so that concurrent first calls build only one instance. Later calls ignore
     * their context argument.
     */
    public static synchronized BleCentral getInstance(Context appContext)
    {
        if(instance == null)
        {
            instance = new BleCentral(appContext);
        }
        return instance;
    }

    private BleCentral(Context appContext)
    {
        this.context = appContext.getApplicationContext();
    }

    /**
     * Replaces the connector of the first peripheral whose current connector has the new profile's
     * service UUID, ignoring case; if none matches, nothing changes. Otherwise every entry that
     * shares the new asset id or that service UUID is dropped, and one copy keeping the old device
     * and service is appended. Example: with entries (A,s1) and (B,s2) and a new profile (B,s1),
     * both entries are dropped and (B,s1) on the first entry's device is the only one left.
     */
    public final synchronized void updateAssetConnector(AssetConnector newProfile)
    {
        // update original AssetConnector information
        ConnectedPeripheral targetPeripheral = null;
        for(ConnectedPeripheral p : peripherals)
        {
            if(p.connector.serviceUuid.equalsIgnoreCase(newProfile.serviceUuid))
            {
                targetPeripheral = p;
                break;
            }
        }
        if(targetPeripheral != null)
        {
            // prepare for updating
            ArrayList<ConnectedPeripheral> newPeripherals = new ArrayList<>();
            // check for other peripherals which have SAME asset or service UUID
            for(ConnectedPeripheral p : peripherals)
            {
                if(p.connector.assetId.equalsIgnoreCase(newProfile.assetId)
                || p.connector.serviceUuid.equalsIgnoreCase(newProfile.serviceUuid))
                {
                    // this one needs to be removed
                }
                else
                {
                    newPeripherals.add(p);
                }
            }
            // copy original peripheral and assign new asset profile
            ConnectedPeripheral updatePeripheral = new ConnectedPeripheral(targetPeripheral.device,
                    targetPeripheral.service, newProfile);
            newPeripherals.add(updatePeripheral);

            // update
            peripherals = newPeripherals;
        }
    }

    /**
     * Hyphens are removed on both sides and case is ignored, so "ab-12" finds a connector stored
     * as "AB12". Only connected peripherals are searched; the first match is returned, or null.
     */
    public final synchronized AssetConnector findAssetConnector(String assetId)
    {
        assetId = assetId.replace("-", "");
        for(ConnectedPeripheral p : peripherals)
        {
            if(p.connector.assetId.replace("-", "").equalsIgnoreCase(assetId))
            {
                return p.connector;
            }
        }
        return null;
    }

    /**
     * Snapshot of the asset ids of fully connected peripherals, in list order.
     */
    public final synchronized String[] getConnectedAssetIds()
    {
        List<String> assetIds = new ArrayList<>();
        for(ConnectedPeripheral j : peripherals)
        {
            assetIds.add(j.connector.assetId);
        }
        return assetIds.toArray(new String[assetIds.size()]);
    }

    /**
     * Matches a connection by the device address of the gatt. It returns null for a null gatt or
     * an unknown device, and disconnectPeripheral accepts that null.
     */
    private GattConnection findConnection(BluetoothGatt gatt)
    {
        if(gatt == null)
        {
            return null;
        }
        GattConnection targetConnection = null;
        for(GattConnection conn : this.connections)
        {
            BluetoothDevice peripheral = gatt.getDevice();
            if(peripheral.getAddress().equals(conn.device.getAddress()))
            {
                targetConnection = conn;
                break;
            }
        }
        return targetConnection;
    }

    /**
     * Hand off the BLE enabling process to the handler thread.
     */
    void postEnableBle(String assetFilter, KeystoneCallback<String> callback, boolean mdsConnected)
    {
        Log.i(TAG, "enableBLEScanning");
        handler.post(new EnableBleRunnable(this, assetFilter, callback, mdsConnected));
    }

    /**
     * Bonding is aborted here on the caller's thread, before the disable step is queued, so a
     * bondDevice wait in progress elsewhere wakes at once instead of running to its 30-second
     * limit.
     */
    public void postDisableBle(boolean mdsAlreadyConnected)
    {
        Log.i(TAG, "disableBLE");
        abortBonding();
        handler.post(new DisableBleRunnable(this, mdsAlreadyConnected));
    }

    /**
     * Synchronized like every other access to peripherals.
     */
    private synchronized void addPeripheral(ConnectedPeripheral peripheral)
    {
        this.peripherals.add(peripheral);
    }

    /**
     * Reports one failure through both callbacks of the chunk's operation. Either callback may be
     * null, and an exception thrown by one does not stop the other. Nothing happens when the
     * chunk, its operation or the exception is null.
     */
    private static void notifyChunkError(DataChunk chunk, KeystoneException exception)
    {
        if(chunk == null || chunk.operation == null || exception == null)
            return;

        KeystoneCallback successCallback = chunk.operation.successCallback;
        if(successCallback != null)
        {
            try
            {
                successCallback.Error(exception);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        KeystoneCallback errorCallback = chunk.operation.errorCallback;
        if(errorCallback != null)
        {
            try
            {
                errorCallback.Error(exception);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts an orderly disconnect. The entry stays in connections until the disconnect event
     * reaches onPeripheralDisconnected, which also cancels the close timer. A null connection, as
     * findConnection returns for an unknown device, is ignored.
     */
    @SuppressWarnings("deprecation")
    private void disconnectPeripheral(GattConnection conn)
    {
        if(conn == null)
            return;

        if(conn.disconnecting)
            return;
        conn.disconnecting = true;
        // State 3 makes onPeripheralFound skip new devices and makes enableBle try again later,
        // until the last connection is gone.
        this.bleState = 3;

        // unsubscribe peripheral
        List<BluetoothGattService> services = null;
        // Each GATT call is wrapped on its own, so one failing step does not keep the later
        // unsubscribe and disconnect steps from running.
        try
        {
            services = conn.gatt.getServices();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        if(services != null)
        {
            for (BluetoothGattService service : services)
            {
                List<BluetoothGattCharacteristic> chars = null;
                try
                {
                    chars = service.getCharacteristics();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                if(chars == null)
                {
                    continue;
                }
                for (BluetoothGattCharacteristic character : chars)
                {
                    try
                    {
                        // Only local notification routing is turned off; no descriptor is written
                        // here.
                        conn.gatt.setCharacteristicNotification(character, false);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // disconnect
        try
        {
            conn.gatt.disconnect();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // message 200: close the GATT if no disconnection event arrives in time
        Message msg = handler.obtainMessage(200, conn.gatt);
        // The message object is the gatt itself, which is what onPeripheralDisconnected passes to
        // removeMessages to cancel it.
        handler.sendMessageDelayed(msg, 3000);
    }

    /**
     * Runs the connect step for one scan result. It returns without action when scanning is off,
     * when the address already has a connection, or while a disconnect is in progress. Otherwise
     * it reports the asset as connecting, bonds if the preference allows, and calls connectGatt;
     * the following steps continue in onConnectionStateChange.
     */
    static void onPeripheralFound(BleCentral central, BluetoothDevice device, String serviceUuid)
    {
        if(central.leScanner == null)
        {
            return;
        }
        // skip peripherals which are already connected
        for(GattConnection conn : central.connections)
        {
            if(conn.device.getAddress().equals(device.getAddress()))
            {
                return;
            }
        }
        if(central.bleState == 3)
        {
            return;
        }

        Log.i(TAG, String.format("discovered peripheral: %s", device));
        // A null asset id makes updateAssetStateWithError look the asset up by the matched service
        // UUID.
        central.updateAssetState(null, serviceUuid, ConnectionState.ASSET_CONNECTING);
        // Bonding is on unless the private preference flag has been set to false. bondDevice
        // blocks this thread until the device is bonded, the bond is aborted, or 30 seconds pass.
        if(central.context.getSharedPreferences("ksbt", Context.MODE_PRIVATE).getBoolean("enableBTBond", true))
        {
            // The bond result is not checked; only an abort stops the connection below.
            central.bondDevice(device);
        }
        // An abort before or during bonding marks the central as disconnecting, which also makes
        // later scan results return early.
        if(central.bondAborted.get())
        {
            Log.i(TAG, String.format("Avoided connection with peripheral: %s", device));
            central.bleState = 3;
            return;
        }

        Log.i(TAG, String.format("Start connecting to peripheral: %s", device));
        // The previous state is restored if connectGatt fails, so a failed attempt does not leave
        // the central marked as connecting.
        int previousState = central.bleState;
        central.bleState = 1;
        BluetoothGatt gatt = null;
        try
        {
            // autoConnect false asks for a direct connection attempt; results arrive through
            // gattCallback.
            gatt = device.connectGatt(central.context, false, central.gattCallback);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(gatt != null)
        {
            // The third argument is the scan's matched service UUID, not an asset id. It is stored
            // in serviceUuid and resolved to an asset id when reporting state.
            central.connections.add(central.new GattConnection(device, gatt, serviceUuid));
            return;
        }
        central.bleState = previousState;
    }

    /**
     * Picks the first discovered service that is listed in serviceUuids, queues its required
     * characteristics for subscription, and starts the chain with the first one. Any failure ends
     * in disconnectPeripheral: a non-success status, no services, no matching service, or no
     * characteristic left to subscribe.
     */
    static void onServicesDiscovered(BleCentral central, BluetoothGatt gatt, int status)
    {
        if(status != BluetoothGatt.GATT_SUCCESS)
        {
            Log.e(TAG, String.format("onServicesDiscovered: FAIL status %d", status));
        }
        else
        {
            List<BluetoothGattService> services;
            try
            {
                services = gatt.getServices();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                services = null;
            }

            if(services == null || services.isEmpty())
            {
                Log.e(TAG, "onServicesDiscovered: Invalid services");
            }
            else
            {
                Log.i(TAG, String.format("Searching for services: %s", central.serviceUuids));
                BluetoothGattService targetService = null;
                for(BluetoothGattService service : services)
                {
                    UUID discoveredUuid = service.getUuid();
                    Log.i(TAG, String.format("Discovered service: %s", discoveredUuid));
                    for(UUID wanted : central.serviceUuids)
                    {
                        if(wanted.toString().compareToIgnoreCase(discoveredUuid.toString()) == 0)
                        {
                            targetService = service;
                            break;
                        }
                    }
                    if(targetService != null)
                    {
                        break;
                    }
                }

                if(targetService == null)
                {
                    Log.e(TAG, "onServicesDiscovered: NOT found target service");
                    central.disconnectPeripheral(central.findConnection(gatt));
                    return;
                }

                Log.i(TAG, String.format("Service[%s] matched! Discover characteristics ...", targetService.getUuid()));
                UUID suuid = targetService.getUuid();
                // The spec table gives the expected characteristic UUIDs and says which of them
                // need notifications. Only the first three entries are checked.
                GattConstants.CharacteristicInfo[] specs = GattConstants.characteristics();
                Log.i(TAG, String.format("service[%s]: searching for characteristics:\n%s", suuid,
                        DebugStrings.describe(specs)));

                // The discovered list is only logged; the lookups below go through
                // getCharacteristic.
                List<BluetoothGattCharacteristic> discovered = targetService.getCharacteristics();
                String discoveredText = null;
                if(discovered != null)
                {
                    BluetoothGattCharacteristic[] discoveredArray =
                            discovered.toArray(new BluetoothGattCharacteristic[discovered.size()]);
                    StringBuilder builder = new StringBuilder("[ ");
                    for(BluetoothGattCharacteristic c : discoveredArray)
                    {
                        builder.append(c != null ? c.getUuid() : null);
                        builder.append(" ; ");
                    }
                    discoveredText = builder.append("]").toString();
                }
                Log.i(TAG, String.format("service[%s]: discovered characteristics: \n%s", suuid, discoveredText));

                // collect the characteristics which need to be subscribed
                List<BluetoothGattCharacteristic> charList = central.getCharacteristicList(gatt);
                if(charList != null)
                {
                    charList.clear();
                    // Requires characteristics() to return at least three entries. A
                    // missing characteristic clears the list, so the peripheral is disconnected
                    // below.
                    for(int i = 0; i < 3; i++)
                    {
                        GattConstants.CharacteristicInfo spec = specs[i];
                        BluetoothGattCharacteristic characteristic = targetService.getCharacteristic(spec.uuid);
                        if(characteristic == null)
                        {
                            Log.e(TAG, String.format("service[%s]: NOT support characteristic: %s", suuid, spec.uuid));
                            charList.clear();
                            break;
                        }
                        // Characteristics that need no subscription are only checked for presence.
                        // Example: if the three specs need subscribing in the pattern yes, no,
                        // yes, the list ends up holding the first and third characteristics.
                        if(spec.needSubscribe)
                        {
                            charList.add(characteristic);
                        }
                    }
                }

                // Only the first characteristic is subscribed now. onCharacteristicSubscribed
                // moves to the next one when it finishes, so one subscription step runs at a time.
                if(charList != null && !charList.isEmpty())
                {
                    central.subscribeCharacteristic(gatt, charList.get(0));
                    return;
                }
                Log.e(TAG, String.format("service[%s]: invalid characteristics", suuid));
            }
        }
        central.disconnectPeripheral(central.findConnection(gatt));
    }

    /**
     * Handles link changes for one gatt; newState 2 and 0 are the Android connected and
     * disconnected profile states. On connect it negotiates the MTU and then starts service
     * discovery. Any non-success status is treated as a disconnect that carries that status.
     */
    static void onConnectionStateChange(BleCentral central, BluetoothGatt gatt, int status, int newState)
    {
        if(status == BluetoothGatt.GATT_SUCCESS)
        {
            if(newState == 2)
            {
                String brand = Build.BRAND;
                if(brand != null)
                {
                    brand = brand.trim();
                }
                Log.i(TAG, "BRAND: " + brand);
                // For one device brand, the connected event is held for one second on this
                // callback thread before processing continues.
                if("OPPO".equalsIgnoreCase(brand))
                {
                    Log.w(TAG, String.format("Delay GATT connected event for [%s]", brand));
                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch(Exception e)
                    {
                        // ignored
                    }
                }

                Log.i(TAG, String.format("Peripheral Connected: %s", gatt.getDevice()));
                central.bleState = 2;
                // negotiateMtu blocks until an MTU reply or the fallback, which can take about ten
                // seconds when no reply comes. The chunk size is therefore settled before service
                // discovery and before any data can be written.
                central.negotiateMtu(gatt);

                Log.i(TAG, String.format("[%s] Start discovering services ....", gatt.getDevice()));
                boolean succ = false;
                try
                {
                    succ = gatt.discoverServices();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // A discovery that cannot start leaves no callback to wait for, so the link is
                // torn down.
                if(!succ)
                {
                    Log.e(TAG, "FAILED to discover services!");
                    central.disconnectPeripheral(central.findConnection(gatt));
                }
                return;
            }
            // A clean disconnect passes a null error type. The intermediate connecting and
            // disconnecting states are ignored here.
            if(newState == 0)
            {
                central.onPeripheralDisconnected(gatt, null, status);
            }
        }
        else
        {
            Log.e(TAG, String.format("onConnectionStateChange: FAIL status %d ; curBLEState: %d", status,
                    central.bleState));
            // The status is passed on so that updateAssetStateWithError can count repeated
            // status-22 pairing failures.
            central.onPeripheralDisconnected(gatt,
                    KeystoneErrorType.KEYSTONE_BLE_ERROR.withMessage("BLE status " + status), status);
        }
    }

    /**
     * Drives the outgoing queue. The head of pendingChunks is always the chunk in flight. After a
     * successful write the head is removed and the next chunk is written. After a failed write to
     * a characteristic of a known peripheral, the same head is written again. When the peripheral
     * or the characteristic cannot be found, the rest of that message is dropped.
     */
    static void onChunkWritten(BleCentral central, BluetoothGatt gatt,
                               BluetoothGattCharacteristic characteristic, int status)
    {
        String serviceUuid = null;
        UUID cuuid;
        if(characteristic != null)
        {
            cuuid = characteristic.getUuid();
            DebugStrings.describe(characteristic.getValue());
        }
        else
        {
            cuuid = null;
        }

        KeystoneException error;
        boolean resend;
        if(status != BluetoothGatt.GATT_SUCCESS)
        {
            error = new KeystoneException(KeystoneErrorType.KEYSTONE_UNABLE_TO_CONNECT,
                    String.format("onCharacteristicWrite: [%s] FAIL %d", cuuid, status));
            Log.e(TAG, error.toString());
            // A characteristic the service lacks would fail every retry.
            resend = characteristic != null;
        }
        else
        {
            error = null;
            resend = false;
        }

        ConnectedPeripheral peripheral = null;
        if(gatt != null)
        {
            peripheral = central.findPeripheral(gatt.getDevice());
        }
        AssetConnector connector;
        // The peripheral is looked up again on every callback, and its connector's service UUID is
        // what writeChunk needs to address the next write. With no gatt or no registered
        // peripheral, this error replaces any status result and retrying is switched off.
        if(peripheral != null && (connector = peripheral.connector) != null)
        {
            serviceUuid = connector.serviceUuid;
        }
        else
        {
            error = new KeystoneException(KeystoneErrorType.KEYSTONE_UNABLE_TO_CONNECT,
                    String.format("onCharacteristicWrite: [%s] Unable to send data, invalid asset", cuuid));
            Log.e(TAG, error.toString());
            resend = false;
        }

        // On a resend the head stays in place for the delayed retry. Otherwise the head is either
        // finished, or on error the rest of its message is dropped.
        if(!resend && !central.pendingChunks.isEmpty())
        {
            DataChunk chunk = central.pendingChunks.get(0);
            if(error == null)
            {
                Log.i(TAG, String.format("BLE Central sent a chunk to characteristic: %s", cuuid));
                if(chunk != null)
                {
                    Operation operation = chunk.operation;
                    // The success callback fires once per message, when its last chunk is written,
                    // and receives that last chunk's bytes.
                    if(operation != null && chunk.isLast)
                    {
                        KeystoneCallback successCallback = operation.successCallback;
                        if(successCallback != null)
                        {
                            try
                            {
                                successCallback.Success(chunk.data);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                central.pendingChunks.remove(0);
            }
            else
            {
                notifyChunkError(chunk, error);
                // drop the remaining chunks of the failed data
                List<DataChunk> pending = central.pendingChunks;
                if(pending != null)
                {
                    // Removes chunks from the head up to and including the first chunk flagged
                    // isLast. Example: the queue [A1, A2, A3 last, B1 last] failing at A1 leaves
                    // [B1], which is written next.
                    while(!pending.isEmpty())
                    {
                        DataChunk dropped = pending.get(0);
                        pending.remove(0);
                        if(dropped.isLast)
                        {
                            break;
                        }
                    }
                }
            }
        }

        if(!central.pendingChunks.isEmpty())
        {
            Log.i(TAG, String.format("BLE Central is ready to %s chunk ...", resend ? "resend CURRENT" : "send NEXT"));
            DataChunk next = central.pendingChunks.get(0);
            if(resend)
            {
                // The retry is posted with a 100 ms delay rather than written at once, so repeated
                // failures are spaced apart.
                central.handler.postDelayed(new ResendChunkRunnable(central, serviceUuid, next), 100L);
            }
            else
            {
                // The next chunk is addressed with the service UUID resolved from the peripheral
                // that reported this write.
                central.writeChunk(serviceUuid, next.data, next.uuid);
            }
        }
        if(central.pendingChunks.isEmpty())
        {
            Log.i(TAG, "BLE Central sent ALL chunks done!");
        }
    }

    /**
     * Puts notification chunks for one characteristic back together. Each chunk carries a two-byte
     * header, the current sequence and then the final sequence, followed by payload. Chunks must
     * arrive as 1, 2, … up to the final number; their payloads are joined and, on the last one,
     * handed to the listener with the asset id and the connection type of the characteristic.
     * Errors go to listener.onError and the chunk is discarded.
     */
    static void onChunkReceived(BleCentral central, BluetoothGatt gatt,
                                BluetoothGattCharacteristic characteristic, byte[] data)
    {
        UUID cuuid = characteristic.getUuid();
        Log.i(TAG, String.format("BLE Central received a chunk from characteristic: %s", cuuid));
        // A chunk needs at least one payload byte after the two header bytes.
        if(data == null || data.length <= 2)
        {
            Log.e(TAG, String.format("onReceiveData: [%s]: invalid data returned!", cuuid));
            AssetListener listener = central.listener;
            if(listener != null)
            {
                listener.onError(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR.withMessage("IE32"));
            }
            return;
        }

        // find reception buffers of the peripheral
        Map<UUID, ChunkBuffer> buffers = null;
        Map<UUID, Integer> sequences = null;
        // Buffers are kept per device address and per characteristic, so interleaved messages from
        // different characteristics do not mix.
        for(GattConnection conn : central.connections)
        {
            if(gatt.getDevice().getAddress().equals(conn.device.getAddress()))
            {
                buffers = conn.chunks;
                sequences = conn.chunkSequences;
                break;
            }
        }
        if(buffers == null || sequences == null)
        {
            Log.e(TAG, String.format("onReceiveData: [%s]: NO matched peripheral: %s", cuuid, gatt.getDevice()));
            AssetListener listener = central.listener;
            if(listener != null)
            {
                listener.onError(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR.withMessage("IE35"));
            }
            return;
        }

        ChunkBuffer buffer = buffers.get(cuuid);
        Integer lastSequence = sequences.get(cuuid);
        // byte 0: sequence number of this chunk ; byte 1: sequence number of the last chunk
        byte sequence = data[0];
        byte finalSequence = data[1];
        // Example: a header of 3,2 is rejected here, while 2,3 passes.
        if(sequence > finalSequence)
        {
            Log.e(TAG, String.format("Error - invalid chunk sequence received in BLE data reception: %s", cuuid));
            AssetListener listener = central.listener;
            if(listener != null)
            {
                listener.onError(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR.withMessage("IE32"));
            }
            return;
        }

        // Sequence 1 always starts over, discarding any unfinished message on this characteristic.
        if(sequence == 1)
        {
            // first chunk: start a new buffer
            lastSequence = null;
            buffer = central.new ChunkBuffer();
            buffers.put(cuuid, buffer);
            buffer.buffer = new ByteArrayOutputStream();
        }
        else if(lastSequence == null)
        {
            Log.e(TAG, String.format("Error - there is no chunk sequence found in previous holder for following chunks: %s",
                    cuuid));
            AssetListener listener = central.listener;
            if(listener != null)
            {
                listener.onError(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR.withMessage("IE33"));
            }
        }

        // Example: after chunk 2 has been stored, only sequence 3 is accepted next. A repeated 2
        // or a jump to 4 is rejected without touching the buffer, and the stored sequence stays 2.
        if(lastSequence != null && sequence != lastSequence + 1)
        {
            Log.e(TAG, String.format("Error - unexpected chunk sequence for characteristics: %s", cuuid));
            AssetListener listener = central.listener;
            if(listener != null)
            {
                listener.onError(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR.withMessage("IE34"));
            }
            return;
        }

        // This is reached without a buffer when a later chunk arrives with no earlier sequence 1.
        // A buffer and a sequence are always stored together, so this check ends that case after
        // the report above.
        if(buffer == null)
        {
            Log.e(TAG, String.format("Error - unexpected data for characteristics: %s", cuuid));
            AssetListener listener = central.listener;
            if(listener != null)
            {
                listener.onError(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR.withMessage("IE35"));
            }
            return;
        }

        // Only the payload after the two header bytes is kept; writing to a ByteArrayOutputStream
        // declares no IOException.
        buffer.buffer.write(data, 2, data.length - 2);
        sequences.put(cuuid, (int) sequence);
        // Example: chunks with headers 1,3 then 2,3 then 3,3 are appended in turn, and the third
        // delivers all three payloads as one message.
        if(sequence == finalSequence)
        {
            // last chunk: hand the whole data over to the listener
            byte[] message = buffer.buffer.toByteArray();
            if(message != null && message.length > 0)
            {
                BluetoothDevice device = gatt.getDevice();
                UUID charUuid = characteristic.getUuid();
                ConnectedPeripheral peripheral = central.findPeripheral(device);
                if(peripheral == null)
                {
                    Log.e(TAG, String.format("Invalid asset found"));
                }
                else
                {
                    // The characteristic UUID selects the connection type. A UUID without one is
                    // logged and its message is dropped.
                    ConnectionType connectionType = GattConstants.typeForUuid(charUuid);
                    if(connectionType != null)
                    {
                        AssetListener listener = central.listener;
                        if(listener != null)
                        {
                            try
                            {
                                listener.onDataReceived(message, peripheral.connector.assetId, connectionType);
                            }
                            catch(KeystoneException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        Log.e(TAG, String.format("handleDataFromAsset: [%s]: Invalid characteristic!", charUuid));
                    }
                }
            }
            // Buffers are cleared after the last chunk whether or not delivery happened, so the
            // next message must start at sequence 1.
            buffers.remove(cuuid);
            sequences.remove(cuuid);
        }
    }

    static void onDescriptorWritten(BleCentral central, BluetoothGatt gatt,
                                    BluetoothGattDescriptor descriptor, int status)
    {
        central.onDescriptorSubscribed(gatt, descriptor, status);
    }

    /**
     * The given status is replaced by GATT_FAILURE, so this path never counts toward the status-22
     * pairing failures.
     */
    static void onGattDisconnected(BleCentral central, BluetoothGatt gatt, KeystoneErrorType errorType, int status)
    {
        central.onPeripheralDisconnected(gatt, errorType, BluetoothGatt.GATT_FAILURE);
    }

    /**
     * Starts scanning for the service UUIDs of stored asset connectors, optionally limited to one
     * asset id. It reports Success at once if a scanner already exists, and schedules another
     * attempt after 500 ms while a disconnect is in progress. It reports Error when Bluetooth is
     * off, no usable asset exists, or no scanner is available. On success it clears the outgoing
     * queue and starts a low-latency scan.
     */
    static void enableBle(BleCentral central, String assetFilter, KeystoneCallback<String> callback,
                          boolean mdsConnected)
    {
        // The filter is stored even when the call then returns early.
        central.assetFilter = assetFilter;
        if(central.leScanner != null)
        {
            Log.i(TAG, "onEnableBLE: BLE central is already ON.");
            if(callback != null)
            {
                callback.Success("");
            }
            return;
        }

        if(central.bleState == 3)
        {
            // still disconnecting: try again later
            central.handler.postDelayed(new RetryEnableBleRunnable(central, assetFilter, callback, mdsConnected), 500L);
            return;
        }

        central.bluetoothAdapter = ((BluetoothManager) central.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothAdapter adapter = central.bluetoothAdapter;
        if(adapter == null || !adapter.isEnabled())
        {
            Log.e(TAG, "Unable to enable BLE connection. Bluetooth is not enabled");
            if(callback != null)
            {
                callback.Error(new KeystoneException(KeystoneErrorType.KEYSTONE_UNAVAILABLE_BLUETOOTH,
                        "Unable to enable ble connection. Bluetooth is unavailable"));
            }
            return;
        }

        AssetConnector[] connectors = AssetConnectorStore.getInstance(central.context).getConnectors();
        if(connectors == null || connectors.length == 0)
        {
            Log.w(TAG, "Unable to enable BLE connection. No asset found");
            if(callback != null)
            {
                callback.Error(new KeystoneException(KeystoneErrorType.KEYSTONE_UNABLE_TO_CONNECT, "No asset found"));
            }
            return;
        }

        List<ScanFilter> filters = new ArrayList<>();
        List<UUID> uuids = new ArrayList<>();
        // Example: stored connectors for assets A and B with valid UUIDs and the filter "a" yield
        // one scan filter, for A; a null filter yields both.
        for(AssetConnector connector : connectors)
        {
            UUID uuid = connector == null ? null : UuidUtils.parseUuid(connector.serviceUuid);
            // Null slots and connectors whose service UUID cannot be parsed are skipped, and asset
            // ids are compared ignoring case.
            if(uuid != null && (assetFilter == null || assetFilter.equalsIgnoreCase(connector.assetId)))
            {
                uuids.add(uuid);
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        if(uuids.isEmpty())
        {
            Log.w(TAG, "Unable to enable BLE connection. No asset found");
            if(callback != null)
            {
                callback.Error(new KeystoneException(KeystoneErrorType.KEYSTONE_UNABLE_TO_CONNECT,
                        "No asset found"));
            }
            return;
        }

        central.leScanner = central.bluetoothAdapter.getBluetoothLeScanner();
        if(central.leScanner == null)
        {
            Log.w(TAG, "Unable to create BLE scanner.");
            if(callback != null)
            {
                callback.Error(new KeystoneException(KeystoneErrorType.KEYSTONE_UNABLE_TO_CONNECT,
                        "Bluetooth Scanner is not working"));
            }
            return;
        }

        // Set before the scan starts, so onServicesDiscovered matches against exactly the UUIDs
        // being scanned for.
        central.serviceUuids = uuids;
        // A report delay of 0 delivers each result at once instead of in batches.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0L).build();
        central.scanCallback = central.new ScanResultCallback(callback, filters);
        // A new scan starts with an empty outgoing queue; chunks left from earlier are dropped
        // without callbacks.
        central.pendingChunks.clear();
        // When the flag is true, the adapter receiver is neither registered here nor unregistered
        // in doDisableBle.
        if(!mdsConnected)
        {
            Log.i(TAG, "BT state receiver registered. ...");
            central.context.registerReceiver(central.stateReceiver,
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        Log.i(TAG, "start BLE scanning ...");
        central.leScanner.startScan(filters, settings, central.scanCallback);
        if(callback != null)
        {
            try
            {
                callback.Success("");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits the data into chunks of the current chunk size and appends them to the shared queue,
     * with only the final one flagged isLast. Writing starts only if the queue was empty;
     * otherwise onChunkWritten reaches the chunks in order. Example: data split into three chunks
     * gets the flags false, false, true. A split error or an empty split is reported through both
     * callbacks and nothing is queued.
     */
    static void queueData(BleCentral central, String peripheralServiceUuid, UUID charUuid,
                          byte[] data, Operation operation)
    {
        boolean wasEmpty = central.pendingChunks.isEmpty();
        List<byte[]> chunkList;
        try
        {
            chunkList = GattConstants.splitPackets(data, GattConstants.chunkSize);
        }
        catch(KeystoneException e)
        {
            // A wrapper chunk is built only to carry the operation to notifyChunkError.
            notifyChunkError(central.new DataChunk(data, charUuid, operation, false), e);
            return;
        }

        if(!chunkList.isEmpty())
        {
            for(int i = 0; i < chunkList.size(); i++)
            {
                byte[] chunkData = chunkList.get(i);
                central.pendingChunks.add(central.new DataChunk(chunkData, charUuid, operation,
                        i == chunkList.size() - 1));
            }
        }
        else
        {
            notifyChunkError(central.new DataChunk(data, charUuid, operation, false),
                    new KeystoneException(KeystoneErrorType.KEYSTONE_CORRUPTED_DATA));
        }

        // start sending if nothing was in progress
        if(wasEmpty && !central.pendingChunks.isEmpty())
        {
            DataChunk first = central.pendingChunks.get(0);
            central.writeChunk(peripheralServiceUuid, first.data, first.uuid);
        }
    }

    static void sendChunk(BleCentral central, String peripheralUuid, byte[] data, UUID chunkUuid)
    {
        central.writeChunk(peripheralUuid, data, chunkUuid);
    }

    static void disableBle(BleCentral central, boolean mdsAlreadyConnected)
    {
        central.postDisableBle(mdsAlreadyConnected);
    }

    /**
     * On success the payload size is stored for every later split, one value for all peripherals,
     * with the last reply winning. A failed reply is ignored and leaves negotiateMtu waiting until
     * its timeout. Example: an MTU of 247 gives a chunk size of 244.
     */
    static void onMtuChanged(BleCentral central, BluetoothGatt gatt, int mtu, int status)
    {
        Log.i(TAG, String.format("onMtuChanged: mtu %d ; status %d", mtu, status));
        if(status != BluetoothGatt.GATT_SUCCESS)
        {
            Log.w(TAG, String.format("onMtuChanged: FAIL status %d", status));
            return;
        }
        synchronized (central.mtuLock)
        {
            // 3 bytes of the MTU are taken by the ATT header
            GattConstants.chunkSize = mtu - 3;
            central.mtuReady = true;
            central.mtuLock.notifyAll();
        }
    }

    static void retryEnableBle(BleCentral central, String assetFilter, KeystoneCallback<String> callback,
                               boolean mdsConnected)
    {
        central.postEnableBle(assetFilter, callback, mdsConnected);
    }

    /**
     * Runs the disable step. It lowers the abort flag raised by postDisableBle so the next session
     * can bond, resets the pairing count, stops the scan and disconnects every open link. The
     * central stays in state 3 until the last disconnect event empties connections; with no links
     * it goes straight to state 0.
     */
    static void doDisableBle(BleCentral central, boolean mdsAlreadyConnected)
    {
        central.bondAborted.set(false);
        central.resetPairingState();
        if(!mdsAlreadyConnected)
        {
            try
            {
                central.context.unregisterReceiver(central.stateReceiver);
            }
            catch(Exception e)
            {
                // already unregistered
            }
        }

        BluetoothLeScanner scanner = central.leScanner;
        if(scanner == null)
        {
            Log.i(TAG, "onDisableBLE: BLE central is already OFF.");
            return;
        }

        BluetoothAdapter adapter = central.bluetoothAdapter;
        // stopScan is skipped when the adapter is off, but the scanner reference is dropped either
        // way.
        if(adapter != null && adapter.isEnabled())
        {
            try
            {
                central.leScanner.stopScan(central.scanCallback);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        central.leScanner = null;
        central.scanCallback = null;

        if(!central.connections.isEmpty())
        {
            for(GattConnection conn : central.connections)
            {
                central.disconnectPeripheral(conn);
            }
            return;
        }
        central.bleState = 0;
    }

    /**
     * Subscription step for one characteristic: enable local notification, then write its
     * descriptors one by one, waiting for each descriptor write result. Whether it ends in success
     * or failure, the outcome goes to onCharacteristicSubscribed.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private void subscribeCharacteristic(BluetoothGatt peripheral, BluetoothGattCharacteristic characteristic)
    {
        UUID suuid = characteristic.getUuid();

        // peripheral subscribe to characteristic by enabling notification
        boolean succ = false;
        try
        {
            succ = peripheral.setCharacteristicNotification(characteristic, true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        if(succ)
        {
            List<BluetoothGattDescriptor> descriptors = getDescriptorList(peripheral);
            if(descriptors == null)
            {
                Log.e(TAG, String.format("char[%s]: NOT found target peripheral to collect descriptors",
                        suuid));
                onCharacteristicSubscribed(peripheral, characteristic, BluetoothGatt.GATT_FAILURE);
                return;
            }

            // clear mDescriptors cache
            descriptors.clear();

            // Descriptors are written only for characteristics that declare the notify property;
            // any other characteristic counts as subscribed at once.
            if(0 != (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY))
            {
                List<BluetoothGattDescriptor> tmp = characteristic.getDescriptors();
                if(tmp != null)
                {
                    for(BluetoothGattDescriptor descriptor : tmp)
                    {
                        if(descriptor != null)
                            descriptors.add(descriptor);
                    }
                }
            }

            if(!descriptors.isEmpty())
            {
                // subscribe to the first one
                subscribeDescriptor(peripheral, descriptors.get(0));
            }
            else
            {
                onCharacteristicSubscribed(peripheral, characteristic, BluetoothGatt.GATT_SUCCESS);
            }
        }
        else
        {
            Log.e(TAG, String.format("char[%s]: subscribe FAIL", suuid));
            onCharacteristicSubscribed(peripheral, characteristic,
                    BluetoothGatt.GATT_FAILURE);
        }
    }

    /**
     * Advances the chain after one characteristic. It removes the characteristic from the
     * connection's list and subscribes the next one, or finishes the service once the list is
     * empty. Any failure or mismatch disconnects the peripheral.
     */
    private void onCharacteristicSubscribed(BluetoothGatt peripheral,
                                            BluetoothGattCharacteristic characteristic, int status)
    {
        UUID cuuid = characteristic.getUuid();

        String errMsg;
        if(status == BluetoothGatt.GATT_SUCCESS)
        {
            // whether there are remaining characteristics of this service to subscribe
            BluetoothGattService service = characteristic.getService();
            UUID suuid = service.getUuid();
            Log.i(TAG, String.format("service[%s]: subscribed to characteristic: %s", suuid, cuuid));
            List<BluetoothGattCharacteristic> charList = getCharacteristicList(peripheral);
            if(charList == null)
            {
                Log.e(TAG, String.format("service[%s]: NOT found target peripheral to collect characteristics",
                        suuid));
                disconnectPeripheral(findConnection(peripheral));
                return;
            }

            // find target characteristic
            BluetoothGattCharacteristic targetChar = null;
            for(BluetoothGattCharacteristic c : charList)
            {
                if(c.getUuid().equals(cuuid))
                {
                    targetChar = c;
                    break;
                }
            }

            if(targetChar != null)
            {
                // remove this characteristic from list
                charList.remove(targetChar);
                // check if there are remaining characteristics
                if(!charList.isEmpty())
                {
                    // subscribe to one of the remaining
                    subscribeCharacteristic(peripheral, charList.get(0));
                }
                else
                {
                    // all required characteristics of the service have been subscribed
                    onServiceSubscribed(peripheral, service);
                }
                return;
            }
            else
            {
                errMsg = String.format("service[%s]: NOT found target characteristic subscribed: %s", suuid, cuuid);
            }
        }
        else
        {
            errMsg = String.format("subscribe to characteristic %s => FAIL status %d", cuuid, status);
        }
        Log.e(TAG, errMsg);
        disconnectPeripheral(findConnection(peripheral));
    }

    /**
     * Writes the enable-notification value. On success the outcome arrives later through
     * onDescriptorWritten; on failure it is reported at once as GATT_FAILURE.
     */
    private void subscribeDescriptor(BluetoothGatt peripheral, BluetoothGattDescriptor descriptor)
    {
        UUID cuuid = descriptor.getCharacteristic().getUuid();
        UUID duuid = descriptor.getUuid();

        // subscribe to descriptor by enabling notification
        boolean succ = false;
        try
        {
            // the result arrives later through onDescriptorWrite()
            succ = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if(succ)
                succ = peripheral.writeDescriptor(descriptor);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        if(!succ)
        {
            Log.e(TAG, String.format("char[%s]: subscribe to descriptor FAIL: %s", cuuid, duuid));
            onDescriptorSubscribed(peripheral, descriptor, BluetoothGatt.GATT_FAILURE);
            return;
        }
    }

    /**
     * Handles one descriptor write result, whether it came from the GATT callback or a local
     * failure. A failed status disconnects directly. Otherwise the descriptor is removed from the
     * connection's list and the next one is written, or the characteristic is reported as done.
     */
    private void onDescriptorSubscribed(BluetoothGatt peripheral,
                                        BluetoothGattDescriptor descriptor, int status)
    {
        UUID duuid = descriptor.getUuid();

        if(status != BluetoothGatt.GATT_SUCCESS)
        {
            Log.e(TAG, String.format("subscribe to descriptor %s => FAIL status %d",
                    duuid, status));
            disconnectPeripheral(findConnection(peripheral));
            return;
        }

        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        UUID cuuid = characteristic.getUuid();
        Log.i(TAG, String.format("char[%s]: subscribed to descriptor: %s", cuuid, duuid));

        // whether there are remaining descriptors of this characteristic to subscribe
        List<BluetoothGattDescriptor> descList = getDescriptorList(peripheral);
        if(descList == null)
        {
            Log.e(TAG, String.format("char[%s]: NOT found target peripheral to collect descriptors",
                    cuuid));
            onCharacteristicSubscribed(peripheral, characteristic, BluetoothGatt.GATT_FAILURE);
            return;
        }

        // find target descriptor
        BluetoothGattDescriptor targetDesc = null;
        for(BluetoothGattDescriptor d : descList)
        {
            if(d.getUuid().equals(duuid))
            {
                targetDesc = d;
                break;
            }
        }

        if(targetDesc != null)
        {
            // remove this descriptor from list
            descList.remove(targetDesc);
            // check if there are remaining descriptors
            if(!descList.isEmpty())
            {
                // subscribe to one of the remaining
                subscribeDescriptor(peripheral, descList.get(0));
            }
            else
            {
                // all required descriptors of the characteristic have been subscribed
                onCharacteristicSubscribed(peripheral, characteristic, BluetoothGatt.GATT_SUCCESS);
            }
        }
        else
        {
            Log.e(TAG, String.format("char[%s]: NOT found target descriptor subscribed: %s", cuuid, duuid));
            onCharacteristicSubscribed(peripheral, characteristic, BluetoothGatt.GATT_FAILURE);
        }
    }

    /**
     * Final step of connecting. It finds the stored connector with this service UUID, records the
     * peripheral so that writeChunk and the incoming path can find it, and reports the asset as
     * connected. Writes addressed to this service fail until this has run.
     */
    private void onServiceSubscribed(BluetoothGatt peripheral, BluetoothGattService service)
    {
        UUID suuid = service.getUuid();
        Log.i(TAG, String.format("service[%s]: subscribed to ALL required characteristics", suuid));

        // find correspondent asset connector by compare service UUID
        String serviceUuid = suuid.toString();
        AssetConnector[] connectors = AssetConnectorStore.getInstance(this.context).getConnectors();
        AssetConnector targetConnector = null;
        if(connectors != null)
        {
            // linear find target connector
            for(AssetConnector c : connectors)
            {
                if(c != null && c.serviceUuid.compareToIgnoreCase(serviceUuid) == 0)
                {
                    targetConnector = c;
                    break;
                }
            }
        }

        if(targetConnector == null)
        {
            Log.e(TAG, "Notify asset connected: NO asset connector");
            disconnectPeripheral(findConnection(peripheral));
            return;
        }

        Log.i(TAG, String.format("Peripheral service successfully connected: %s", suuid));
        ConnectedPeripheral connectedPeripheral =
                new ConnectedPeripheral(peripheral.getDevice(), service, targetConnector);
        addPeripheral(connectedPeripheral);
        updateAssetState(targetConnector.assetId, targetConnector.serviceUuid, ConnectionState.ASSET_CONNECTED);
    }

    /**
     * Handles every end of a link, clean or failed. It cancels the pending forced close and drops
     * the device's connections. It then reports as disconnected each asset that was fully
     * connected or, if none was, reports by the matched service UUID of each dropped connection,
     * and closes the gatt. The central returns to state 0 only when no connection remains.
     */
    private void onPeripheralDisconnected(BluetoothGatt peripheral, KeystoneErrorType errorType, int statusCode)
    {
        Log.i(TAG, String.format("Peripheral disconnected: %s", peripheral.getDevice()));

        // Cancels the delayed close queued by disconnectPeripheral, since the gatt is closed here.
        handler.removeMessages(200, peripheral);

        // disconnect
        List<GattConnection> offlineConnections = new ArrayList<>();
        for(GattConnection conn : this.connections)
        {
            if(conn.device.getAddress().equals(peripheral.getDevice().getAddress()))
            {
                offlineConnections.add(conn);
            }
        }
        this.connections.removeAll(offlineConnections);

        // update connection state of correspondent asset connector
        ConnectedPeripheral[] offlinePeripherals = removePeripherals(peripheral.getDevice());
        if(offlinePeripherals != null && offlinePeripherals.length > 0)
        {
            for(ConnectedPeripheral conn : offlinePeripherals)
            {
                // finish job
                AssetConnector connector = conn.connector;
                updateAssetStateWithError(connector.assetId, connector.serviceUuid,
                        ConnectionState.ASSET_DISCONNECTED, errorType, statusCode);
            }
        }
        else
        {
            // peripheral connection has not been connected completely, but disconnected !!!
            // notify all assets belong to same peripheral as disconnected
            for(GattConnection conn : offlineConnections)
            {
                updateAssetStateWithError(null, conn.serviceUuid,
                        ConnectionState.ASSET_DISCONNECTED, errorType, statusCode);
            }
        }

        // cleanup
        try
        {
            peripheral.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        if(connections.isEmpty())
            bleState = 0;
    }

    /** @see {@link #updateAssetStateWithError(String, String, ConnectionState, KeystoneErrorType, int)} */
    private void updateAssetState(String assetId, String serviceId, ConnectionState state)
    {
        updateAssetStateWithError(assetId, serviceId, state, null, 0);
    }

    /**
     * Update connection state for an asset connector.
     */
    private void updateAssetStateWithError(String assetId, String serviceId,
                                           ConnectionState state, KeystoneErrorType errorType, int statusCode)
    {
        // Example: a null asset id with service UUID s1 takes the asset id of the first stored
        // connector whose service UUID equals s1, ignoring case. If none matches, no state is
        // reported.
        if(TextUtils.isEmpty(assetId))
        {
            AssetConnector[] connectors = AssetConnectorStore.getInstance(
                    this.context).getConnectors();

            if(connectors != null && connectors.length > 0)
            {
                // linear find target connector
                for(AssetConnector c : connectors)
                {
                    if(c != null && c.serviceUuid.compareToIgnoreCase(serviceId) == 0)
                    {
                        assetId = c.assetId;
                        break;
                    }
                }
            }
            else
            {
                Log.e(TAG, "updateAssetState: empty connectors");
            }
        }

        if(!TextUtils.isEmpty(assetId))
        {
            KeystoneErrorType adaptedErrorType = errorType;

            /*
                If pairing failure (status 22) occurs continuously on the same asset for 3 times,
                report "Removing previous data" error type instead of the disconnection error type.
             */
            if(state == ConnectionState.ASSET_DISCONNECTED)
            {
                // Example: status 22 three times in a row on asset X reports the
                // remove-pairing-data error on the third time and resets the count. Status 22 on X
                // and then on Y restarts the count at 1 for Y, and any other disconnect resets it.
                // Connecting and connected states leave the count as it is.
                if(errorType != null && statusCode == 22)
                {
                    if(TextUtils.isEmpty(this.failedAsset)
                        || assetId.equals(this.failedAsset))
                    {
                        ++this.pairingFailures;
                        this.failedAsset = assetId;
                        if(this.pairingFailures >= 3)
                        {
                            adaptedErrorType = KeystoneErrorType.KEYSTONE_BLE_REMOVE_PAIRING_DATA;
                            resetPairingState();
                        }
                    }
                    else
                    {
                        // asset different : treat as fresh start
                        resetPairingState();
                        ++this.pairingFailures;
                        this.failedAsset = assetId;
                    }
                }
                else
                {
                    // reset pairing failure state upon other events
                    resetPairingState();
                }
            }
            // Without a listener the state change is dropped. An exception from the listener is
            // caught, so the caller's flow continues.
            if(this.listener != null)
            {
                try
                {
                    this.listener.onStateChange(assetId, state, adaptedErrorType);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Issues one GATT write for a chunk, addressed by the service UUID of a connected peripheral
     * and a characteristic UUID. Every failure before or during the request is passed to
     * gattCallback.onCharacteristicWrite with GATT_FAILURE, so the callback that handles real
     * write results also handles these.
     */
    @SuppressWarnings("deprecation")
    private void writeChunk(String peripheralUuid, byte[] data, UUID chunkUuid)
    {
        ConnectedPeripheral peripheral = findPeripheralByServiceUuid(peripheralUuid);
        if(peripheral == null)
        {
            // error
            this.gattCallback.onCharacteristicWrite(null, null, BluetoothGatt.GATT_FAILURE);
            return;
        }

        BluetoothGatt gatt = null;
        for(GattConnection conn : this.connections)
        {
            if(peripheral.device.getAddress().equals(conn.device.getAddress()))
            {
                gatt = conn.gatt;
                break;
            }
        }

        BluetoothGattCharacteristic characteristic = peripheral.service.getCharacteristic(chunkUuid);
        if(gatt == null || characteristic == null)
        {
            // error
            this.gattCallback.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_FAILURE);
            return;
        }

        boolean succ;

        // The default write type is write with response, so the write callback comes only after
        // the peripheral acknowledges, which paces the queue one chunk at a time.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(data);

        succ = false;
        try
        {
            succ = gatt.writeCharacteristic(characteristic);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        if(succ)
        {
            Log.i(TAG, String.format("BLE Central is sending a chunk to characteristic: %s", characteristic.getUuid()));
        }
        else
        {
            this.gattCallback.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_FAILURE);
        }
    }

    /**
     * Removes and returns every connected peripheral with this device's address, possibly an empty
     * array.
     */
    private synchronized ConnectedPeripheral[] removePeripherals(BluetoothDevice device)
    {
        List<ConnectedPeripheral> found = new ArrayList<>();
        for(ConnectedPeripheral peripheral : this.peripherals)
        {
            if(peripheral.device.getAddress().equals(device.getAddress()))
            {
                found.add(peripheral);
            }
        }
        this.peripherals.removeAll(found);
        return found.toArray(new ConnectedPeripheral[found.size()]);
    }

    /**
     * Returns the first connected peripheral with this device's address, or null.
     */
    private synchronized ConnectedPeripheral findPeripheral(BluetoothDevice device)
    {
        ConnectedPeripheral target = null;
        for(ConnectedPeripheral peripheral : peripherals)
        {
            if(peripheral.device.getAddress().equals(device.getAddress()))
            {
                target = peripheral;
                break;
            }
        }
        return target;
    }

    /**
     * Matches the connector's service UUID, ignoring case.
     */
    private synchronized ConnectedPeripheral findPeripheralByServiceUuid(String serviceUuid)
    {
        ConnectedPeripheral target = null;
        for(ConnectedPeripheral peripheral : this.peripherals)
        {
            if(peripheral.connector.serviceUuid.equalsIgnoreCase(serviceUuid))
            {
                target = peripheral;
                break;
            }
        }
        return target;
    }

    /**
     * Returns the live list owned by the device's connection, which callers clear and edit
     * directly. Null means the gatt is null or the device has no connection.
     */
    private List<BluetoothGattCharacteristic> getCharacteristicList(BluetoothGatt gatt)
    {
        if(gatt == null)
        {
            return null;
        }
        List<BluetoothGattCharacteristic> characteristics = null;
        for(GattConnection conn : this.connections)
        {
            BluetoothDevice device = gatt.getDevice();
            if(device.getAddress().equals(conn.device.getAddress()))
            {
                characteristics = conn.characteristics;
                break;
            }
        }
        return characteristics;
    }

    /**
     * Same lookup as getCharacteristicList, returning the connection's live descriptor list.
     */
    private List<BluetoothGattDescriptor> getDescriptorList(BluetoothGatt gatt)
    {
        if(gatt == null)
        {
            return null;
        }
        List<BluetoothGattDescriptor> descriptors = null;
        for(GattConnection conn : this.connections)
        {
            BluetoothDevice device = gatt.getDevice();
            if(device.getAddress().equals(conn.device.getAddress()))
            {
                descriptors = conn.descriptors;
                break;
            }
        }
        return descriptors;
    }

    /**
     * Wraps the arguments in a WriteRunnable and hands it to the dispatcher together with the
     * handler.
     */
    final void sendData(String peripheralServiceUuid, UUID writeCharUuid,
                               byte[] data, Operation operation)
    {
        // dispatch writing process
        dispatcher.postOrRun(handler,
                new WriteRunnable(this, peripheralServiceUuid, writeCharUuid, data, operation));
    }

    /**
     * Clears the pairing-failure count and asset; doDisableBle and updateAssetStateWithError call
     * it.
     */
    final void resetPairingState()
    {
        this.pairingFailures = 0;
        this.failedAsset = null;
    }

    /**
     * Bonds with the device if needed and blocks the calling thread until it is bonded, aborted or
     * interrupted, or 30 seconds have passed. It returns whether the device ends up bonded. The
     * bond receiver is registered before createBond so no state broadcast is missed, and it is
     * unregistered afterwards in every case.
     */
    @SuppressWarnings("deprecation")
    private boolean bondDevice(BluetoothDevice peripheral)
    {
        boolean isBonded = peripheral.getBondState() == BluetoothDevice.BOND_BONDED;
        if(isBonded)
        {
            Log.i(TAG, String.format("Already bonded with peripheral: %s", peripheral));
            return true;
        }

        if(this.bondAborted.get())
        {
            Log.i(TAG, String.format("Avoided bonding with peripheral: %s", peripheral));
            return false;
        }

        Log.i(TAG, String.format("Start bonding with peripheral: %s", peripheral));
        this.bondingAddress = peripheral.getAddress();
        boolean bondStarted = false;

        // register bond state receiver, then start bonding
        final IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        try
        {
            this.context.registerReceiver(this.bondReceiver, intentFilter);
            bondStarted = peripheral.createBond();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(bondStarted)
        {
            final ReentrantLock lock = this.bondLock;
            try
            {
                lock.lock();

                // The wait budget is shared across wakeups: awaitNanos returns what is left, so a
                // wake after 12 seconds leaves 18 for the next wait.
                long rest = TimeUnit.MILLISECONDS.toNanos(30000);
                // Abort and bond state are checked again after every wake, so spurious or
                // unrelated signals only resume the wait.
                while(!this.bondAborted.get() && peripheral.getBondState() != BluetoothDevice.BOND_BONDED)
                {
                    try
                    {
                        rest = this.bondCondition.awaitNanos(rest);

                        // timeout
                        if(rest <= 0)
                            break;
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            finally
            {
                lock.unlock();
            }
        }

        // unregister bond state receiver
        try
        {
            this.context.unregisterReceiver(this.bondReceiver);
        }
        catch(Exception e)
        {
            // already unregistered
        }

        isBonded = peripheral.getBondState() == BluetoothDevice.BOND_BONDED;
        Log.i(TAG, String.format("Finished bonding with peripheral: %s => bondStarted: %s ; bondAborted: %s ; bonded: %s",
                peripheral, bondStarted, this.bondAborted, isBonded));
        return isBonded;
    }

    /**
     * Sets the abort flag and signals while holding bondLock, the same lock bondDevice holds
     * between checking the flag and waiting, so the wake-up cannot fall between the two. The flag
     * stays raised until doDisableBle lowers it.
     */
    private void abortBonding()
    {
        Log.i(TAG, "Stop BLE bonding ...");
        final ReentrantLock lock = this.bondLock;
        try
        {
            // do not forget to claim lock
            lock.lock();

            this.bondAborted.set(true);

            // send signal to wake up bondDevice()
            this.bondCondition.signalAll();
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Asks for the largest MTU first and halves the request after each refusal or timeout, waiting
     * up to mtuTimeoutMs for onMtuChanged each time. Example: requests of 512, 256, 128, 64 and 32
     * are tried, and after 32 the next candidate, 16, ends the loop. If no reply succeeds, the
     * chunk size falls back to 20, which fits the default 23-byte MTU.
     */
    @SuppressWarnings("deprecation")
    final void negotiateMtu(BluetoothGatt gatt)
    {
        // mtuReady is shared by all connections, so clearing it makes this negotiation wait for
        // its own reply.
        this.mtuReady = false;

        BluetoothDevice peripheral = gatt.getDevice();
        int sizeCandidate = 512;

        do
        {
            boolean succ = false;
            Log.i(TAG, String.format("[%s] requestMtu: %d ...", peripheral, sizeCandidate));
            try
            {
                succ = gatt.requestMtu(sizeCandidate);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            Log.i(TAG, String.format("[%s] requestMtu: %d => ret: %s",
                    peripheral, sizeCandidate, succ));

            if(!succ)
            {
                Log.w(TAG, String.format("[%s] requestMtu FAIL: %d", peripheral, sizeCandidate));
                sizeCandidate /= 2;
                continue;
            }

            synchronized (this.mtuLock)
            {
                // The flag is checked under the lock, so a reply that arrived before the wait is
                // not missed.
                if(!this.mtuReady)
                {
                    try
                    {
                        // waiting to received mtu change result
                        this.mtuLock.wait(mtuTimeoutMs);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // slim down size, for next loop
            sizeCandidate /= 2;
        }
        while(!this.mtuReady && sizeCandidate > 23);
        // MTU negotiation failed: fall back to a chunk size of 20 bytes
        if(!this.mtuReady)
        {
            GattConstants.chunkSize = 20;
            // Marked ready so the final log and later checks see a settled size.
            this.mtuReady = true;
        }
        Log.i(TAG, String.format("[%s] MTU established: %s" + "; TransferMTU [final]: %d",
                peripheral, this.mtuReady, GattConstants.chunkSize));
    }
}
