/*
 * Shows a doctor's strengths and introduction, fetched from the doctor-detail endpoint with the id
 * given to setDoctorId. The request goes out through BaseFragment.doHttpSubmit with this fragment
 * as the listener. The response handler lets the base class dismiss the progress dialog, then
 * fills the two text views.
 */
package com.rendaro.hospitalandroid.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;

import java.util.HashMap;
import java.util.Map;

public class DoctorInfoFragment extends BaseFragment {

	private TextView mTvGoodAspects;
	private TextView mTvIntroduction;
	private View mLayoutIntroduction;
	private String mDoctorId = "";

	/**
	 * Must be called before the view is created because onCreateView reads the id; otherwise an
	 * empty doctorId is sent.
	 */
	public void setDoctorId(String doctorId) {
		this.mDoctorId = doctorId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctor_info, container,
				false);
		mTvGoodAspects = (TextView) view
				.findViewById(R.id.tv_fragment_doctor_info_goodaspects);
		mTvIntroduction = (TextView) view
				.findViewById(R.id.tv_fragment_doctor_info_introduction);
		mLayoutIntroduction = view
				.findViewById(R.id.layout_fragment_doctor_info_introduction);

		Map<String, String> params = new HashMap<String, String>();
		params.put("doctorId", mDoctorId);
		// Because the request is issued here, every recreation of the view fetches the detail
		// again.
		doHttpSubmit ( "/api/doctor/detail/v2.01", params, this );

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onParseHttpResponse(
			HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		// A failed result or missing data leaves both text views as they were inflated.
		if (httpRequestResponse.result && httpRequestResponse.data != null) {
			JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();


			if (jsonObject.has("goodAspects")) {
				JsonElement jsonElement = jsonObject.get("goodAspects");
				// A null strength is left blank, and the introduction below is still shown.
				if (jsonElement != null && !jsonElement.isJsonNull()) {
					mTvGoodAspects.setText(jsonElement.getAsString());
				}
			}

			String introduction = "";
			// An absent key leaves introduction empty, so the section is not made visible. A key
			// holding JSON null returns early, which also leaves the section hidden.
			if (jsonObject.has("introduction")) {
				JsonElement jsonElement = jsonObject.get("introduction");
				if (jsonElement == null || jsonElement.isJsonNull()) {
					return;
				}
				introduction = jsonElement.getAsString();
			}

			if (!TextUtils.isEmpty(introduction)) {
				mLayoutIntroduction.setVisibility(View.VISIBLE);
				mTvIntroduction.setText(introduction);
			}
		}
	}
}
