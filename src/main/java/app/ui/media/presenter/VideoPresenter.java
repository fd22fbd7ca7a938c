/*
 * Shows videos and adds new ones as they arrive from NotifyManager. The listener takes code 0 with
 * a VideoModel, defers it by 10 ms and calls addVideo, which appends it to the adapter and
 * re-sorts the list. handleMessage2 maps code 3 to onSecond and code 33 to setLoading(true), and
 * onFirstVisible starts the first load.
 */
package app.ui.media.presenter;

import android.os.Message;

import app.transfer.manager.NotifyManager;
import app.transfer.manager.NotifyManager.DataListener;
import app.transfer.file.list.VideoView;
import com.pelnemex.airmorenew.sort.FileModifiedComparator;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.melvovan.odbc.model.VideoModel;

import java.util.Collections;

public class VideoPresenter extends PresenterFragment<VideoView>{
    private DataListener listener = new DataListener() {
        @Override
        public void onData(int code, final Object data) {
            // type 0 carries a newly received video
            if (0 == code && data instanceof VideoModel) {
                // Posted with a 10 ms delay; hasPresenter is checked again when it runs since the
                // view may be gone by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasPresenter()) {
                            return;
                        }
                        VideoModel videoModel = (VideoModel) data;
                        addVideo(videoModel);
                    }
                }, 10);
            }
        }
    };

    public static VideoPresenter newInstance(){
        return new VideoPresenter();
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        NotifyManager.getInstance().addDataListener(listener);
    }

    @Override
    protected Class<VideoView> getPresenterClass() {
        return VideoView.class;
    }

    @Override
    public boolean isLazy() {
        if(hasPresenter() && presenter.isActive()){
        }
        // Returns false in every case, so this page never reports itself lazy.
        return false;
    }

    @Override
    protected void handleMessage2(Message message) {
        super.handleMessage2(message);
        if(!hasPresenter()){
            return;
        }
        // Codes other than 3 and 33 fall through the switch and do nothing.
        switch (message.what){
            case 3:
                presenter.onSecond();
                break;
            case 33:
                presenter.setLoading(true);
                break;
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        if(hasPresenter()){
            presenter.loadData();
        }
    }

    public void addVideo(VideoModel videoModel){
        if(!hasPresenter() || null == presenter.videoAdapter){
            return;
        }
        // The video is appended and the whole list re-sorted with FileModifiedComparator, so its
        // place follows that order; a null videoAdapter skips the add.
        presenter.videoAdapter.addItem(videoModel);
        Collections.sort(presenter.videoAdapter.getData(), new FileModifiedComparator());
        presenter.videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed after the base class teardown.
        NotifyManager.getInstance().removeDataListener(listener);
    }
}
