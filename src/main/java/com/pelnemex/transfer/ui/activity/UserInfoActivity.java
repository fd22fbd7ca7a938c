/*
 * Lets the user change their display name and avatar, then shares the new profile with other
 * devices. onPresenterReady wires the fragment's views; touch, focus and editor listeners move the
 * name field in and out of edit mode and show or hide the keyboard. An avatar comes from a preset
 * in the popup, or from the camera (request 1) or album (request 2), which both pass through the
 * crop activity (request 3). userHeadPath is the shared state: it holds either a numeric preset
 * key or an image file path, and the submit handler reads it. Submit checks the name, saves name
 * and avatar in SettingsManager, then on a new thread rebuilds the multicast packet and sends a
 * JSON profile to connected devices and through FindSocketServlet.
 */
package com.pelnemex.transfer.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import common.base.event.callback.CategoryListener;
import app.connect.manager.ConnectedDeviceManager;
import app.discovery.multicast.MulticastServer;
import app.transfer.manager.PersistDataManager;
import app.file.util.Md5Util;
import app.file.util.NumberUtil;
import app.transfer.fragment.UserInfoFragment;
import app.transfer.fragment.listener.AvatarListener;
import app.ui.avatar.AvatarPickerPopup;
import app.lib.transfer.util.FileUtils;
import app.util2.UserHeadUtil;

import com.airmore.R;
import com.pelnemex.airmorenew.update.SettingsManager;
import com.pelnemex.airmorenew.util.BitmapCompressor;
import com.pelnemex.airmorenew.util.OneTimeFlags;
import com.pelnemex.common.PackageUtils;
import com.pelnemex.common.PermissionChecker;
import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.permission.ui.PermissionsActivity;
import com.pelnemex.transfer.function.db.bean.UserInfo;
import com.pelnemex.transfer.function.jetty.servlet.FindSocketServlet;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Hosts UserInfoFragment as its presenter; all view access goes through the presenter's fields
 * once onPresenterReady has run.
 */
public class UserInfoActivity extends PresenterActivity<UserInfoFragment> {

    private static final String TAG = "UserInfoActivity";

    /**
     * Built the first time showHeadPopup runs and reused after that.
     */
    AvatarPickerPopup headPopup;
    InputMethodManager inputMethodManager;

    /**
     * Tracks the name field's focus; the focus listener writes it and touchListener reads it to
     * decide whether to consume a touch.
     */
    boolean inputHasFocus = false;
    private String cameraImagePath;//拍照路径
    /**
     * Starts as the saved portrait key, so submitting without picking a new avatar writes the same
     * value back.
     */
    private String userHeadPath;//选择后获取的路径
    /**
     * Set by startPhotoZoom before the crop activity starts and read when request 3 returns; if it
     * is still null, the error toast branch runs.
     */
    private Uri cropOutputUri;

