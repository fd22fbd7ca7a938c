/*
 * Orders AudioModel items by the position of their mID in a list of ids, given through the
 * constructor or setOrder.
 */
package com.pelnemex.airmorenew.sort;

import com.melvovan.odbc.model.AudioModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 根据arrayList顺序排序
 */
public class AudioOrderComparator implements Comparator<AudioModel> {
    public List<String> order = new ArrayList<>();

    public AudioOrderComparator() {

    }

    public AudioOrderComparator(List<String> ids) {
        setOrder(ids);
    }

    /**
     * indexOf returns -1 for an id that is not in order, so unlisted items sort before every
     * listed one and tie with each other. Each compare scans the list.
     */
    @Override
    public int compare(AudioModel object1, AudioModel object2) {
        int a = order.indexOf(object1.mID);
        int b = order.indexOf(object2.mID);
        if (a == b) {
            return 0;
        } else if (a > b) {
            return 1;
        } else {
            return -1;
        }
    }


    /**
     * Copies the ids into the existing list and does not keep the caller's reference. null leaves
     * the list empty.
     */
    public void setOrder(List<String> ids) {
        this.order.clear();
        if (ids != null) {
            order.addAll(ids);
        }
    }
}
