package app.transfer.fragment.listener;

/**
 * The avatar picker's choices: a camera shot, a picture from the album, or the preset head at a position.
 */
public interface AvatarListener {
    void takePhoto();

    void fromAlbum();

    void selectHead(int position);
}