    /**
     * Used both to check for the camera permission and to request it.
     */
    static final String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA
    };


    @Override
    protected Class<UserInfoFragment> getPresenterClass() {
        return UserInfoFragment.class;
    }

    @Override
    protected void onPresenterReady() {
        // Fetched before the listeners below are attached; they and onPause null-check it before
        // use.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Seeds the avatar from the saved key so an unchanged avatar is kept on submit.
        userHeadPath = SettingsManager.getInstance().getUserPortraitKey();
        presenter.setClickListener(clickListener);
        // The field starts non-focusable so the keyboard does not open on entry; only
        // touchListener makes it focusable.
        presenter.userNameEdit.setFocusable(false);
        presenter.userNameEdit.clearFocus();
        presenter.userImage.setImageBitmap(UserHeadUtil.getCurrentHeadBitmap(this));
        // The keyboard's action key hides the keyboard and moves focus to the avatar image, ending
        // the edit.
        presenter.userNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(presenter.userNameEdit.getWindowToken(), 0); //强制隐藏键盘
                }
                presenter.userImage.requestFocus();
                return true;
            }
        });
        presenter.userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the name enables the submit button.
                presenter.submitButton.setEnabled(true);
                presenter.submitButton.setClickable(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The same listener is set on the layout, the hint and the field, so a tap on any of them
        // starts editing.
        presenter.userNameLayout.setOnTouchListener(touchListener);
        presenter.hintLayout.setOnTouchListener(touchListener);
        presenter.userNameEdit.setOnTouchListener(touchListener);
        presenter.userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "hasFocus :" + hasFocus);
                inputHasFocus = hasFocus;
                if (hasFocus) {
                    // Puts the cursor after the last character when editing starts.
                    presenter.userNameEdit.setSelection(presenter.userNameEdit.getText().length());
                    presenter.hintLayout.setVisibility(View.GONE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(presenter.userNameEdit, InputMethodManager.SHOW_FORCED);
                    }
                } else {
                    // When focus is lost, a blank or whitespace-only name is replaced by the saved
                    // name and a toast is shown.
                    String nickName = presenter.userNameEdit.getText().toString();
                    if ("".equals(nickName.trim())) {
                        Toast.makeText(UserInfoActivity.this, R.string.feedback_content_null, Toast.LENGTH_SHORT).show();
                        presenter.userNameEdit.setText(SettingsManager.getInstance().getUserName());
                    }
                    presenter.hintLayout.setVisibility(View.VISIBLE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(presenter.userNameEdit.getWindowToken(), 0); //强制隐藏键盘
                    }
                }
            }
        });
        //v21以上设置过渡动画
        if (Build.VERSION.SDK_INT > 20) {
            presenter.userImage.setTransitionName("imageView");
            // The postponed transition is started at once, so the shared avatar transition runs
            // without waiting.
            postponeEnterTransition();
            startPostponedEnterTransition();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or crop hides the loading overlay. A successful result shows the
        // overlay, and for request 3 the posted runnable hides it again.
        if (resultCode == RESULT_CANCELED) {
            presenter.loadLayout.setVisibility(View.GONE);
        }
        if (resultCode == RESULT_OK) {
            presenter.loadLayout.setVisibility(View.VISIBLE);
            if (requestCode == 1) { //拍照
                // Returns without cropping when external storage is not mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    return;
                // The camera wrote its photo to cameraImagePath, given to it through EXTRA_OUTPUT
                // in openSystemCamera.
                userHeadPath = cameraImagePath;
                startPhotoZoom(userHeadPath);

            } else if (requestCode == 2)//从相册中选择
            {
                // A RESULT_OK album result may still carry no intent or no URI, so both are
                // checked.
                Uri uri = data != null ? data.getData() : null;
                if (data != null && uri != null) {
                    Logger.debug(TAG, "data.getData():" + uri);
                    // The content URI is turned into a file path because startPhotoZoom builds a
                    // File from it.
                    userHeadPath = FileUtils.getPathFromUri(this, uri);
                    Log.d(TAG, "从相册中选择的路径是:" + userHeadPath);
                    startPhotoZoom(userHeadPath);
                } else {
                    Logger.error("选择相册时路径出错!!");
                }
            } else if (requestCode == 3) {
                // Decoding, compressing and saving run on the task executor, away from the main
                // thread. View updates are posted back through the handler.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (cropOutputUri != null) {
                            Log.d(TAG, "start cut uri tempFile:" + cropOutputUri);
                            // userHeadPath first points at the crop output file. If decoding
                            // fails, it keeps that path and bitmap stays null.
                            userHeadPath = FileUtils.getPathFromUri(UserInfoActivity.this, cropOutputUri);
                            Logger.warn("UserInfoActivity" + "start cut userHead path:" + userHeadPath);
                            Bitmap bitmap = null;
                            Bitmap origin_bitmap = BitmapFactory.decodeFile(userHeadPath);
                            if (origin_bitmap != null) {
                                Log.d(TAG, "bitmap != null");
                                // The original is recycled as soon as the compressed copy exists,
                                // so two full bitmaps are not held at once.
                                bitmap = BitmapCompressor.compress(origin_bitmap);
                                if (!origin_bitmap.isRecycled())
                                    origin_bitmap.recycle();
                                // The compressed copy gets a new name made of the unique id and
                                // the millisecond clock; for example, id "abc" at 1234 ms gives
                                // "abc1234.png" in FILE_SAVE_DIR. Submit stores this path.
                                userHeadPath = FileUtils.FILE_SAVE_DIR + File.separator + PersistDataManager.getInstance().getUniqueId() + System.currentTimeMillis() + ".png";
                                Logger.warn("UserInfoActivity" + "start cut userHead savePath:" + userHeadPath);
                                BitmapUtil.saveBitmap(bitmap, userHeadPath);
                            }
                            final Bitmap finalBitmap = bitmap;
                            // The checks cover the case where the presenter or its views are gone
                            // when the delayed runnable runs. The runnable shows the bitmap, hides
                            // the overlay and enables submit.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter != null) {
                                        if (presenter.userImage != null) {
                                            presenter.userImage.setImageBitmap(finalBitmap);
                                        }
                                        if (presenter.loadLayout != null) {
                                            presenter.loadLayout.setVisibility(View.GONE);
                                        }
                                        presenter.submitButton.setEnabled(true);
                                        presenter.submitButton.setClickable(true);
                                    }
                                }
                            }, 50);

                        } else {
                            // No crop output URI was recorded: hide the overlay and tell the user
                            // the update failed.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    presenter.loadLayout.setVisibility(View.GONE);
                                    Toast.makeText(UserInfoActivity.this, R.string.userName_can_not_update, Toast.LENGTH_SHORT).show();
                                }
                            }, 50);

                        }
                    }
                });

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving, the same as the back icon.
        goBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (inputMethodManager != null) {
            // Hides the keyboard whenever the activity leaves the foreground.
            inputMethodManager.hideSoftInputFromWindow(presenter.userNameEdit.getWindowToken(), 0);
        }
    }

    /**
     * While the field has focus, it returns false so the EditText handles the touch normally, for
     * example to place the cursor. Otherwise it makes the field focusable and focuses it,
     * consuming the touch. The focus listener then shows the keyboard.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "setOnTouchListener");
            if (inputHasFocus) {
                return false;
            } else {
                presenter.userNameEdit.setFocusable(true);
                presenter.userNameEdit.setFocusableInTouchMode(true);
                presenter.userNameEdit.requestFocus();
                return true;
            }
        }
    };
    /**
     * Handed to the presenter, which calls it with the clicked view; each action is chosen by view
     * id.
     */
    private CategoryListener<View> clickListener = new CategoryListener<View>() {
        @Override
        public void onChanged(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    goBack();
                    break;
                // A tap on the background clears focus, which runs the blank-name check and hides
                // the keyboard.
                case R.id.all_layout:
                    presenter.userNameEdit.setFocusable(false);
                    presenter.userNameEdit.clearFocus();
                    break;
                case R.id.iv_user_image:
                    // Focus is cleared before the popup opens so the keyboard is not left over it.
                    presenter.userNameEdit.setFocusable(false);
                    presenter.userNameEdit.clearFocus();
                    showHeadPopup();
                    break;
                case R.id.tv_submit:
                    String input = presenter.userNameEdit.getText().toString();
                    if ("".equals(input.trim())) {
                        Toast.makeText(UserInfoActivity.this, R.string.feedback_content_null, Toast.LENGTH_SHORT).show();
                        presenter.userNameEdit.setText(SettingsManager.getInstance().getUserName());
                        return;
                    }
                    // The trimmed name must have 1 to 12 characters. For example, "  abcdefghijklm
                    // " trims to 13 characters and is rejected.
                    int length = input.trim().length();
                    if (length <= 0 || length > 12) {
                        Toast.makeText(UserInfoActivity.this, R.string.userName_can_not_update, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The raw, untrimmed text is stored, not the trimmed value that was
                        // checked.
                        SettingsManager.getInstance().setUserName(presenter.userNameEdit.getText().toString());
                        SettingsManager.getInstance().setUserPortraitKey(userHeadPath);
                    }
                    // Runs after both the name and the portrait key have been stored.
                    PersistDataManager.getInstance().initSelfInfo();
                    // Broadcast the updated profile to connected and discovering devices
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A failure while rebuilding the multicast packet is caught, so
                                // the direct sends below still happen.
                                MulticastServer.getInstance().buildPacket();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUniqueId(PersistDataManager.getInstance().getUniqueId());
                            userInfo.setPortrait(userHeadPath);
                            userInfo.setShowName(SettingsManager.getInstance().getUserName());
                            // An MD5 is only added for file avatars that exist on disk. Numeric
                            // preset keys and missing files get none.
                            if (!NumberUtil.isNumeric(userHeadPath) && new File(userHeadPath).exists()) {
                                userInfo.setMd5(Md5Util.md5File(userHeadPath));
                            }
                            try {
                                JSONObject jsonObject = userInfo.toJson();
                                jsonObject.put("ActionType", 5);
                                // The same JSON string goes to every connected device when at
                                // least one is connected, and always through FindSocketServlet.
                                if (ConnectedDeviceManager.getInstance().getDeviceCount() > 0)
                                    ConnectedDeviceManager.getInstance().sendToAll(jsonObject.toString());
                                FindSocketServlet.sendMessage(jsonObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // The activity finishes at once; the sending thread keeps running after that.
                    finishWithAnimation(true);
                    break;
            }
        }
    };

    private void showHeadPopup() {
        // The popup is anchored under the avatar image, offset by 7, with no dimming and no show
        // or dismiss animations.
        if (headPopup == null) {
            headPopup = (AvatarPickerPopup) new AvatarPickerPopup(this, new AvatarListener() {
                @Override
                public void takePhoto() {
                    // Without the camera permission it returns without opening the camera. The
                    // first time it requests the permission; later attempts show a dialog that
                    // leads to the app settings, and the user then taps again.
                    if (PermissionChecker.lacksPermissions(getApplicationContext(), cameraPermissions)) {
                        Logger.debug(TAG, "缺失权限！！！");
                        if (OneTimeFlags.isFirstTime("CAMERA_PERMISSION")) {
                            requestCameraPermission();
                            OneTimeFlags.markDone("CAMERA_PERMISSION");
                        } else {
                            showPermissionDialog();
                        }
                        return;
                    }
                    openSystemCamera(UserInfoActivity.this, 1);
                }

                @Override
                public void fromAlbum() {
                    try {
                        Intent intent = new Intent();
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        // Android versions below API 19 use GET_CONTENT.
                        if (Build.VERSION.SDK_INT < 19) {
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                        } else {// 4.4以上系统使用的方法
                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        }
                        startActivityForResult(intent, 2); //打开相册
                    } catch (Exception e) {
                        // Any failure to launch a picker ends in a toast instead of a crash.
                        Toast.makeText(UserInfoActivity.this, "System album can't be opened!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void selectHead(int id) {
                    // A preset avatar enables submit and stores a numeric key, not a file path.
                    presenter.submitButton.setEnabled(true);
                    presenter.submitButton.setClickable(true);
                    // Preset avatars are stored as their key, the picked index offset by 10
                    userHeadPath = "" + (id + 10);
                    // For example, picking id 3 stores "13", which getHeadImageRes maps to
                    // user_head_thirteen.
                    int resId = getHeadImageRes();
                    if(resId != -1)
                        presenter.userImage.setImageResource(resId);
                }
            }).anchorView(presenter.userImage).

                    offset(0, 7).

                    dimEnabled(false).

                    gravity(Gravity.BOTTOM).

                    showAnim(null);
            headPopup.dismissAnim(null);
        }
        headPopup.show();
    }

    private void goBack() {
        // Leaves without saving the name or the avatar.
        finishWithAnimation(false);
    }

    private void finishWithAnimation(boolean submit) {
        finish();
        // Called after finish so the closing activity slides out to the right.
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    /**
     * Numeric keys 2 to 17 map to the preset images. Any other number, and any file path, gives
     * the default image.
     */
    private int getHeadImageRes() {
        if (NumberUtil.isNumeric(userHeadPath)) {
            switch (Integer.valueOf(userHeadPath)) {
                case 2:
                    return R.mipmap.user_head_two;
                case 3:
                    return R.mipmap.user_head_three;
                case 4:
                    return R.mipmap.user_head_four;
                case 5:
                    return R.mipmap.user_head_five;
                case 6:
                    return R.mipmap.user_head_six;
                case 7:
                    return R.mipmap.user_head_seven;
                case 8:
                    return R.mipmap.user_head_eight;
                case 9:
                    return R.mipmap.user_head_nine;
                case 10:
                    return R.mipmap.user_head_ten;
                case 11:
                    return R.mipmap.user_head_eleven;
                case 12:
                    return R.mipmap.user_head_twelve;
                case 13:
                    return R.mipmap.user_head_thirteen;
                case 14:
                    return R.mipmap.user_head_fourteen;
                case 15:
                    return R.mipmap.user_head_fifteen;
                case 16:
                    return R.mipmap.user_head_sixteen;
                case 17:
                    return R.mipmap.user_head_seventeen;
                default:
                    return R.mipmap.user_image_default;
            }
        } else {
            return R.mipmap.user_image_default;
        }
    }

    private void showPermissionDialog() {
        // The dialog cannot be cancelled; only its two buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.help_text);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void openSystemCamera(Activity context, int code) {
        // An empty file named after the millisecond clock is created in FILE_SAVE_DIR. Its path is
        // saved before the camera opens so request 1 can find the photo.
        String fileName = System.currentTimeMillis() + ".png";
        File tempFile = new File(FileUtils.FILE_SAVE_DIR, fileName);
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cameraImagePath = tempFile.getAbsolutePath();
        try {
            Uri systemUri = null;
            if (Build.VERSION.SDK_INT >= 24) {
                systemUri = FileProvider.getUriForFile(context, PackageUtils.getFileProviderAuthority(context), tempFile);
            } else {
                systemUri = Uri.fromFile(tempFile);
            }
            Logger.info(TAG, "UseSystemCamera system output image Uri:" + systemUri.toString());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, systemUri);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivityForResult(intent, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open the app's details page in the system settings.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName()); // 根据包名打开对应的设置界面
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求相机权限！
     */
    private void requestCameraPermission() {
        // Uses request code 0, which matches no branch in onActivityResult, so nothing runs after
        // the permission screen returns.
        PermissionsActivity.startForResult(this, true, 0, cameraPermissions);
    }

    private void startPhotoZoom(String inputFilePath) {
        // Asks the system crop activity for a square 500x500 PNG written to a file, not returned
        // as data in the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);//是否允许放大
        intent.putExtra("scaleUpIfNeeded", true);//是否允许放大
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);//是否返回图片数据
        File file = new File(inputFilePath);
        // The output name uses the same unique-id-plus-clock pattern as the compressed copy saved
        // for request 3.
        String saveFileName = PersistDataManager.getInstance().getUniqueId() + System.currentTimeMillis() + ".png";
        File output = new File(FileUtils.FILE_SAVE_DIR, saveFileName);
        try {
            Uri sourceUri;
            Uri outputUri;
            if (Build.VERSION.SDK_INT >= 24) {
                // On API 24 and above the source goes through the FileProvider with read and write
                // grants; the output URI is a file URI on every version.
                sourceUri = FileProvider.getUriForFile(this, PackageUtils.getFileProviderAuthority(this), file);
                outputUri = Uri.fromFile(output);
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                sourceUri = Uri.fromFile(file);
                outputUri = Uri.fromFile(output);
            }
            // Stored before launching so the request 3 handler knows where the cropped image went.
            // If an earlier step throws, it keeps its previous value.
            cropOutputUri = outputUri;
            Logger.info(TAG, " startPhotoZoom input file Uri:" + sourceUri.toString());
            Logger.info(TAG, " startPhotoZoom output file Uri:" + outputUri.toString());
            intent.setDataAndType(sourceUri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
