/*
 * Shows the hospital, section, doctor and patient passed in the starting intent, lets the user
 * attach photos, and sends a follow-up application for that doctor and clinic card. Pressing
 * submit sends the application at once when no photo is chosen. Otherwise it runs a
 * CompressImageTask on mPhotosList, and the doHttpSubmit(List) override uploads the files. That
 * override keeps the returned fileurl in mImages and only then sends the application. The photo
 * grid and the big add button take turns on screen, depending on how many entries mPhotosList
 * holds, and a successful application shows a toast and closes the screen.
 */
package com.rendaro.hospitalandroid.activity.retinue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.UploadWithPhotoBaseActivity;
import com.rendaro.hospitalandroid.adapter.PhotoGridAdapter;
import com.rendaro.hospitalandroid.constants.Constants;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.helper.DataHelper;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.LOG;
import com.rendaro.hospitalandroid.view.ExpandedGridView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请随诊
 */
public class ApplyForRenitueActivity extends UploadWithPhotoBaseActivity implements View.OnClickListener,PhotoGridAdapter.OnGridItemClick {

    private String mDoctorId;
    private String mClinicCardNum;
    /**
     * Server fileurl of the uploaded photos; it stays null until an upload succeeds, and the
     * application leaves out the images parameter while it is empty.
     */
    private String mImages;

    private TextView mTvHospitalName;
    private TextView mTvSectionName;
    private TextView mTvDoctorName;
    private TextView mTvDoctorLevel;
    private TextView mTvPatientName;
    private Button mBtnAdd;
    private ExpandedGridView mGridView;

    /**
     * The layout is set before super.onCreate, and initData runs last because it writes into the
     * text views that initViews looks up.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LOG.d(getClass().getSimpleName(), "onCreate");
        setContentView(R.layout.activity_applyforretinue);
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void initViews() {
        setLeftButton(true);
        setTitleText("申请随诊");

        findViewById(R.id.btn_applyforretinue_add_submit).setOnClickListener(this);
        mTvHospitalName = (TextView)findViewById(R.id.tv_applyforretinue_hospitalname);
        mTvSectionName = (TextView)findViewById(R.id.tv_applyforretinue_sectionname);
        mTvDoctorName = (TextView)findViewById(R.id.tv_applyforretinue_doctorname);
        mTvDoctorLevel = (TextView)findViewById(R.id.tv_applyforretinue_doctorlevel);
        mTvPatientName = (TextView)findViewById(R.id.tv_applyforretinue_patientname);

        mBtnAdd = (Button)findViewById(R.id.btn_applyforretinue_add_big);
        mBtnAdd.setOnClickListener(this);

        mGridView = (ExpandedGridView)findViewById(R.id.layout_applyforretinue_grid);
        // The adapter is given mPhotosList itself, so removals made in onDelBtnClick show up once
        // notifyDataSetChanged is called.
        mAdapter = new PhotoGridAdapter(this,mPhotosList,this);
        mGridView.setAdapter(mAdapter);

        initPhotosLayout();
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        mDoctorId = intent.getStringExtra("doctorId");
        mClinicCardNum = intent.getStringExtra("clinicCardNum");
        String patientName = intent.getStringExtra("patientName");

        String hospitalName = intent.getStringExtra("hospitalName");
        String sectionName = intent.getStringExtra("sectionName");
        String doctorName = intent.getStringExtra("doctorName");
        String doctorLevel = intent.getStringExtra("doctorLevel");

        mTvHospitalName.setText(hospitalName);
        mTvSectionName.setText(sectionName);
        mTvDoctorName.setText(doctorName);
        // The level code from the intent is shown in the Chinese wording that DataHelper returns,
        // not as the raw code.
        mTvDoctorLevel.setText(DataHelper.getDoctorLevelCn(doctorLevel));

        mTvPatientName.setText(patientName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_applyforretinue_add_big:
                showUploadPhotoDialog();
                break;
            case R.id.btn_applyforretinue_add_submit:
                // Without photos the application goes out directly; otherwise it waits for
                // compression and upload to fill mImages first.
                if(isNoPhotoSelected()) {
                    doHttpSubmit();
                }else{
                    new CompressImageTask().execute(mPhotosList);
                }

                break;
        }
    }

    /**
     * doctorId and clinicCardNum are sent as they came in the intent; images is added only after a
     * successful upload has set mImages.
     */
    private void doHttpSubmit(){
        Map<String, String> params = new HashMap<>();
        params.put("doctorId", mDoctorId);
        params.put("clinicCardNum", mClinicCardNum);
        if (!TextUtils.isEmpty(mImages)) {
            params.put("images",mImages);
        }
        doHttpSubmit("/api/retinue_doctor/applyForRetinue/v2.01",params,this);
    }


    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        // The base class handles the response first; only a true result confirms and closes, so a
        // failed request keeps the form open for another try.
        super.onParseHttpResponse(httpRequestResponse);
        if(httpRequestResponse.result){
            Toast.makeText(this,"申请已经提交，请等待医生审核",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 图片提交
     * @param photoList 图片列表
     */
    @Override
    protected void doHttpSubmit(List<String> photoList) {
        // Each key keeps the path's index in photoList, so a file that no longer exists leaves a
        // gap: with three paths and the second missing, only pictures[0] and pictures[2] are sent.
        Map<String, File> params = new HashMap<>();
        for (int i = 0 , len = photoList.size(); i < len; i++) {
            File file = new File(photoList.get(i));
            if (file.exists()) {
                params.put("pictures[" + i + "]",file);
            }
        }
        doHttpSubmitFile("/api/common/uploadImg/v2.01",params,new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                dismissProgressDialog();
                if (httpRequestResponse.result) {
                    if(httpRequestResponse.data.isJsonObject() && httpRequestResponse.data.getAsJsonObject().has("fileurl")){
                        mImages = httpRequestResponse.data.getAsJsonObject().get("fileurl").getAsString();
                        // The application is sent only with the photos just uploaded. A failed
                        // upload, or one without a fileurl, leaves the screen open to try again.
                        doHttpSubmit();
                    }
                }
            }
        });

    }

    @Override
    protected void initPhotosLayout() {
        // The grid appears only from two entries on, in step with onDelBtnClick, which counts size
        // minus one as chosen photos; with one entry or none the big add button shows instead.
        if(mPhotosList.size()>1){
            mBtnAdd.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }else{
            mBtnAdd.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemBtnClick(int position) {

    }

    @Override
    public void onAddBtnClick() {
        showUploadPhotoDialog();
    }

    /**
     * Removing an entry raises the static, process-wide selection limit again: with four entries
     * left, three count as chosen, so MAX_SELECTION becomes MAX_SUPPORE_SELECTION minus three. The
     * layout is then rechecked so the add button returns when the list falls to one entry.
     */
    @Override
    public void onDelBtnClick(int position) {
        mPhotosList.remove(position);
        mAdapter.notifyDataSetChanged();
        Constants.MAX_SELECTION = Constants.MAX_SUPPORE_SELECTION - (mPhotosList.size()-1);
        initPhotosLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
