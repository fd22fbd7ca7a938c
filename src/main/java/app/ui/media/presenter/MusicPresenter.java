/*
 * Shows music albums and adds audio files as they arrive from NotifyManager. The listener takes
 * code 2 with an AudioModel, defers it by 10 ms and calls addAudio. addAudio adds the file to the
 * first album entry and, if the player page has its presenter, to that page as well. While music
 * is playing, isLazy and handleMessage2 defer to playerFragment.
 */
package app.ui.media.presenter;

import android.os.Message;

import app.transfer.manager.NotifyManager;
import app.transfer.manager.NotifyManager.DataListener;
import app.transfer.file.list.MusicAlbumPage;
import com.pelnemex.airmorenew.ui.model.MusicCategoryModel;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.melvovan.odbc.model.AudioModel;

public class MusicPresenter extends PresenterFragment<MusicAlbumPage> {
    /**
     * Registered in onPresenterCreated and removed in onDestroy after the base teardown; other
     * codes or payloads are ignored.
     */
    private DataListener listener = new DataListener() {
        @Override
        public void onData(int code, final Object data) {
            // type 2 carries a newly received audio file
            if (2 == code && data instanceof AudioModel) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because the view can be gone after the
                        // 10 ms delay.
                        if (!hasPresenter()) {
                            return;
                        }
                        AudioModel audioModel = (AudioModel) data;
                        addAudio(audioModel);
                    }
                }, 10);
            }
        }
    };

    private void addAudio(AudioModel audioModel){
        if(!hasPresenter()){
            return;
        }
        // Needs a non-empty album list whose first entry exists; otherwise the audio is dropped
        // silently.
        if(null == presenter.albumAdapter || null == presenter.albumAdapter.getData() || presenter.albumAdapter.getData().size() == 0
                || null == presenter.albumAdapter.getData().get(0)){
            return;
        }
        ((MusicCategoryModel) presenter.albumAdapter.getData().get(0)).add(audioModel);
        presenter.albumAdapter.notifyDataSetChanged();
        // The player page gets the file only when it has its own presenter, which is checked
        // separately from this one.
        if(null != presenter.playerFragment && presenter.playerFragment.hasPresenter()){
            presenter.playerFragment.addAudio(audioModel);
        }
    }

    public static MusicPresenter newInstance(){
        return new MusicPresenter();
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        getActivity();
        NotifyManager.getInstance().addDataListener(listener);
        presenter.setFragmentManager(getChildFragmentManager());
    }

    @Override
    protected Class<MusicAlbumPage> getPresenterClass() {
        return MusicAlbumPage.class;
    }

    @Override
    public boolean isLazy() {
        // Defers to the player page only while this view is active and playing; otherwise the
        // result is false.
        if (hasPresenter() && presenter.isActive() && presenter.playing) {
            return presenter.playerFragment.isLazy();
        }
        return false;
    }

    @Override
    protected void handleMessage2(Message message) {
        super.handleMessage2(message);
        if (!hasPresenter()) {
            return;
        }
        // While playing, each message is re-sent to the player page as an empty message with the
        // same what.
        if (presenter.playing) {
            presenter.playerFragment.getHandler().sendEmptyMessage(message.what);
        } else {
            switch (message.what) {
                case 3:
                    presenter.onSecond();
                    break;
                case 33:
                    presenter.notifyHostChanged(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        if (hasPresenter()) {
            presenter.loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotifyManager.getInstance().removeDataListener(listener);
    }

}
