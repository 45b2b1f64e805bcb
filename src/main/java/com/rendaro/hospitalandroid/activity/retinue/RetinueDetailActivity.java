/*
 * Shows one follow-up record, with a patient and diagnosis header above a list of exchanged
 * messages, and lets the patient send text or a photo while the record is open. Loading is
 * chained: initData asks for the detail by recId, onParseHttpResponse fills the header, and only
 * then is the message list fetched. A text comes from the send button or the Enter key; a photo
 * goes through the photo dialog, compression in onActivityResult and the upload in
 * doHttpSubmit(List). Both paths end in doHttpSubmit(msgType, content, images), which on success
 * clears the input and reloads the list, and status 5 hides the send bar.
 */
package com.rendaro.hospitalandroid.activity.retinue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.UploadWithPhotoBaseActivity;
import com.rendaro.hospitalandroid.activity.WebViewActivity;
import com.rendaro.hospitalandroid.adapter.RetinueDetailAdapter;
import com.rendaro.hospitalandroid.constants.Constants;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.RetinueAnswerContent;
import com.rendaro.hospitalandroid.data.RetinueAnswerDetail;
import com.rendaro.hospitalandroid.item.LocalPhotoItem;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetinueDetailActivity extends UploadWithPhotoBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private ListView lv_retinue_detail_list;
    private TextView tv_retinue_detail_name;
    private TextView tv_retinue_detail_time;
    private TextView tv_retinue_detail_result;
    private TextView tv_retinue_detail_images;
    private TextView tv_retinue_detail_finish;
    private EditText et_retinue_detail_sendtext;
    private TextView tv_retinue_detail_send;
    private ImageView tv_retinue_detail_voice;
    private ImageView btn_retinue_detail_addbutton;
    private LinearLayout ll_retinue_detail_send;

    /**
     * Holds the messages shown by mRetinueDetailAdapter; it is created once in initData and later
     * refilled in place.
     */
    private List<RetinueAnswerContent> mRetinueAnswerContentList;
    /**
     * Null until the detail response has been parsed; the header row clicks check it before use.
     */
    private RetinueAnswerDetail mRetinueAnswerDetail;
    private RetinueDetailAdapter mRetinueDetailAdapter;
    private Boolean isSendMessage = false;
    /**
     * Record id from the intent, sent with the detail, list and answer requests.
     */
    private String recId;

    /**
     * The layout is set before super.onCreate and initData comes after, since initData uses views
     * that initViews looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_retinue_detail);
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void initViews() {
        // 添加随诊详情头
        View viewDetail = LayoutInflater.from(this).inflate(R.layout.listview_header_retinue_detail, null);
        RelativeLayout layout_retinue_detail_result = (RelativeLayout) viewDetail.findViewById(R.id.layout_retinue_detail_result);
        RelativeLayout layout_retinue_detail_images = (RelativeLayout) viewDetail.findViewById(R.id.layout_retinue_detail_images);
        tv_retinue_detail_name = (TextView) viewDetail.findViewById(R.id.tv_retinue_detail_name);
        tv_retinue_detail_time = (TextView) viewDetail.findViewById(R.id.tv_retinue_detail_time);
        tv_retinue_detail_result = (TextView) viewDetail.findViewById(R.id.tv_retinue_detail_result);
        tv_retinue_detail_images = (TextView) viewDetail.findViewById(R.id.tv_retinue_detail_images);

        lv_retinue_detail_list = (ListView) findViewById(R.id.lv_retinue_detail_list);
        lv_retinue_detail_list.addHeaderView(viewDetail);

        et_retinue_detail_sendtext = (EditText) findViewById(R.id.et_retinue_detail_sendtext);
        et_retinue_detail_sendtext.setOnEditorActionListener(this);
        btn_retinue_detail_addbutton = (ImageView) findViewById(R.id.tv_retinue_detail_addbutton);
        ll_retinue_detail_send = (LinearLayout) findViewById(R.id.ll_retinue_detail_send);
        tv_retinue_detail_finish = (TextView) findViewById(R.id.tv_retinue_detail_finish);
        tv_retinue_detail_send = (TextView) findViewById(R.id.tv_retinue_detail_send);
        tv_retinue_detail_voice = (ImageView) findViewById(R.id.tv_retinue_detail_voice);

        layout_retinue_detail_result.setOnClickListener(this);
        layout_retinue_detail_images.setOnClickListener(this);

        tv_retinue_detail_voice.setOnClickListener(this);
        tv_retinue_detail_send.setOnClickListener(this);
        btn_retinue_detail_addbutton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        mSingleSelect = true;
        setLeftButton(true);
        setTitleText("随诊详情");
        recId = getIntent().getStringExtra("recId");
        String doctorImage = getIntent().getStringExtra("doctorImage");
        // The status extra must be present; only status 5, compared ignoring case, counts as
        // finished, and any other value shows the send bar.
        if (getIntent().getStringExtra("status").equalsIgnoreCase("5")) { // 已结束，隐藏发送栏
            ll_retinue_detail_send.setVisibility(View.GONE);
            tv_retinue_detail_finish.setVisibility(View.VISIBLE);
        } else {
            ll_retinue_detail_send.setVisibility(View.VISIBLE);
            tv_retinue_detail_finish.setVisibility(View.GONE);
        }

        mRetinueAnswerContentList = new ArrayList<RetinueAnswerContent>();
        // The adapter receives this list and the doctor image from the intent; later loads change
        // this same list object.
        mRetinueDetailAdapter = new RetinueDetailAdapter(this, mRetinueAnswerContentList, doctorImage);
        lv_retinue_detail_list.setAdapter(mRetinueDetailAdapter);
        // Starts the chain: the detail response handled in onParseHttpResponse triggers the
        // message list request.
        getRetinueDetail();
    }

    private void initDetailData(RetinueAnswerDetail retinueAnswerDetail) {
        // For example, name A, sex 女 and age 30 give "A 女 30岁".
        String nameAge = retinueAnswerDetail.getPatientName() + " " +
                retinueAnswerDetail.getSexCn() + " " +
                retinueAnswerDetail.getAge() + "岁";

        tv_retinue_detail_name.setText(nameAge);
        tv_retinue_detail_result.setText(retinueAnswerDetail.getDiagnosisResult());
        tv_retinue_detail_time.setText(retinueAnswerDetail.getCureTimeCn());

        // The upload state word is appended to the label text the view already holds, so the row
        // reads as that label followed by 未上传 or 已上传.
        if (TextUtils.isEmpty(retinueAnswerDetail.getImage())) {
            tv_retinue_detail_images.setText(tv_retinue_detail_images.getText() + "未上传");
        } else {
            tv_retinue_detail_images.setText(tv_retinue_detail_images.getText() + "已上传");
        }
        mRetinueDetailAdapter.setHeaderImgClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof RetinueAnswerContent) {
                    RetinueAnswerContent retinueAnswerContent = (RetinueAnswerContent) v.getTag();
                }
            }
        });
    }


    @Override
    protected void initPhotosLayout() {

    }

    @Override
    protected void doHttpSubmit(List<String> photoList) {
        // Keys keep each path's index in photoList, so a missing file leaves a gap in the
        // pictures[] numbering.
        Map<String, File> params = new HashMap<>();
        for (int i = 0, len = photoList.size(); i < len; i++) {
            File file = new File(photoList.get(i));
            if (file.exists()) {
                params.put("pictures[" + i + "]", file);
            }
        }
        doHttpSubmitFile("/api/common/uploadImg/v2.01", params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                dismissProgressDialog();
                // The result flag is not checked here. Without a fileurl, as after a failed upload,
                // no message is sent, and the progress dialog is still dismissed.
                if (httpRequestResponse.data != null && httpRequestResponse.data.isJsonObject() && httpRequestResponse.data.getAsJsonObject().has("fileurl")) {
                    String images = httpRequestResponse.data.getAsJsonObject().get("fileurl").getAsString();
                    // The uploaded image goes out as an image message with no text content.
                    doHttpSubmit(Constants.MSGTYPE_IMAGE, null, images);
                }
            }
        });
    }

    private void getRetinueDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("recId", recId);
        // This activity is the listener, so the reply arrives in onParseHttpResponse below.
        doHttpSubmit("/api/retinue_doctor/getRetinueDetail/v2.01", params, this);
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        // Only a true result with an object body is parsed; otherwise the header stays empty and
        // the message list is never requested.
        if (httpRequestResponse.result) {
            if (httpRequestResponse.data != null && httpRequestResponse.data.isJsonObject()) {
                mRetinueAnswerDetail = new BaseRequest().gsonParse(httpRequestResponse.data, RetinueAnswerDetail.class);
                initDetailData(mRetinueAnswerDetail);
                // The list is fetched only now, after the header is filled, so the two load in
                // that order.
                getRetinueAnswerList();
            }
        }
    }

    private void getRetinueAnswerList() {
        Map<String, String> params = new HashMap<>();
        params.put("recId", recId);
        doHttpSubmit("/api/interrogation/getAnswerList/v2.01", params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                // Each reload replaces the whole list instead of appending, so reloading after a
                // send does not duplicate messages; a missing or non-array list leaves the old
                // messages shown.
                dismissProgressDialog();
                if (httpRequestResponse.result) {
                    if (httpRequestResponse.data.isJsonObject() && httpRequestResponse.data.getAsJsonObject().has("list")) {
                        JsonElement json = httpRequestResponse.data.getAsJsonObject().get("list");
                        if (json.isJsonArray()) {
                            List<RetinueAnswerContent> list = new BaseRequest().gsonParse(json,
                                    new TypeToken<List<RetinueAnswerContent>>() {
                                    }.getType());
                            mRetinueAnswerContentList.clear();
                            mRetinueAnswerContentList.addAll(list);
                            mRetinueDetailAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends one reply: a text needs non-empty content and an image needs non-empty images. An
     * empty type, an unknown type or an empty payload returns without a request, so pressing send
     * with an empty input does nothing.
     */
    private void doHttpSubmit(String msgType, String content, String images) {
        if (TextUtils.isEmpty(msgType)) {
            return;
        }
        Map<String, String> params = new HashMap<>();

        if (msgType.equalsIgnoreCase(Constants.MSGTYPE_TEXT)) { // 文字
            if (TextUtils.isEmpty(content)) {
                return;
            }
            params.put("content", content);
        } else if (msgType.equalsIgnoreCase(Constants.MSGTYPE_IMAGE)) { // 图片
            if (TextUtils.isEmpty(images)) {
                return;
            }
            params.put("images", images);
        } else {
            return;
        }
        params.put("recId", recId);
        doHttpSubmit("/api/interrogation/answer/v2.01", params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                dismissProgressDialog();
                if (httpRequestResponse.result) { // 回复已提交
                    // On success the keyboard is hidden, the input cleared and the whole list
                    // reloaded, so the new reply appears as the server returns it.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_retinue_detail_sendtext.getWindowToken(), 0);
                    et_retinue_detail_sendtext.setText("");
                    isSendMessage = true;
                    getRetinueAnswerList();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_retinue_detail_addbutton:
                // Each add starts fresh: the full selection limit, and mPhotosList holding only
                // one empty LocalPhotoItem entry.
                Constants.MAX_SELECTION = Constants.MAX_SUPPORE_SELECTION;
                mPhotosList.clear();
                mPhotosList.add(new LocalPhotoItem());
                showUploadPhotoDialog();
                break;
            case R.id.tv_retinue_detail_send:
                // Text sent from the button goes through the same checks as the Enter key path.
                doHttpSubmit(Constants.MSGTYPE_TEXT, et_retinue_detail_sendtext.getEditableText().toString(), null);
                break;
            case R.id.layout_retinue_detail_result:
                // The header rows open nothing until the detail has arrived.
                if (mRetinueAnswerDetail == null) {
                    break;
                }
                LOG.d(getClass().getSimpleName(), "IllNessId " + mRetinueAnswerDetail.getIllNessId());
                if(!TextUtils.isEmpty(mRetinueAnswerDetail.getIllNessId())){
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("from", WebViewActivity.FROM_ILLNESS);
                    intent.putExtra("id", mRetinueAnswerDetail.getIllNessId());
                    startActivity(intent);
                }
                break;
            case R.id.layout_retinue_detail_images:
                if (mRetinueAnswerDetail == null) {
                    break;
                }
                // Only a path containing "http" opens the photo screen; an empty path or one
                // without it does nothing.
                String photopath = mRetinueAnswerDetail.getImage();
                if (!TextUtils.isEmpty(photopath) && photopath.contains("http")) {
                    Intent intent = new Intent(this, RetinuePhotoActivity.class);
                    intent.putExtra("photo", photopath);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the album or the camera starts compression of
        // mPhotosList.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.REQUEST_ALBUM:
                case Constants.REQUEST_SHOOT_IMAGE:
                    new CompressImageTask().execute(mPhotosList);
                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handle = false;
        // Only an Enter key press on key down is handled; IME actions that pass a null event fall
        // through and return false, leaving the default behaviour.
        if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            doHttpSubmit(Constants.MSGTYPE_TEXT, v.getEditableText().toString(), null);
            handle = true;
        }
        return handle;
    }

}
