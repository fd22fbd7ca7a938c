/*
 * Keeps a radar-style screen in step with a cache of discovered connections. bind copies the
 * cache, and when it holds more than six entries it hands them all to a list adapter instead of
 * the radar. With six or fewer, each of the six fixed slots that still shows a cached entry is
 * refreshed in place and that entry is taken out of the copy, while every other slot is hidden and
 * reset. The leftover entries are then placed in free slots in random order on a background
 * executor. All view changes are posted through a main-looper handler, and each filled slot keeps
 * its ConnectInfo as the view tag, which the next bind reads.
 */
package app.radar.binding;

import androidx.collection.SimpleArrayMap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.connect.link.DeviceConnection2;
import app.connect.manager.DeviceManager;
import app.connect.model.ConnectInfo;
import app.memory.ResourceCache;
import app.transfer.data.UserBiz;
import app.transfer.fragment.RadarScanFragment;
import app.util2.UserHeadUtil;

import com.airmore.R;
import com.pelnemex.airmorenew.GlobalApplication;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.mvpframe.databind.DataBinder;
import com.pelnemex.transfer.function.db.bean.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.file.util.NumberUtil;
import app.radar.image.ThumbnailDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Binds a ResourceCache into a RadarScanFragment and keeps no state besides the handler, so each
 * bind works only from the cache and the tags left on the slot views.
 */
public class RadarScanBinder implements DataBinder<RadarScanFragment, ResourceCache> {

