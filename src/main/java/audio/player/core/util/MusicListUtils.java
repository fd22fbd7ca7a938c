/*
 * Finds a song's index in a list by id with a linear scan, so the first match wins.
 */
package audio.player.core.util;

import com.pelnemex.audioplayer.model.MusicInfo;

import java.util.List;

public class MusicListUtils {

    // 列表中 id 相同的歌曲的位置，没有时为 -1
    public static int findPositionById(List<MusicInfo> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }
}
