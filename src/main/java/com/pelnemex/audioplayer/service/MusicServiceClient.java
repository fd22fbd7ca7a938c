/*
 * Keeps one process-wide client that binds to MediaService and forwards playback commands and
 * queries over the IMusicService binder interface. init(context) must run before bindService(),
 * because it stores the context and builds the ServiceConnection that the bind uses. Once the
 * system delivers the binder, it is wrapped into musicService and passed to the callback when one
 * is set. Each wrapper checks musicService for null and catches the remote exception, returning a
 * fallback such as 0, -1, false, null or an empty list, so callers get defaults until the bind
 * completes.
 */
package com.pelnemex.audioplayer.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import audio.player.core.aidl.IMusicService;
import audio.player.core.util.ServiceCallback;

import com.pelnemex.audioplayer.model.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class MusicServiceClient {
    private ServiceConnection connection;

    /**
     * Null until onServiceConnected runs. It is public, so callers can also use the binder
     * directly, but the wrappers below all test it first.
     */
    public IMusicService musicService;
    private ServiceCallback callback;
    private Context context;

    /**
     * Holder idiom: the JVM builds the instance only on the first getInstance() call, and class
     * initialization guarantees it is constructed once even when threads race.
     */
    private static class SingletonHolder {
        public static final MusicServiceClient instance = new MusicServiceClient();
    }

    private MusicServiceClient() {
    }

    public static MusicServiceClient getInstance() {
        return MusicServiceClient.SingletonHolder.instance;
    }

    /**
     * Builds the connection object that bindService() passes to the system. Calling init again
     * replaces it with a new object.
     */
    private void initConnection() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder iBinder) {
                // asInterface returns the local implementation when the service runs in the same
                // process and a proxy otherwise. A null binder gives null, which the check below
                // filters out.
                musicService = IMusicService.Stub.asInterface(iBinder);

                if (musicService != null && callback != null) {
                    callback.onConnected(musicService);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
    }

    public void exit() {
        if (musicService != null) {
            try {
                musicService.exit();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * BIND_AUTO_CREATE starts MediaService if it is not running. The binder arrives later through
     * onServiceConnected, so calls made right after this still see a null musicService.
     */
    public void bindService() {
        Intent intent = new Intent(context, MediaService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public int getDuration() {
        if (musicService != null) {
            try {
                return musicService.getDuration();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // A fallback of 0 cannot be told apart from a real zero duration.
        return 0;
    }

    public MusicInfo getCurrentMusic() {
        if (musicService != null) {
            try {
                return musicService.getCurrentMusic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public int getCurrentIndex() {
        if (musicService != null) {
            try {
                return musicService.getCurrentIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // -1 marks that there is no current index, unlike the 0 fallbacks elsewhere, because 0
        // would be a valid first position.
        return -1;
    }

    public List<MusicInfo> getMusicList() {
        // A fresh list is created on each call and passed to the service, which fills it. The
        // caller receives it empty when the service is unbound or the remote call fails.
        List<MusicInfo> list = new ArrayList<>();
        try {
            if (musicService != null) {
                musicService.getMusicList(list);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    public int getMusicCount() {
        if (musicService != null) {
            try {
                return musicService.getMusicCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getPlayMode() {
        if (musicService != null) {
            try {
                return musicService.getPlayMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getBufferPercent() {
        if (musicService != null) {
            try {
                musicService.getBufferPercent();
                return musicService.getBufferPercent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * The singleton keeps this context for as long as the process holds the instance.
     */
    public void init(Context context) {
        this.context = context;
        initConnection();
    }

    public boolean next() {
        if (musicService != null) {
            try {
                return musicService.next();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean pause() {
        if (musicService != null) {
            try {
                return musicService.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public boolean playById(int id) {
        if (musicService != null) {
            try {
                return musicService.playById(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Unlike next(), this forwards to playModeNext and returns no result to the caller.
     */
    public void playNext() {
        if (musicService != null) {
            try {

                musicService.playModeNext();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean seekTo(int percent) {
        if (musicService != null) {
            try {
                // The percent is forwarded without a range check, so any bounds handling is left
                // to the service.
                return musicService.setSeekToPercent(percent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public int getCurrentPosition() {
        if (musicService != null) {
            try {
                return musicService.getCurrentPosition();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void prev() {
        if (musicService != null) {
            try {
                musicService.prev();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public int getPlayState() {
        if (musicService != null) {
            try {
                return musicService.getPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public boolean replay() {
        if (musicService != null) {
            try {
                return musicService.replay();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public void setMusicList(List<MusicInfo> ls) {
        // A null list is ignored rather than sent, and nothing is sent while the service is
        // unbound.
        if (ls != null && musicService != null) {
            try {
                musicService.setMusicList(ls);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean playIndex(int index) {
        if (musicService != null) {
            try {
                return musicService.playIndex(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public void setPlayMode(int playMode) {
        if (musicService != null) {
            try {
                musicService.setPlayMode(playMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAutoPlay(boolean startRightNow) {
        if (musicService != null) {
            try {
                // The boolean is passed to the service as its start-right-now flag.
                musicService.setStartRightNow(startRightNow);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if (musicService != null) {
            try {
                musicService.release();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
