package io.velvato.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import io.velvato.data.VpnProfile;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Bound service that holds the state of the IKEv2 connection. It hands profiles to the IKEv2
 * engine, takes the engine's state reports and tells every registered listener about each
 * change, on the main thread.
 */
public class VpnStateService extends Service {

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public enum ErrorState {
        NO_ERROR,
        AUTH_FAILED,
        GENERIC_ERROR
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashSet<VpnStateListener> mListeners = new HashSet<>();
    private final CharonEngine mEngine = new CharonEngine(this);
    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;
    private VpnProfile mProfile;
    private long mConnectionID = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    public State getState() {
        return mState;
    }

    public ErrorState getErrorState() {
        return mError;
    }

    /**
     * Goes up by one with each profile started, so listeners can tell connections apart.
     */
    public long getConnectionID() {
        return mConnectionID;
    }

    /**
     * The profile last started, null before the first one.
     */
    public VpnProfile getProfile() {
        return mProfile;
    }

    /**
     * Starts the profile. A connection in force is ended first.
     */
    public void connect(VpnProfile profile) {
        mEngine.stop();
        mProfile = profile;
        mConnectionID++;
        mEngine.start(profile);
    }

    public void disconnect() {
        mEngine.stop();
    }

    /**
     * Called by the engine. The change is made and told to the listeners on the main thread.
     */
    void reportState(final State state, final ErrorState error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mState = state;
                mError = error;
                StrongSwanApplication.isConnected = state == State.CONNECTED;
                for (VpnStateListener listener : new ArrayList<>(mListeners)) {
                    listener.stateChanged();
                }
            }
        });
    }
}