    /**
     * Runs posted work on the main looper, so runnables queued from the background executor in
     * bind still change views on the UI thread; it overrides nothing and is used only for
     * postDelayed.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

    };

    //判断view是否绑定了数据(视图上有没有显示动画)
    private boolean isBindable(SimpleArrayMap<String, ConnectInfo> connectInfoMap, RelativeLayout relativeLayout) {
        // A slot counts as bound only when it is visible and its tag is a ConnectInfo whose
        // uniqueId is still a key in the map. Because bind removes each matched id before checking
        // the next slot, two slots tagged with the same id cannot both match.
        boolean isBindable = relativeLayout.getVisibility() == View.VISIBLE
                && relativeLayout.getTag() != null
                && relativeLayout.getTag() instanceof ConnectInfo
                && connectInfoMap.containsKey(((ConnectInfo) relativeLayout.getTag()).uniqueId);
        return isBindable;
    }

    private void clearView(RelativeLayout layout) {
        final RelativeLayout layoutLocal = layout;
        // The reset runs 50 ms later on the main handler, while callers hide the layout at once;
        // it puts back the default head image and empties the name.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = (ImageView) layoutLocal.findViewById(R.id.user_iv);
                imageView.setImageResource(R.mipmap.user_image_default);
                TextView nameTv = (TextView) layoutLocal.findViewById(R.id.user_tv);
                nameTv.setText("");
                Log.d("RadarScanBinder", "cleanViewAttribute end!");
            }
        }, 50);
    }

    //创建view淡入动画
    private AnimationSet createAnimation() {
        // Pops the slot in: it scales from 0.4 to 1 about its centre with overshoot and fades from
        // 0.4 to 1 alpha linearly, both over 500 ms and kept at the end state. shareInterpolator
        // is false, so each child keeps its own interpolator.
        AnimationSet animationSet = new AnimationSet(false);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.4f, 1f, 0.4f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    //根据ConnectInfo数据填充view
    private void setViewAttribute(RelativeLayout layout, ConnectInfo connectInfo, boolean isSameImage) {
        // The image is loaded only when a portrait is given and isSameImage is false. Otherwise
        // the else branch refreshes just the name and animation, and skips even that when showName
        // is empty.
        if (!TextUtils.isEmpty(connectInfo.portrait)
                && !isSameImage) {
            // A numeric portrait is used as an index into UserHeadUtil's head images; for example,
            // portrait "3" becomes the int 3 passed to getHeadBitmap. If no bitmap comes back, the
            // image is left as it was.
            if (NumberUtil.isNumeric(connectInfo.portrait)) {
                final RelativeLayout layoutLocal = layout;
                final ConnectInfo connectInfoLocal = connectInfo;
                Log.d("RadarScanBinder", "viewBindModel setViewAttribute num portrait:" + connectInfo.portrait);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView = (ImageView) layoutLocal.findViewById(R.id.user_iv);
                        int portrait = Integer.valueOf(connectInfoLocal.portrait);
                        Bitmap bitmap = UserHeadUtil.getHeadBitmap(GlobalApplication.getAppContext(), portrait, false);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }, 50);
            } else {
                // A non-numeric portrait is treated as a local file path and is loaded through
                // ImageLoader only if that file exists.
                File file = new File(connectInfo.portrait);
                if (file.exists()) {
                    final RelativeLayout layoutLocal = layout;
                    final ConnectInfo connectInfoLocal = connectInfo;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = (ImageView) layoutLocal.findViewById(R.id.user_iv);
                            ImageLoader.getInstance().displayImage(connectInfoLocal.portrait, imageView, ThumbnailDownloader.createOptions(99));
                        }
                    }, 50);
                } else {
                    // When that path is missing, the stored user record for the same uniqueId is
                    // tried. Its portrait is used only if it is non-empty and the file exists.
                    UserInfo userInfo = UserBiz.getInstance().getUser(connectInfo.uniqueId);
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getPortrait()) && new File(userInfo.getPortrait()).exists()) {
                        Log.d("RadarScanBinder", "setViewAttribute userInfo.getPortrait():" + userInfo.getPortrait());
                        final RelativeLayout layoutLocal = layout;
                        final UserInfo userInfoLocal = userInfo;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ImageView imageView = (ImageView) layoutLocal.findViewById(R.id.user_iv);
                                ImageLoader.getInstance().displayImage(userInfoLocal.getPortrait(), imageView, ThumbnailDownloader.createOptions(99));
                            }
                        }, 50);
                    } else {
                        // With no usable image anywhere, the connection is asked for user info if
                        // one is found, and the slot is shown with its name only. The return after
                        // this post skips the shared name step below, so that step is not posted
                        // twice.
                        DeviceConnection2 deviceConnection = DeviceManager.getInstance().findConnection(connectInfo.uniqueId);
                        if (deviceConnection != null) {
                            deviceConnection.requestUserInfo();
                        }
                        final RelativeLayout layoutLocal = layout;
                        final ConnectInfo connectInfoLocal = connectInfo;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TextView nameTv = (TextView) layoutLocal.findViewById(R.id.user_tv);
                                nameTv.setText(connectInfoLocal.showName);
                                layoutLocal.setVisibility(View.VISIBLE);
                                layoutLocal.clearAnimation();
                                layoutLocal.startAnimation(RadarScanBinder.this.createAnimation());
                                layoutLocal.setTag(connectInfoLocal);
                            }
                        }, 80);
                        return;
                    }
                }
            }
            Log.d("RadarScanBinder", "setViewAttribute end!");
            final RelativeLayout layoutLocal = layout;
            final ConnectInfo connectInfoLocal = connectInfo;
            // Name, visibility, animation and tag are posted at 80 ms, after the 50 ms image post,
            // so the image step is queued to run before the slot fades in. Setting the tag here is
            // what lets isBindable match this slot on the next bind.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextView nameTv = (TextView) layoutLocal.findViewById(R.id.user_tv);
                    nameTv.setText(connectInfoLocal.showName);
                    layoutLocal.setVisibility(View.VISIBLE);
                    layoutLocal.clearAnimation();
                    layoutLocal.startAnimation(RadarScanBinder.this.createAnimation());
                    layoutLocal.setTag(connectInfoLocal);
                }
            }, 80);
        } else {
            // With no name there is nothing to show, so the slot keeps whatever it had. A slot
            // that was hidden stays hidden and untagged, so the next bind treats it as free again.
            if (TextUtils.isEmpty(connectInfo.showName)) {
                return;
            }
            final RelativeLayout layoutLocal = layout;
            final ConnectInfo connectInfoLocal = connectInfo;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextView nameTv = (TextView) layoutLocal.findViewById(R.id.user_tv);
                    nameTv.setText(connectInfoLocal.showName);
                    layoutLocal.setVisibility(View.VISIBLE);
                    layoutLocal.clearAnimation();
                    layoutLocal.startAnimation(RadarScanBinder.this.createAnimation());
                    layoutLocal.setTag(connectInfoLocal);
                }
            }, 80);
        }
    }

    //更新整个layout
    private void updateUserInfo(RelativeLayout layout, SimpleArrayMap<String, ConnectInfo> connectInfoMap) {
        // Compares the ConnectInfo stored on the slot with the fresh one under the same uniqueId.
        // Callers pass only slots for which isBindable held, so the map lookup finds a value.
        if (layout.getTag() != null && layout.getTag() instanceof ConnectInfo) {
            ConnectInfo connectInfo = (ConnectInfo) layout.getTag();
            UserInfo userInfo = UserBiz.getInstance().getUser(connectInfo.uniqueId);
            // Without a stored user record, a changed portrait reloads the image. A same portrait
            // with a changed name refreshes only the text by passing isSameImage true. If neither
            // changed, nothing is posted and the slot stays as it is.
            if (userInfo == null) {
                if (!connectInfo.portrait.equals(connectInfoMap.get(connectInfo.uniqueId).portrait)) {
                    setViewAttribute(layout, connectInfoMap.get(connectInfo.uniqueId), false);
                } else {
                    if (!connectInfo.showName.equals(connectInfoMap.get(connectInfo.uniqueId).showName)) {
                        setViewAttribute(layout, connectInfoMap.get(connectInfo.uniqueId), true);
                    }
                }
            } else {
                // When a user record exists, its name and portrait are written into the
                // ConnectInfo taken from the map. The slot is then redrawn, image included,
                // whether or not anything changed.
                ConnectInfo connectInfo1 = connectInfoMap.get(connectInfo.uniqueId);
                connectInfo1.showName = userInfo.getShowName();
                connectInfo1.portrait = userInfo.getPortrait();
                setViewAttribute(layout, connectInfo1, false);
            }
        }
    }

    @Override
    public void bind(RadarScanFragment radarScanFragment, ResourceCache resourceCache) {
        // A null fragment or cache leaves every view untouched.
        if (radarScanFragment == null || resourceCache == null) {
            return;
        }
        // Works on a new map so the removals below leave resourceCache.cache unchanged. After the
        // slot checks, this map holds only entries that no slot shows yet.
        SimpleArrayMap<String, ConnectInfo> listFreshen = new SimpleArrayMap<>(resourceCache.cache);
        Logger.info("RadarScanBinderviewBindModel list:" + listFreshen.size());

        List<ConnectInfo> connectInfoList = new ArrayList<>();
        for (int i = 0; i < listFreshen.size(); i++) {
            ConnectInfo connectInfo = listFreshen.valueAt(i);
            connectInfoList.add(connectInfo);
        }
        // More than six devices do not fit the six radar slots, so the list layout replaces the
        // radar and the adapter gets every entry. With seven entries, for example, the radar is
        // hidden and all seven appear in the list, while the slot views are left untouched.
        if (connectInfoList.size() > 6) {
            if (radarScanFragment.scanLayout.getVisibility() == View.VISIBLE) {
                radarScanFragment.matchUserLayout.setVisibility(View.VISIBLE);
                radarScanFragment.scanLayout.setVisibility(View.GONE);
            }
            radarScanFragment.userAdapter.getData().clear();
            radarScanFragment.userAdapter.addItems(connectInfoList);
            radarScanFragment.userAdapter.notifyDataSetChanged();
            return;
        }
        // With six or fewer entries, switch back to the radar if the list was showing.
        if (radarScanFragment.scanLayout.getVisibility() == View.GONE) {
            radarScanFragment.matchUserLayout.setVisibility(View.GONE);
            radarScanFragment.scanLayout.setVisibility(View.VISIBLE);
        }
        // Records which slot numbers keep their current device. It is final because the background
        // task reads it after bind returns.
        final List<String> positionList = new ArrayList<>();
        // Slots are checked in order from 1 to 6. A bound slot is refreshed and its id removed
        // from the copy. An unbound slot has its animation stopped, its contents reset and is
        // hidden, which frees it for a leftover entry.
        if (isBindable(listFreshen, radarScanFragment.user1Layout)) {
            positionList.add("1");
            updateUserInfo(radarScanFragment.user1Layout, listFreshen);
            listFreshen.remove(((ConnectInfo) radarScanFragment.user1Layout.getTag()).uniqueId);
        } else {
            radarScanFragment.user1Layout.clearAnimation();
            clearView(radarScanFragment.user1Layout);
            radarScanFragment.user1Layout.setVisibility(View.GONE);
        }
        if (isBindable(listFreshen, radarScanFragment.user2Layout)) {
            positionList.add("2");
            updateUserInfo(radarScanFragment.user2Layout, listFreshen);
            listFreshen.remove(((ConnectInfo) radarScanFragment.user2Layout.getTag()).uniqueId);
        } else {
            radarScanFragment.user2Layout.clearAnimation();
            clearView(radarScanFragment.user2Layout);
            radarScanFragment.user2Layout.setVisibility(View.GONE);
        }
        if (isBindable(listFreshen, radarScanFragment.user3Layout)) {
            positionList.add("3");
            updateUserInfo(radarScanFragment.user3Layout, listFreshen);
            listFreshen.remove(((ConnectInfo) radarScanFragment.user3Layout.getTag()).uniqueId);
        } else {
            radarScanFragment.user3Layout.clearAnimation();
            clearView(radarScanFragment.user3Layout);
            radarScanFragment.user3Layout.setVisibility(View.GONE);
        }
        if (isBindable(listFreshen, radarScanFragment.user4Layout)) {
            positionList.add("4");
            updateUserInfo(radarScanFragment.user4Layout, listFreshen);
            listFreshen.remove(((ConnectInfo) radarScanFragment.user4Layout.getTag()).uniqueId);
        } else {
            radarScanFragment.user4Layout.clearAnimation();
            clearView(radarScanFragment.user4Layout);
            radarScanFragment.user4Layout.setVisibility(View.GONE);
        }
        if (isBindable(listFreshen, radarScanFragment.user5Layout)) {
            positionList.add("5");
            updateUserInfo(radarScanFragment.user5Layout, listFreshen);
            listFreshen.remove(((ConnectInfo) radarScanFragment.user5Layout.getTag()).uniqueId);
        } else {
            radarScanFragment.user5Layout.clearAnimation();
            clearView(radarScanFragment.user5Layout);
            radarScanFragment.user5Layout.setVisibility(View.GONE);
        }
        if (isBindable(listFreshen, radarScanFragment.user6Layout)) {
            positionList.add("6");
            updateUserInfo(radarScanFragment.user6Layout, listFreshen);
            listFreshen.remove(((ConnectInfo) radarScanFragment.user6Layout.getTag()).uniqueId);
        } else {
            radarScanFragment.user6Layout.clearAnimation();
            clearView(radarScanFragment.user6Layout);
            radarScanFragment.user6Layout.setVisibility(View.GONE);
        }
        //剩下的connectInfo显示到空闲的位置中
        connectInfoList.clear();
        // Rebuilds the list from what is left in the copy: devices new to the radar, or ones whose
        // slot was just cleared.
        for (int i = 0; i < listFreshen.size(); i++) {
            ConnectInfo connectInfo = listFreshen.valueAt(i);
            connectInfoList.add(connectInfo);
        }
        Logger.debug("RadarScanBinder", "viewBindModel 剩下来的list:" + connectInfoList.size());
        // Slot choice runs on a named executor, while setViewAttribute posts every view change
        // back through the main handler. Any clearView posts made above are queued on that handler
        // before these posts.
        TaskExecutor.getExecutor("refreshOtherDevice").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Free slots are the numbers from 1 to 6 that are not in positionList, kept in
                    // ascending order.
                    List<String> noMatchList = new ArrayList<>();
                    if (!positionList.contains("1")) {
                        noMatchList.add("1");
                    }
                    if (!positionList.contains("2")) {
                        noMatchList.add("2");
                    }
                    if (!positionList.contains("3")) {
                        noMatchList.add("3");
                    }
                    if (!positionList.contains("4")) {
                        noMatchList.add("4");
                    }
                    if (!positionList.contains("5")) {
                        noMatchList.add("5");
                    }
                    if (!positionList.contains("6")) {
                        noMatchList.add("6");
                    }
                    Random random = new Random();
                    int result;
                    Log.d("RadarScanBinder", "viewBindModel 剩下的位置个数:" + noMatchList.size());
                    for (ConnectInfo connectInfo : connectInfoList) {
                        Log.d("RadarScanBinder", "viewBindModel ConnectInfo:" + connectInfo.toString());
                        // Entries beyond the number of free slots get no slot in this bind and
                        // appear only after a later bind frees one.
                        if (noMatchList.size() <= 0) {
                            break;
                        }
                        // With one free slot left, it is filled without a random pick and the loop
                        // ends. Otherwise a random index picks a free slot, which is removed so
                        // the next entry cannot take it. For example, with free slots 2, 5 and 6
                        // and a result of 1, slot 5 gets the entry and slots 2 and 6 remain.
                        if (noMatchList.size() == 1) {
                            int vP = Integer.valueOf(noMatchList.get(0));
                            setViewByPosition(radarScanFragment, vP, connectInfo);
                            break;
                        }
                        result = random.nextInt(noMatchList.size());
                        Logger.debug("RadarScanBinder", "viewBindModel i result:" + result);
                        if (result < noMatchList.size()) {
                            int vP = Integer.valueOf(noMatchList.get(result));
                            noMatchList.remove(result);
                            Logger.debug("RadarScanBinder", "viewBindModel vP:" + vP);
                            setViewByPosition(radarScanFragment, vP, connectInfo);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while placing leftovers is logged and ends the loop, so the
                    // remaining entries stay unplaced until the next bind.
                    Logger.error("viewBindModel error:" + e.getLocalizedMessage());
                }
            }
        });
    }

    //根据位置填充view
    private void setViewByPosition(RadarScanFragment radarScanFragment, int vP, ConnectInfo connectInfo) {
        // Maps slot numbers 1 to 6 to the fragment's six layouts, and any other number does
        // nothing. isSameImage is false, so a newly placed device always goes through the image
        // lookup.
        switch (vP) {
            case 1:
                setViewAttribute(radarScanFragment.user1Layout, connectInfo, false);
                break;
            case 2:
                setViewAttribute(radarScanFragment.user2Layout, connectInfo, false);
                break;
            case 3:
                setViewAttribute(radarScanFragment.user3Layout, connectInfo, false);
                break;
            case 4:
                setViewAttribute(radarScanFragment.user4Layout, connectInfo, false);
                break;
            case 5:
                setViewAttribute(radarScanFragment.user5Layout, connectInfo, false);
                break;
            case 6:
                setViewAttribute(radarScanFragment.user6Layout, connectInfo, false);
                break;
        }
    }
}
