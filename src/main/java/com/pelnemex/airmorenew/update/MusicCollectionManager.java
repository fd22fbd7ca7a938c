/*
 * Keeps named lists of audio ids in memory and writes the whole map to one cache file after each
 * change. The singleton loads the saved map on first use, and it seeds "My Favorite" from a
 * separate favorites cache when the map lacks that entry. Most mutators edit, in place, a live
 * list or map returned by getCollectionSongs, getFavorites or getAllCollections, then return the
 * result of saveCollections. Collections are known only by name, and getFavorites recreates the
 * favorites list if it is missing.
 */
package com.pelnemex.airmorenew.update;

import android.content.Context;
import android.text.TextUtils;

import com.pelnemex.airmorenew.GlobalApplication;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.ObjectCache;
import com.melvovan.odbc.model.AudioModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MusicCollectionManager {
    private String logTag = "MusicCollectMgr";
    /**
     * Maps each collection name to its ordered list of String ids; the LinkedHashMap keeps names
     * in insertion order.
     */
    private Map<String, List> collections;
    private Context context;

    /**
     * A null input gives an empty list, and ids keep the input order.
     */
    public static List<String> getAudioIds(List<AudioModel> fileModels) {
        List<String> fileIds = new ArrayList<String>();
        if (fileModels != null) {
            for (AudioModel model : fileModels) {
                fileIds.add(model.mID);
            }
        }
        return fileIds;
    }

    public static MusicCollectionManager getInstance() {
        return MusicCollectionManagerHolder.instance;
    }
    private static class MusicCollectionManagerHolder {
        public static final MusicCollectionManager instance = new MusicCollectionManager();
    }

    private MusicCollectionManager() {
        collections = new LinkedHashMap<>();
        loadCollections();
    }

    private void loadCollections() {
        context = GlobalApplication.getAppContext();
        Map<String, List> map = ObjectCache.readMap(context, "MusicIdCollectMap.cache");
        // If no saved favorites entry exists, the older favorites cache seeds "My Favorite", or an
        // empty list is used if that cache is empty or missing.
        if (map == null || !map.containsKey("My Favorite")) {
            List<String> list = ObjectCache.readList(context, "LoveSongIdList.cache");
            if (list == null || list.size() <= 0) {
                list = new ArrayList<>();
            }
            else {
                try {
                    File file = new File(context.getFilesDir(), "LoveSongIdList.cache");
                    file.exists();
                }
                catch (Exception e) {
                    Logger.e(logTag, "initData ex: " + e.getLocalizedMessage());
                }
            }
            collections.put("My Favorite", list);
        }

        // Runs after the favorites put, so a seeded favorites list stays first in iteration order
        // and the saved entries follow it.
        if (map != null) {
            collections.putAll(map);
        }
    }

    /**
     * Prepends the ids so they lead the list. With replaceExist they are first removed from the
     * list, so [a,b,c] plus [c,d] becomes [c,d,a,b] instead of [c,d,a,b,c]. An unknown or empty
     * name, or null or empty ids, returns false without saving.
     */
    public boolean insertSongs(String collection, List<String> musicIds, boolean replaceExist) {
        List<String> list = getCollectionSongs(collection);
        if (list != null && musicIds != null && musicIds.size() != 0) {
            if (replaceExist) {
                list.removeAll(musicIds);
            }

            if (list.addAll(0, musicIds)) {
                return saveCollections();
            }
        }
        return false;
    }

    public boolean isFavorite(String audioId) {
        List<String> favorite = getFavorites();
        if (favorite.contains(audioId)) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty audio list returns false, not true.
     */
    public boolean containsAllSongs(String collection, List<String> audios) {
        List<String> list = getCollectionSongs(collection);
        boolean allContained;
        if (list != null && audios != null && audios.size() != 0) {
            allContained = list.containsAll(audios);
            return allContained;
        }
        return false;
    }

    public boolean hasCollection(String name) {
        return collections.containsKey(name);
    }

    /**
     * Rejects empty and existing names without saving; otherwise adds an empty list and saves.
     */
    public boolean createCollection(String name) {
        if (TextUtils.isEmpty(name) || collections.containsKey(name)) {
            return false;
        }

        collections.put(name, new ArrayList<String>());
        return saveCollections();
    }

    /**
     * If the favorites list is missing, creates and saves an empty one. The second check inside
     * the lock stops two callers from both creating it, and because the literal is interned, every
     * call locks the same object.
     */
    public List<String> getFavorites() {
        String FAV_NAME = "My Favorite";
        List<String> list = collections.get(FAV_NAME);
        if (list == null) {
            synchronized (FAV_NAME) {
                list = collections.get(FAV_NAME);
                if (list == null) {
                    list = new ArrayList<String>();
                    collections.put(FAV_NAME, list);
                    saveCollections();
                }
            }
        }
        return list;
    }

    /**
     * Returns null for an empty or unknown name; otherwise returns the live stored list, not a
     * copy.
     */
    public List<String> getCollectionSongs(String collection) {
        if (TextUtils.isEmpty(collection))
            return null;
        return collections.get(collection);
    }

    public Map<String, List> getAllCollections() {
        return collections;
    }

    /**
     * An id that is already absent returns true and nothing is saved.
     */
    public  boolean removeFavorite(String audioId) {
        if (audioId != null) {
            List<String> list = getFavorites();
            if (!list.contains(audioId)) {
                return true;
            }

            if (list.remove(audioId)) {
                return saveCollections();
            }
        }
        return false;
    }

    /**
     * Saves only when something was actually removed; otherwise returns false.
     */
    public boolean removeSongs(String collection, List<String> songs) {
        List<String> list = getCollectionSongs(collection);;
        if (list != null && songs != null && list.removeAll(songs)) {
            return saveCollections();
        }
        return false;
    }

    /**
     * Null or empty input returns false; otherwise the map is saved even if no list changed.
     */
    public boolean removeSongsFromAll(List<String> songs) {
        if (!(songs != null && songs.size() != 0)) {
            return false;
        }

        Map<String, List>  map = getAllCollections();
        Iterator<List> iterator = map.values().iterator();  //获取map中所有value的集合
        while (iterator.hasNext()) {
            List list = iterator.next();
            list.removeAll(songs);
        }

        return  saveCollections();
    }

    /**
     * Names not present are ignored. If "My Favorite" is removed, a later getFavorites call
     * recreates it empty.
     */
    public boolean deleteCollections(List<String> collectNames) {
        if (collectNames == null) {
            return false;
        }
        Map<String, List> map = getAllCollections();
        for (String name : collectNames) {
            map.remove(name);
        }
        return saveCollections();
    }

    /**
     * Prepends the id so the newest favorite comes first. It does not check for an existing entry.
     */
    public  boolean addFavorite(String audioId) {
        if (audioId != null) {
            List<String> list = getFavorites();
            list.add(0, audioId);
            return saveCollections();
        }
        return false;
    }

    public boolean saveCollections() {
        return saveCollectionMap(collections);
    }

    /**
     * A different map replaces the stored contents, while passing collections itself only saves
     * it. Synchronized on the manager instance, so saves do not overlap.
     */
    public synchronized  boolean saveCollectionMap(Map<String, List> map) {
        if (map != collections) {
            collections.clear();
            collections.putAll(map);
        }
        //保存至本地
        return ObjectCache.saveMap(context, collections, "MusicIdCollectMap.cache");
    }
}
