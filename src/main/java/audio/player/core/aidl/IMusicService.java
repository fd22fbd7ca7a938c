/*
 * Declares the music service's interface: playback control, seeking, state queries, play mode and
 * the play list. Stub is a Binder that registers itself under DESCRIPTOR in its constructor.
 * asInterface resolves a binder only through queryLocalInterface, so it yields the service object
 * when the binder belongs to this process and null for a binder from another process. Every method
 * declares RemoteException as in the binder API.
 */
package audio.player.core.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.pelnemex.audioplayer.model.MusicInfo;

import java.util.List;

/**
 * Interface of the music service (MediaService), in the shape aidl generates. The service runs in
 * the app's own process, so asInterface hands out the service's own binder object.
 */
public interface IMusicService extends IInterface {

    boolean playById(int id) throws RemoteException;

    boolean playIndex(int index) throws RemoteException;

    boolean replay() throws RemoteException;

    boolean pause() throws RemoteException;

    boolean prev() throws RemoteException;

    boolean next() throws RemoteException;

    // next song as the play mode says
    void playModeNext() throws RemoteException;

    boolean setSeekToPercent(int percent) throws RemoteException;

    int getCurrentPosition() throws RemoteException;

    int getDuration() throws RemoteException;

    int getPlayState() throws RemoteException;

    int getBufferPercent() throws RemoteException;

    int getPlayMode() throws RemoteException;

    void setPlayMode(int mode) throws RemoteException;

    void setStartRightNow(boolean startRightNow) throws RemoteException;

    void setMusicList(List<MusicInfo> list) throws RemoteException;

    /**
     * Fills the list the caller passes in instead of returning a new one.
     */
    void getMusicList(List<MusicInfo> list) throws RemoteException;

    int getMusicCount() throws RemoteException;

    int getCurrentIndex() throws RemoteException;

    MusicInfo getCurrentMusic() throws RemoteException;

    void release() throws RemoteException;

    void exit() throws RemoteException;

    abstract class Stub extends Binder implements IMusicService {
        private static final String DESCRIPTOR = "audio.player.core.aidl.IMusicService";

        public Stub() {
            // Registering here is what lets queryLocalInterface hand back this object for
            // DESCRIPTOR.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMusicService asInterface(IBinder obj) {
            // A null binder gives null.
            if (obj == null) {
                return null;
            }
            // The cast works because attachInterface stored this Stub, an IMusicService.
            return (IMusicService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
