package com.pelnemex.cloud.bean;

public class BeanUtil {

    /**
     * The name to show for a folder, person, place or label.
     */
    public static String getName(Object bean) {
        if (bean instanceof NodeBean) {
            return ((NodeBean) bean).getTitle();
        } else if (bean instanceof PeopleBean) {
            return ((PeopleBean) bean).getName();
        } else if (bean instanceof PlaceBean) {
            return ((PlaceBean) bean).getTitle();
        } else if (bean instanceof LabBean) {
            return ((LabBean) bean).getTitle();
        }
        return "";
    }
}
