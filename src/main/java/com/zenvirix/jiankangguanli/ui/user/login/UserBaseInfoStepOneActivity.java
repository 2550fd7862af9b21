/*
 * First profile page: the user may pick a head image and must enter a nickname before going on. A
 * picked image is decoded small for the preview, and its path is kept. On the next-step click, the
 * account extras this page was started with, the trimmed nickname and that path are packed into a
 * new UserBaseInfoModel and sent to the next page with the third_login flag. Nothing is fetched or
 * saved here, so the handler callback is empty.
 */
package com.zenvirix.jiankangguanli.ui.user.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseImageActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.model.user.login.UserBaseInfoModel;

import java.util.ArrayList;

/**
 * 完善资料第一步: head image and nickname. The account extras (user_id, login_name,
 * chat_login_pwd, third_login) come from login or registration and go on, with what is entered
 * here, to UserBaseInfoStepFourActivity as the "infoModel" extra.
 */
public class UserBaseInfoStepOneActivity extends HHBaseImageActivity implements View.OnClickListener {

    private ImageView headImageView;
    private EditText nickNameEdit;
    private TextView nextStepView;
    /**
     * Path of the last picked image that decoded; it stays null when none was picked, and the
     * model then carries a null head_img.
     */
    private String headImagePath;

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.base_info_title);
        return false;
    }

    @Override
    public void onPageLoad() {
        // Nothing is loaded from the network for this page, so it goes straight to the success
        // state.
        changeLoadState(HHLoadState.SUCCESS);
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_base_info_one, null);
        headImageView = getViewByID(view, R.id.iv_base_info_one_head);
        nickNameEdit = getViewByID(view, R.id.et_base_info_one_nick_name);
        nextStepView = getViewByID(view, R.id.tv_base_info_one_next_step);
        return view;
    }

    @Override
    public void initValues() {
    }

    @Override
    public void initListeners() {
        headImageView.setOnClickListener(this);
        nextStepView.setOnClickListener(this);
    }

    @Override
    protected void onImageSelected(ArrayList<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // inSampleSize 4 decodes at a quarter of the width and height, a sixteenth of the pixels,
        // which is enough for the preview; for example, a 4000x3000 photo becomes 1000x750.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(paths.get(0), options);
        // If the file can't be decoded, the earlier path and preview stay, so the model never
        // points at an image the preview didn't show.
        if (bitmap != null) {
            headImagePath = paths.get(0);
            headImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_base_info_one_head:
                showSelectImageWindow(1, R.color.black_text);
                break;
            case R.id.tv_base_info_one_next_step:
                // The nickname is trimmed, so one made only of spaces counts as empty and stops
                // the step with a toast.
                String nickName = nickNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    ToastHelper.getInstance().showToastById(getPageContext(), R.string.base_info_input_nick_name);
                    break;
                }
                UserBaseInfoModel infoModel = new UserBaseInfoModel();
                infoModel.setUser_id(getIntent().getStringExtra("user_id"));
                infoModel.setLogin_name(getIntent().getStringExtra("login_name"));
                infoModel.setChat_login_pwd(getIntent().getStringExtra("chat_login_pwd"));
                infoModel.setNick_name(nickName);
                infoModel.setHead_img(headImagePath);
                Intent intent = new Intent(getPageContext(), UserBaseInfoStepFourActivity.class);
                intent.putExtra("infoModel", infoModel);
                // third_login defaults to false when the extra is absent, and it goes on as a
                // separate extra rather than inside the model.
                intent.putExtra("third_login", getIntent().getBooleanExtra("third_login", false));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
    }
}
