/*
 * Maps each preset avatar number from 2 to 17 to its mipmap resource, one public constant per
 * number, so code can pick a head picture by the number it stores.
 */
package app;

import com.airmore.R;

/** 预设头像编号 2..17 对应的图片资源（与 UserHeadUtil 相同） */
public class ResourceIds {
    /**
     * Numbering starts at 2: there is no constant for 0 or 1, and none above 17, so a lookup by
     * number has to handle those values itself.
     */
    public static final int fileTypeIcon2 = R.mipmap.user_head_two;
    public static final int fileTypeIcon3 = R.mipmap.user_head_three;
    public static final int fileTypeIcon4 = R.mipmap.user_head_four;
    public static final int fileTypeIcon5 = R.mipmap.user_head_five;
    public static final int fileTypeIcon6 = R.mipmap.user_head_six;
    public static final int fileTypeIcon7 = R.mipmap.user_head_seven;
    public static final int fileTypeIcon8 = R.mipmap.user_head_eight;
    public static final int fileTypeIcon9 = R.mipmap.user_head_nine;
    public static final int fileTypeIcon10 = R.mipmap.user_head_ten;
    public static final int fileTypeIcon11 = R.mipmap.user_head_eleven;
    public static final int fileTypeIcon12 = R.mipmap.user_head_twelve;
    public static final int fileTypeIcon13 = R.mipmap.user_head_thirteen;
    public static final int fileTypeIcon14 = R.mipmap.user_head_fourteen;
    public static final int fileTypeIcon15 = R.mipmap.user_head_fifteen;
    public static final int fileTypeIcon16 = R.mipmap.user_head_sixteen;
    public static final int fileTypeIcon17 = R.mipmap.user_head_seventeen;
}
