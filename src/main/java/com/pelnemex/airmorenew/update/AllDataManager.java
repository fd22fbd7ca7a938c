/*
 * Holds the app-wide selection state in one lazily created singleton, which callers fetch and
 * change through its getters. Images are kept per folder and bucket and read back as one flat
 * list, and those walks hold a private lock. The other collections are handed out live and without
 * locking. clearAllSelection empties the images, files and videos lists, and hasSelection reports
 * whether any of those three is non-empty.
 */
package com.pelnemex.airmorenew.update;

import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.melvovan.odbc.model.ContactModel;
import com.melvovan.odbc.model.ImageModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllDataManager {
    public int selectionCount;
    public boolean selectionActive;
    private ArrayList<Object> selectedAudio = new ArrayList<Object>();
    private Set<Object> selectedFiles = new HashSet<Object>();
    /**
     * Maps folder id to bucket id to the set of selected images, and is only walked while holding
     * lock.
     */
    private SimpleArrayMap<String, SimpleArrayMap<String, Set<ImageModel>>> selectedImages;
    private List<ContactModel> selectedVideos = new ArrayList<ContactModel>();
    private List<Object> selectedOthers = new ArrayList<Object>();
    private Object lock = new Object();

    public static AllDataManager getInstance() {
        return AllDataManagerHolder.instance;
    }

    /**
     * The holder class creates instance on the first getInstance call, and Java class
     * initialization guarantees one instance per process.
     */
    private static class AllDataManagerHolder {
        public static final AllDataManager instance = new AllDataManager();
    }

    private AllDataManager() {
        selectedImages = new SimpleArrayMap<>();
    }

    public void clearAllSelection() {
        Log.d("AllDataManager", "TEST123 clearAllSelectedData");
        clearImages();
        selectedFiles.clear();
        selectedVideos.clear();
    }

    /**
     * Empties each inner set but keeps the folder and bucket keys, so the map keeps its shape
     * after a clear.
     */
    public void clearImages() {
        synchronized (lock) {
            for (int i = 0; i < selectedImages.size(); i++) {
                String folderId = selectedImages.keyAt(i);
                for (int j = 0; j < selectedImages.get(folderId).size(); j++) {
                    String bucketId = selectedImages.get(folderId).keyAt(j);
                    selectedImages.get(folderId).get(bucketId).clear();
                }
            }
        }
    }

    public List<ContactModel> getSelectedVideos() {
        return selectedVideos;
    }

    public List<Object> getSelectedAudio() {
        return selectedAudio;
    }

    public Set<Object> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Flattens every bucket set into a new list on each call, so callers can change the result
     * without touching the map.
     */
    public ArrayList<ImageModel> getSelectedImages() {
        synchronized (lock) {
            ArrayList<ImageModel> list = new ArrayList<ImageModel>();
            for (int i = 0; i < selectedImages.size(); i++) {
                String folderId = selectedImages.keyAt(i);
                for (int j = 0; j < selectedImages.get(folderId).size(); j++) {
                    String bucketId = selectedImages.get(folderId).keyAt(j);
                    list.addAll(selectedImages.get(folderId).get(bucketId));
                }
            }
            return list;
        }
    }

    public List<Object> getSelectedOthers() {
        return selectedOthers;
    }

    /**
     * Counts images by building the whole flattened list, and does not check audio or the others
     * list.
     */
    public boolean hasSelection() {
        return getInstance().getSelectedFiles().size() > 0
                || getInstance().getSelectedImages().size() > 0
                || getInstance().getSelectedVideos().size() > 0;
    }

    /**
     * Clears and refills the same list object, so references already taken from getSelectedAudio
     * see the new contents. A null argument throws at the size call.
     */
    public void setSelectedAudio(List musicModels) {
        selectedAudio.clear();
        Log.d("AllDataManager", "list size:" + musicModels.size());
        selectedAudio.addAll(musicModels);
    }
}
