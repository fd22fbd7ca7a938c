/*
 * Hosts a MusicListPage presenter that shows one music category's tracks and closes back out of
 * it. The back button and isLazy both go through dismiss, which calls the presenter's onSecond and
 * then tells the CategoryListener with a null argument. Incoming messages with what 3 or 33 are
 * passed on to the presenter. New audio is added to the adapter and the list is re-sorted.
 */
package app.ui.media.presenter;

import android.os.Message;
import android.view.View;

import app.transfer.file.list.MusicListPage;
import common.base.event.callback.CategoryListener;
import com.pelnemex.airmorenew.sort.FileModifiedComparator;
import com.pelnemex.airmorenew.ui.model.MusicCategoryModel;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.melvovan.odbc.model.AudioModel;

import java.util.Collections;

public class MusicCategoryPresenter extends PresenterFragment<MusicListPage> {

    private CategoryListener listener;

    /**
     * Runs onSecond only when a presenter exists, but notifies the listener either way if one is
     * set.
     */
    private void dismiss(){
        if(hasPresenter()){
            presenter.onSecond();
        }
        if(null != listener){
            listener.onChanged(null);
        }
    }

    public static MusicCategoryPresenter newInstance(){
        return new MusicCategoryPresenter();
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        presenter.titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected Class<MusicListPage> getPresenterClass() {
        return MusicListPage.class;
    }

    @Override
    public boolean isLazy() {
        // Returns true on every call, but once the presenter is ready each call also dismisses it.
        if(hasPresenter() && presenter.ready){
            dismiss();
        }
        return true;
    }

    @Override
    protected void handleMessage2(Message message) {
        super.handleMessage2(message);
        // Messages that arrive before the presenter exists are dropped after the superclass has
        // handled them.
        if(!hasPresenter()){
            return;
        }
        switch (message.what){
            case 3:
                presenter.onSecond();
                break;
            case 33:
                presenter.titleCallback.setCurrentPage(presenter);
                break;
            default:
                break;
        }
    }

    /**
     * Needs an existing presenter, since its adapter is used without a check.
     */
    public void addAudio(AudioModel audioModel){
        presenter.musicAdapter.addItem(audioModel);
        // Re-sorts the whole list after each insert and then refreshes the adapter, so the new
        // item appears in comparator order.
        Collections.sort(presenter.musicAdapter.getData(), new FileModifiedComparator());
        presenter.musicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the category's audio list, its show name and the caller's source type to showData,
     * and needs an existing presenter.
     */
    public void playTrack(MusicCategoryModel categoryModel, int sourceType){
        presenter.showData(categoryModel.mAudioList, sourceType, categoryModel.mShowName);
    }
}
