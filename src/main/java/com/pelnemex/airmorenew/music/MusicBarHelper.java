/*
 * Converts between the app's AudioModel records and the player's MusicInfo items, and drives the
 * shared MusicServiceClient singleton. It builds play lists from audio lists, and opens
 * PlayMusicActivity either on the caller's thread or on the "PlayMusicThreadPool" executor. It
 * also toggles pause and replay, and works out a list scroll position for the current track.
 * checkPlayMusic drops deleted tracks from the service list and moves to the next surviving track,
 * or posts FlagHolder(true) on EventBus when none remain. The class keeps no state of its own, and
 * every id match parses AudioModel.mID with Integer.valueOf, so mID must hold a decimal int.
 */
package com.pelnemex.airmorenew.music;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Adapter;
import android.widget.ListView;

import com.pelnemex.airmorenew.model.FlagHolder;
import com.pelnemex.airmorenew.update.SettingsManager;
import com.pelnemex.airmorenew.helper.SelectionAdjuster;
import com.pelnemex.airmorenew.ui.activity.PlayMusicActivity;
import com.pelnemex.audioplayer.model.MusicInfo;
import com.pelnemex.audioplayer.service.MusicServiceClient;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.view.ListScrollPosition;
import com.pelnemex.common.logger.Logger;
import com.melvovan.odbc.model.AudioModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MusicBarHelper {

    /**
     * Copies fields from a MusicInfo into a new AudioModel; mSize is read from disk with
     * File.length, which gives 0 when the file does not exist, and type and sourcePath are not
     * carried over.
     */
    public static AudioModel toAudioModel(MusicInfo musicInfo) {
        AudioModel a = new AudioModel();
        a.mID = String.valueOf(musicInfo.id);
        a.mAlbumId = musicInfo.albumId;
        a.mArtistName = musicInfo.artist;
        a.mPath = musicInfo.path;
        a.mSize = new File(musicInfo.path).length();
        a.mDuration = musicInfo.duration;
        a.mShowName = musicInfo.title;
        return a;
    }

    /**
     * Reverse conversion: mID must parse as an int or Integer.valueOf throws
     * NumberFormatException, and the caller's type and path become type and sourcePath, which
     * isMusicPlaying later compares.
     */
    public static MusicInfo toMusicInfo(AudioModel a, int type, String path) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.id = Integer.valueOf(a.mID);
        musicInfo.albumId = a.mAlbumId;
        musicInfo.artist = a.mArtistName;
        musicInfo.path = a.mPath;
        musicInfo.duration = a.mDuration;
        musicInfo.title = a.mShowName;
        musicInfo.sourcePath = path;
        musicInfo.type = type;
        return musicInfo;
    }

    /**
     * Converts in order, so an index into audioList is also an index into the result; every item
     * gets the same type and source path.
     */
    public static List<MusicInfo> toMusicInfoList(List<AudioModel> audioList, int type, String path) {
        List<MusicInfo> ret = new ArrayList<MusicInfo>();
        for (AudioModel a : audioList) {
            ret.add(toMusicInfo(a, type, path));
        }
        return ret;
    }

    /***
     * Removes the given audio from the playing list and, if needed, moves playback to the next remaining track.
     */
    public static void checkPlayMusic(List<AudioModel> selectList) {
        // Read before the list is edited, so findNextPlayable starts its search at the current
        // track's position in the unmodified list.
        MusicInfo currentPlayMusic = MusicServiceClient.getInstance().getCurrentMusic();
        int currentIndex = MusicServiceClient.getInstance().getCurrentIndex();
        if (currentPlayMusic == null) {
            return;
        }
        int type = currentPlayMusic.type;
        // Only tracks of type 1, 2, 3 or 5 are handled; any other type returns without touching
        // the play list.
        if (type != 5 && type != 3 && type != 2 && type != 1) {
            return;
        }

        // Parsed once so the contains checks below compare these Integer values against
        // MusicInfo.id.
        List<Integer> selectIdList = new ArrayList<Integer>();
        for (AudioModel a : selectList) {
            selectIdList.add(Integer.valueOf(a.mID));
        }
        List<MusicInfo> originalMusicList = MusicServiceClient.getInstance().getMusicList();
        List<MusicInfo> selectMusicList = findPlayingMusic(originalMusicList, selectIdList);
        // Found before removal, over the original list and index; deleted ids are skipped, so if
        // the current track is not deleted it is returned itself.
        MusicInfo nextMusic = findNextPlayable(originalMusicList, currentPlayMusic, currentIndex, selectIdList);
        int lastPlayState = MusicServiceClient.getInstance().getPlayState();
        Logger.e("MusicBarHelper", "checkPlayMusic lastPlayState: " + lastPlayState);
        if (selectMusicList.size() > 0) {
            // removeAll edits the list object that getMusicList returned, which is then handed
            // back through setMusicList.
            originalMusicList.removeAll(selectMusicList);
            MusicServiceClient.getInstance().setMusicList(originalMusicList);
            // Every track was deleted: instead of changing playback, a FlagHolder(true) is posted
            // on the default EventBus.
            if (originalMusicList.size() <= 0) {
                FlagHolder flagHolder = new FlagHolder(true);
                EventBus.getDefault().post(flagHolder);
            } else {
                // Playback moves only when a different track was found; if the current track
                // survived, findNextPlayable returns it first and nothing changes.
                if (nextMusic != null && !(nextMusic.id == currentPlayMusic.id)) {
                    // When the last play state was 3, autoplay is switched off before jumping to
                    // the next track.
                    if (lastPlayState == 3) {
                        MusicServiceClient.getInstance().setAutoPlay(false);
                    }
                    MusicServiceClient.getInstance().playById(nextMusic.id);
                    // In play mode 2 the service is also asked to advance once more with playNext
                    // after playById.
                    if (MusicServiceClient.getInstance().getPlayMode() == 2) {
                        MusicServiceClient.getInstance().playNext();
                    }
                }
            }
        }
    }

    /**
     * Circular search: scans from indexWillDelete to the end, then from 0 up to it, and returns
     * the first track whose id is not in indexList (which holds ids), or null. Example: ids
     * [10,11,12,13], index 2, excluded {12} gives 13; excluded {12,13} wraps round to 10; all
     * excluded gives null.
     */
    private static MusicInfo findNextPlayable(List<MusicInfo> originalMusicList, MusicInfo currentPlayMusic, int indexWillDelete, List<Integer> indexList) {
        int originalSize = originalMusicList.size();
        if (originalSize <= 0) {
            return null;
        }
        // An out-of-range index falls back to 0, so the whole list is scanned from the start.
        if (indexWillDelete >= originalSize || indexWillDelete < 0) {
            indexWillDelete = 0;
        }
        // subList returns views over the original list, not copies; they are only read here, while
        // the list is unchanged.
        List<MusicInfo> headList = originalMusicList.subList(0, indexWillDelete);
        List<MusicInfo> endList = originalMusicList.subList(indexWillDelete, originalSize);
        for (int i = 0; i < endList.size(); i++) {
            MusicInfo info = endList.get(i);
            if (!indexList.contains(info.id)) {
                return info;
            }
        }
        for (int i = 0; i < headList.size(); i++) {
            MusicInfo info = headList.get(i);
            if (!indexList.contains(info.id)) {
                return info;
            }
        }
        return null;
    }


    /**
     * Returns the list's own MusicInfo objects whose id is selected, so removeAll can match those
     * exact entries; duplicate ids are all collected.
     */
    private static List<MusicInfo> findPlayingMusic(List<MusicInfo> originalMusicList, List<Integer> indexList) {
        List<MusicInfo> selectMusicList = new ArrayList<MusicInfo>();
        for (MusicInfo musicInfo : originalMusicList) {
            if (indexList.contains(musicInfo.id))
                selectMusicList.add(musicInfo);
        }
        return selectMusicList;
    }

    /**
     * True when a current track exists with the same type and, unless path is null or empty, the
     * same sourcePath; the play state is not checked.
     */
    public static boolean isMusicPlaying(int type, String path) {
        MusicInfo currentMusic = MusicServiceClient.getInstance().getCurrentMusic();
        if (currentMusic == null) {
            return false;
        }
        return currentMusic.type == type && (TextUtils.isEmpty(path) || path.equals(currentMusic.sourcePath));
    }

    /**
     * With no current track, opens the player on currentAudioList starting at musicInfo's id;
     * otherwise it reopens the player on the service's existing list and ignores both arguments.
     */
    public static void playMusic(Activity activity, List<AudioModel> currentAudioList, MusicInfo musicInfo) {
        if (musicInfo == null) {
            return;
        }
        if (MusicServiceClient.getInstance().getCurrentMusic() == null) {
            if (currentAudioList == null || musicInfo == null) {
                return;
            }
            startPlayerById(activity, currentAudioList, musicInfo.id, musicInfo.type, musicInfo.sourcePath);
        } else {
            startCurrentPlayer(activity);
        }
    }

    /**
     * If a track is loaded, play state 3 calls replay and any other state calls pause. Otherwise
     * it seeds the service in order: play mode from SettingsManager, then the converted list, then
     * playById. In that branch currentAudioList must not be null.
     */
    public static void togglePlayMusic(List<AudioModel> currentAudioList, MusicInfo musicInfo) {
        if (MusicServiceClient.getInstance().getCurrentMusic() != null) {
            if (MusicServiceClient.getInstance().getPlayState() == 3) {
                MusicServiceClient.getInstance().replay();
            } else {
                MusicServiceClient.getInstance().pause();
            }
        } else {
            if (musicInfo == null) {
                return;
            }
            int musicMode = SettingsManager.getInstance().getMusicPlayMode();
            MusicServiceClient.getInstance().setPlayMode(musicMode);
            List<MusicInfo> musicInfos = toMusicInfoList(currentAudioList, musicInfo.type, musicInfo.sourcePath);
            MusicServiceClient.getInstance().setMusicList(musicInfos);
            MusicServiceClient.getInstance().playById(musicInfo.id);
        }
    }

    /**
     * Returns where to scroll so the current track's row shows, or null when there is no list or
     * items, no current track, a network-URL track, a play state other than 2 or 3, no matching
     * row, or the list is already in place. Adapter items must be AudioModel, because of the cast.
     */
    public static ListScrollPosition getListScrollPosition(ListView listView, Adapter adapter) {
        if (listView == null || adapter == null || adapter.getCount() <= 0) {
            return null;
        }

        final MusicInfo currentMusic = MusicServiceClient.getInstance().getCurrentMusic();
        final int playState = MusicServiceClient.getInstance().getPlayState();
        if (currentMusic == null || URLUtil.isNetworkUrl(currentMusic.path)) {
            return null;
        }

        if (playState != 2 && playState != 3) {
            return null;
        }
        int count = adapter.getCount();
        int offset = listView.getHeaderViewsCount();
        for (int i = 0; i < count; i++) {
            AudioModel a = (AudioModel) adapter.getItem(i);
            int audioId = Integer.valueOf(a.mID);
            if (currentMusic.id == audioId) {
                // Adapter positions exclude header views but ListView positions include them, so
                // the header count is added; a match at adapter item 4 with one header gives list
                // position 5.
                i = i + offset;
                return computeListScroll(listView, count, i);
            }
        }
        return null;
    }

    /**
     * Reads the visible range and the first child's top and height (0 when no child is laid out),
     * and lets SelectionAdjuster pick a target position and pixel offset. Returns null when the
     * list already sits at that position and offset, so callers skip a redundant scroll.
     */
    private static ListScrollPosition computeListScroll(ListView listView, int count, int i) {
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        View firstChild = listView.getChildAt(0);
        int listOffsetTop = firstChild == null ? 0 : firstChild.getTop();
        int listHeight = firstChild == null ? 0 : firstChild.getHeight();
        Pair<Integer, Integer> sel = SelectionAdjuster.adjust(firstVisible, lastVisible,
                listOffsetTop, listHeight, count, i);
        int scrollPosition = sel.first;
        int scrollOffset = sel.second;

        Log.d("MusicBarHelper", "setListViewSelection scrollPosition:" + scrollPosition);
        if (firstVisible == scrollPosition && scrollOffset == listOffsetTop) {
            return null;
        }
        return new ListScrollPosition(scrollPosition, scrollOffset);
    }


    /**
     * Opens the player on the service's current list at the current track; with no current track,
     * getCurrentMusic().id throws inside the try, the exception is only logged, and nothing opens.
     */
    public static void startCurrentPlayer(Activity activity) {
        try {
            PlayMusicActivity.launch(activity, MusicServiceClient.getInstance().getMusicList(), MusicServiceClient.getInstance().getCurrentMusic().id);
        } catch (Exception e) {
            Logger.logException(e, "MusicBarHelper startCurrMusicPlayer:");
        }
    }

    /**
     * index is a position in audioList, valid in musicList because conversion keeps order; an
     * out-of-range index or a bad mID throws and is only logged.
     */
    public static void startPlayer(Activity activity, List<AudioModel> audioList, int index, int type, String path) {
        try {
            List<MusicInfo> musicList = toMusicInfoList(audioList, type, path);
            PlayMusicActivity.launch(activity, musicList, musicList.get(index).id);
        } catch (Exception e) {
            Logger.logException(e, "MusicBarHelper startMusicPlayer:");
        }
    }

    /**
     * Runs startPlayer on the executor named "PlayMusicThreadPool", so the list conversion and the
     * activity launch both happen off the caller's thread.
     */
    public static void startPlayerAsync(final Activity activity, final List<AudioModel> audioList, final int index, final int type, final String path) {
        TaskExecutor.getExecutor("PlayMusicThreadPool").execute(new Runnable() {
            @Override
            public void run() {
                startPlayer(activity, audioList, index, type, path);
            }
        });
    }

    /**
     * Like startPlayer, but the starting track is given by id rather than position, so the id
     * should belong to audioList.
     */
    public static void startPlayerById(Activity activity, List<AudioModel> audioList, int id, int type, String path) {
        try {
            List<MusicInfo> musicList = toMusicInfoList(audioList, type, path);
            PlayMusicActivity.launch(activity, musicList, id);
        } catch (Exception e) {
            Logger.logException(e, "MusicBarHelper startMusicPlayerById:");
        }
    }
}
