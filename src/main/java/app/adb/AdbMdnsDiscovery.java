/*
 * Browses for one DNS-SD service type through the platform NSD manager and posts the port of every
 * instance it resolves into a LiveData the caller owns. start() registers the single shared
 * discoveryListener and stop() unregisters it. The running flag makes repeated calls harmless.
 * Each found service gets its own resolve request, so the last one to resolve decides the posted
 * port. Lost services and failures are only logged.
 */
package app.adb;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

/**
 * Finds the phone's own wireless-debugging service of the given mDNS type and posts its port.
 */
public final class AdbMdnsDiscovery {
    public final NsdManager nsdManager;
    public final String serviceType;
    /**
     * Written with postValue, so the value reaches observers on the main thread whatever thread
     * the NSD callbacks run on; it is never cleared when a service is lost.
     */
    public final MutableLiveData<Integer> portData;
    public boolean running;

    public final NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onStartDiscoveryFailed(String type, int errorCode) {
            Log.d("adb", "discovery start failed " + errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(String type, int errorCode) {
            Log.d("adb", "discovery stop failed " + errorCode);
        }

        @Override
        public void onDiscoveryStarted(String type) {
            Log.d("adb", "discovery started " + type);
        }

        @Override
        public void onDiscoveryStopped(String type) {
            Log.d("adb", "discovery stopped " + type);
        }

        @Override
        public void onServiceFound(NsdServiceInfo info) {
            // A found service carries only its name and type, and resolving it yields the port; a
            // failed resolve leaves portData at its previous value.
            nsdManager.resolveService(info, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    Log.d("adb", "resolve failed " + errorCode);
                }

                @Override
                public void onServiceResolved(NsdServiceInfo serviceInfo) {
                    Log.d("adb", "resolved " + serviceInfo);
                    portData.postValue(serviceInfo.getPort());
                }
            });
        }

        @Override
        public void onServiceLost(NsdServiceInfo info) {
            Log.d("adb", "lost " + info);
        }
    };

    public AdbMdnsDiscovery(Context context, String serviceType, MutableLiveData<Integer> portData) {
        this.nsdManager = context.getSystemService(NsdManager.class);
        this.serviceType = serviceType;
        this.portData = portData;
    }

    public void start() {
        // Set before discovery starts, so a second start() while running does not hand
        // discoveryListener to the manager again.
        if (!running) {
            running = true;
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        }
    }

    public void stop() {
        if (running) {
            running = false;
            nsdManager.stopServiceDiscovery(discoveryListener);
        }
    }
}
