package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Network checks: the device's connection, and whether a host answers on a port.
 *
 * The host probed for the internet and its port are settings: the system properties
 * unnamed.probe.host and unnamed.probe.port, "www.google.com" and 80 when unset, so a run can
 * point the probe at this machine.
 */
public class NetworkUtils {
    /** Connect timeout of a reachability probe, in ms. */
    private static final int PROBE_TIMEOUT = 3000;

    /**
     * Told about a reachability test; every callback runs on the main thread. Started comes first,
     * then either a result or an error, then stopped.
     */
    public interface ReachabilityTestListener {
        Context getContext();

        void onReachabilityTestStarted();

        void onReachabilityTestResult(boolean reachable);

        void onReachabilityTestError(Exception e);

        void onReachabilityTestStopped();
    }

    public static String getProbeHost() {
        return System.getProperty("unnamed.probe.host", "www.google.com");
    }

    public static int getProbePort() {
        return Integer.parseInt(System.getProperty("unnamed.probe.port", "80"));
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when there is an active network that is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Returns null when the name does not resolve.
     */
    public static InetAddress resolveHost(String host) {
        try {
            return InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * True when a TCP connection to the port opens within the probe timeout.
     */
    public static boolean isReachable(InetAddress address, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, port), PROBE_TIMEOUT);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Probes the host on the probe port in the background. Without a network, or when the host
     * does not resolve, the result is false; an unexpected failure is reported as an error.
     */
    public static void testReachability(final ReachabilityTestListener listener, final String host) {
        listener.onReachabilityTestStarted();
        final boolean networkAvailable = isNetworkAvailable(listener.getContext());
        final int port = getProbePort();

        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            public Boolean runInBackground(Void... params) throws Exception {
                if (!networkAvailable) {
                    return false;
                }
                InetAddress address = resolveHost(host);
                return address != null && isReachable(address, port);
            }

            @Override
            public void onResult(Boolean reachable) {
                listener.onReachabilityTestResult(reachable);
                listener.onReachabilityTestStopped();
            }

            @Override
            public void handleException(Exception e) {
                listener.onReachabilityTestError(e);
                listener.onReachabilityTestStopped();
            }
        }.execute();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
