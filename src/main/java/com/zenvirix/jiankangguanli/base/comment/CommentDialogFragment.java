/*
 * newInstance(args) swaps the arguments only while the dialog is not added. onCreateView rebuilds
 * the input and clears the picked images each time the dialog is shown. Picking starts the system
 * gallery, and onActivityResult turns the returned uri into a file path. Send merges the
 * arguments, the text and those paths into one Bundle for the listener. The listener and the paths
 * live on the shared object, so the most recent listener receives every send.
 */
package com.zenvirix.jiankangguanli.base.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.OnSendClickListener;

import java.util.ArrayList;

/**
 * The comment input at the bottom of the screen. Its arguments: "hint" for the input, "tu" true to
 * offer pictures, and ids the caller wants back (p_user_id, post_id, topic_id ...). Send hands the
 * arguments back to the OnSendClickListener with "content" and, with pictures, "list" (the local
 * paths). One dialog serves the app: newInstance() returns it, so a caller closes it with
 * newInstance().dismiss() once the comment is posted.
 */
public class CommentDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final int REQUEST_PICK_IMAGE = 1301;
    private static final int MAX_IMAGES = 9;

    /**
     * The field is static, so the dialog outlives the page that showed it, and its listener stays
     * until replaced.
     */
    private static CommentDialogFragment instance;

    private OnSendClickListener sendClickListener;
    private EditText contentEdit;
    private TextView imageView;
    private final ArrayList<String> imagePaths = new ArrayList<String>();

    /**
     * Synchronized so that two threads cannot create two instances.
     */
    public static synchronized CommentDialogFragment newInstance() {
        if (instance == null) {
            instance = new CommentDialogFragment();
        }
        return instance;
    }

    public static CommentDialogFragment newInstance(Bundle args) {
        CommentDialogFragment fragment = newInstance();
        // setArguments is skipped on a fragment that is already added, so an open dialog keeps the
        // arguments it was shown with.
        if (!fragment.isAdded()) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    public void setSendClickListener(OnSendClickListener listener) {
        sendClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_comment, container, false);
        contentEdit = (EditText) view.findViewById(R.id.et_comment_content);
        imageView = (TextView) view.findViewById(R.id.tv_comment_image);
        TextView sendView = (TextView) view.findViewById(R.id.tv_comment_send);
        Bundle args = getArguments();
        // The same object is reused, so paths from the last showing are cleared here. The edit
        // text is new with each view.
        imagePaths.clear();
        if (args != null) {
            contentEdit.setHint(args.getString("hint"));
            // Without "tu", or without arguments, the picture button is hidden, yet send still
            // adds an empty "list".
            imageView.setVisibility(args.getBoolean("tu", false) ? View.VISIBLE : View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        showImageCount();
        imageView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window setup waits for onStart, when the dialog window exists. The window is pinned to
        // the bottom, at full width, with the keyboard shown.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment_image:
                // At nine paths the picker is refused, and each pick adds at most one path, so the
                // list tops out at nine.
                if (imagePaths.size() >= MAX_IMAGES) {
                    ToastHelper.getInstance().showToastById(getActivity(), R.string.comment_image_max);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
                break;
            case R.id.tv_comment_send:
                String content = contentEdit.getText().toString().trim();
                // Blank or whitespace-only text is refused; the trimmed text is what gets sent.
                if (TextUtils.isEmpty(content)) {
                    ToastHelper.getInstance().showToastById(getActivity(), R.string.comment_input_content);
                    break;
                }
                // A copy is made, so "content" and "list" never land in the fragment's own
                // arguments. For example, arguments {post_id} give {post_id, content, list}.
                Bundle result = getArguments() == null ? new Bundle() : new Bundle(getArguments());
                result.putString("content", content);
                // The list is copied so that later picks do not change a list the listener keeps.
                result.putStringArrayList("list", new ArrayList<String>(imagePaths));
                // Without a listener, send does nothing. The dialog never closes itself here.
                if (sendClickListener != null) {
                    sendClickListener.onSendClick(result);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty reply adds nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String path = toPath(data.getData());
            if (!TextUtils.isEmpty(path)) {
                imagePaths.add(path);
                showImageCount();
            }
        }
    }

    /**
     * Closes the dialog when it is showing; a call while it is not shown does nothing.
     */
    @Override
    public void dismiss() {
        // getFragmentManager is null when the fragment is not added, so a call on a dialog that is
        // not shown skips super.dismiss.
        if (getFragmentManager() != null) {
            super.dismiss();
        }
    }

    private void showImageCount() {
        if (imageView != null) {
            imageView.setText(imagePaths.isEmpty() ? getString(R.string.comment_add_image)
                    : String.format(getString(R.string.comment_format_image_count), imagePaths.size()));
        }
    }

    private String toPath(Uri uri) {
        // File uris already hold the path. Other uris are looked up in the media DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        // Returns null when the resolver gives no cursor or no row, and the caller then adds
        // nothing. The cursor is closed in every case.
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
