package com.solvomex.bayareamsg.widget.picsel;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.solvomex.bayareamsg.R;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.List;

/**
 * Bottom dialog to take a photo or pick one from the album.
 * <p>
 * Without crop, the camera and the album report straight to the calling activity with
 * {@link #REQUEST_CAMERA} (the photo is then at {@link #getCameraUri()} and {@link #getCameraPhoto()})
 * and {@link #REQUEST_ALBUM} (read it with {@code Matisse.obtainResult}). With crop, the picture
 * goes to the crop screen first, and the activity gets the crop's result with
 * {@code UCrop.REQUEST_CROP}.
 */
public class TakePhotoDialog extends DialogFragment {

    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_ALBUM = 1002;

    private static final String ARG_CROP = "crop";
    private static final String ARG_ALBUM_ONLY = "albumOnly";

    private Uri cameraUri;
    private File cameraPhoto;

    /**
     * @param crop      whether the picture is cropped before it is handed back
     * @param albumOnly whether the "take a photo" choice is left out
     */
    public static TakePhotoDialog newInstance(boolean crop, boolean albumOnly) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_CROP, crop);
        args.putBoolean(ARG_ALBUM_ONLY, albumOnly);
        TakePhotoDialog dialog = new TakePhotoDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /** Content Uri of the last photo taken through this dialog, or null. */
    @Nullable
    public Uri getCameraUri() {
        return cameraUri;
    }

    /** File of the last photo taken through this dialog, or null. */
    @Nullable
    public File getCameraPhoto() {
        return cameraPhoto;
    }

    private boolean isCrop() {
        return getArguments() != null && getArguments().getBoolean(ARG_CROP, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        View view = View.inflate(requireContext(), R.layout.dialog_take_photo, null);
        boolean withCamera = getArguments() == null || !getArguments().getBoolean(ARG_ALBUM_ONLY, false);
        View camera = view.findViewById(R.id.mTvCamera);
        camera.setVisibility(withCamera ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(v -> requestCamera());
        view.findViewById(R.id.mTvAlbum).setOnClickListener(v -> openAlbum());
        view.findViewById(R.id.mTvCancel).setOnClickListener(v -> dismiss());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private void requestCamera() {
        Activity activity = requireActivity();
        AndPermission.with(activity)
                .runtime()
                .permission(Permission.CAMERA)
                .onGranted(permissions -> openCamera())
                .onDenied(permissions -> Toast.makeText(activity, "请允许使用相机", Toast.LENGTH_SHORT).show())
                .start();
    }

    private void openCamera() {
        if (!isAdded()) return;
        Activity activity = requireActivity();
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File photo = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        cameraPhoto = photo;
        cameraUri = AndPermission.getFileUri(activity, photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            if (isCrop()) {
                startActivityForResult(intent, REQUEST_CAMERA);
                hideWhileWaiting();
            } else {
                activity.startActivityForResult(intent, REQUEST_CAMERA);
                dismiss();
            }
        } catch (ActivityNotFoundException e) {
            cameraUri = null;
            cameraPhoto = null;
            Toast.makeText(activity, "未找到相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void openAlbum() {
        Activity activity = requireActivity();
        if (isCrop()) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_ALBUM);
            hideWhileWaiting();
        } else {
            Matisse.from(activity).forResult(REQUEST_ALBUM);
            dismiss();
        }
    }

    /** With crop the dialog stays attached, out of sight, until the picture comes back. */
    private void hideWhileWaiting() {
        if (getDialog() != null) getDialog().hide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) return;
        if (resultCode == Activity.RESULT_OK) {
            Uri source = null;
            if (requestCode == REQUEST_CAMERA) {
                source = cameraUri;
            } else {
                List<Uri> uris = Matisse.obtainResult(data);
                if (!uris.isEmpty()) source = uris.get(0);
            }
            if (source != null) {
                Activity activity = requireActivity();
                Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
                UCrop.of(source, destination).start(activity);
            }
        }
        dismissAllowingStateLoss();
    }
}
