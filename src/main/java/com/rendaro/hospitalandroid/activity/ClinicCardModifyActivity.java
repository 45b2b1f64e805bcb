/*
 * Shows a patient record fetched by the "id" intent extra and lets the user change the mobile
 * number and relationship, delete hospital card bindings already on the record, and add a new
 * binding through AddNewBidCardHelper. Loading runs doHttpGetClinicCardDetail, then initData,
 * which fills the fields and adds one row per bound card. The helper calls back into this activity
 * to pick a hospital, look up or create a card number, and report its status changes. Four
 * STATUS_EDIT values, one per editable area, are combined in toggleBtnSubmit to enable or disable
 * submit. doSubmit posts all fields plus old and new cards in one request, and the activity closes
 * once onParseHttpResponse sees success.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.constants.Constants;
import com.rendaro.hospitalandroid.data.ClinicCard;
import com.rendaro.hospitalandroid.data.ClinicCardBidCard;
import com.rendaro.hospitalandroid.data.HospitalInformation;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.helper.AddNewBidCardHelper;
import com.rendaro.hospitalandroid.helper.DataHelper;
import com.rendaro.hospitalandroid.helper.DialogHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClinicCardModifyActivity extends BaseActivity implements AddNewBidCardHelper.OnAddBidCardListener{

	private final static String TAG = ClinicCardModifyActivity.class.getSimpleName();

	/**
	 * Kept as a Context so the AlertDialog builder in showSelectRelationshipDialog can reach the
	 * activity from inside its anonymous listener.
	 */
	private Context mContext = this;

	private EditText mEtMobile;
	private TextView mTvMobile, mTvRelationship, mTvTips, mTvNotfoundcardnum;
	private ImageView mIvMobile;
	private LinearLayout mLayoutBidCardOld, mLayoutBidCardNew, mLayoutNotfoundcardnum;
	private RelativeLayout mLayoutRelationship;
	private Button mBtnAdd, mBtnSubmit;
	private ImageButton mBtnRemove;

	private DialogHelper mDialogHelper;

	/**
	 * Cards loaded from the server; row views in mLayoutBidCardOld are added in this list's order,
	 * so a card's list index is also its row index.
	 */
	private List<ClinicCardBidCard> mBidCardOldList;
	/**
	 * Holds the helper for the card being added; the add button hides after one add and remove
	 * clears the list, so the UI keeps at most one entry.
	 */
	private List<AddNewBidCardHelper> mBidCardNewList;

	/**
	 * Set by selectHospital and consumed and cleared in onActivityResult, so it is non-null only
	 * while the hospital picker is open.
	 */
	private AddNewBidCardHelper tempAddNewBidCardHelper;

	private ClinicCard mClinicCard;
	private String mId;
	/** 姓名 */
	private String mName;
	/** 身份证号 */
	private String mIdCardNum;
	/** 性别 */
	private String mSex;
	/** 手机号 */
	private String mMobile = "";
	/**
	 * Baseline from the server; the mobile watcher compares typed text against it to decide
	 * between UNEDITED and FINISH.
	 */
	private String mOldMobile = "";
	/** 关系 */
	private String mRelationship = "5";
	/**
	 * Baseline relationship code; choosing it again in the dialog sets the relationship status
	 * back to UNEDITED.
	 */
	private String mOldRelationship = "";

	private STATUS_EDIT mMobileEditStatus = STATUS_EDIT.UNEDITED,
			mRelationshipEditStatus = STATUS_EDIT.UNEDITED,
			mOldCardEditStatus = STATUS_EDIT.UNEDITED,
			mNewCardEditStatus = STATUS_EDIT.UNEDITED;
	/**
	 * Per-area edit state read by toggleBtnSubmit: UNEDITED means unchanged, EDITTING means
	 * incomplete and blocks submit, and FINISH means a complete change that allows it.
	 */
	private enum STATUS_EDIT{
		UNEDITED,
		EDITTING,
		FINISH;

		boolean isUnedited(){
			return this.equals(UNEDITED);
		}
		boolean isEditting(){
			return this.equals(EDITTING);
		}
		boolean isEditFinish(){
			return this.equals(FINISH);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_clinic_card_modify);
		super.onCreate(savedInstanceState);

		mBidCardOldList = new ArrayList<ClinicCardBidCard>();
		mBidCardNewList = new ArrayList<AddNewBidCardHelper>();

		// The record id from the caller is the only key used to load the record; it is passed on
		// unchecked.
		mId = getIntent().getStringExtra("id");

		doHttpGetClinicCardDetail(mId);
	}

	@Override
	protected void initViews() {
		((TextView)(findViewById(R.id.tv_title_bar_title))).setText("就诊人信息");

		findViewById(R.id.iv_title_bar_left).setOnClickListener(this);

		mEtMobile = (EditText) findViewById(R.id.et_clinic_card_modify_mobile);
		mEtMobile.setVisibility(View.GONE);
		mEtMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Any length other than 11 counts as incomplete, so a 10-character entry sets
				// EDITTING and disables submit even if another area is FINISH.
				if (s.length() != 11) {
					mMobileEditStatus = STATUS_EDIT.EDITTING;
				}else if(s.toString().equals(mOldMobile)){
					mMobileEditStatus = STATUS_EDIT.UNEDITED;
				} else {
					mMobileEditStatus = STATUS_EDIT.FINISH;
				}
				toggleBtnSubmit();
			}
		});
		mTvMobile = (TextView) findViewById(R.id.tv_clinic_card_modify_mobile);
		mTvMobile.setVisibility(View.VISIBLE);
		mIvMobile = (ImageView) findViewById(R.id.iv_clinic_card_modify_mobile_modify);
		mIvMobile.setOnClickListener(this);
		mTvRelationship = (TextView) findViewById(R.id.tv_clinic_card_modify_relationship);
		mLayoutRelationship=(RelativeLayout) findViewById(R.id.layout_clinic_card_modify_relationship);
		mLayoutRelationship.setOnClickListener(this);
		mBtnSubmit = (Button) findViewById(R.id.btn_clinic_card_modify_submit);
		mBtnSubmit.setOnClickListener(this);

		mLayoutBidCardOld = (LinearLayout) findViewById(R.id.layout_clinic_card_modify_bidcard_list_old);
		mLayoutBidCardNew = (LinearLayout) findViewById(R.id.layout_clinic_card_modify_bidcard_list_new);
		mBtnAdd = (Button) findViewById(R.id.btn_clinic_card_modify_add);
		mBtnRemove = (ImageButton) findViewById(R.id.btn_clinic_card_modify_remove);
		mBtnAdd.setOnClickListener(this);
		mBtnRemove.setOnClickListener(this);
		mLayoutNotfoundcardnum = (LinearLayout) findViewById(R.id.layout_clinic_card_modify_notfoundcardnum);
		mTvNotfoundcardnum = (TextView) findViewById(R.id.tv_clinic_card_modify_notfoundcardnum);
		mTvTips = (TextView) findViewById(R.id.tv_clinic_card_modify_tips);

		// Runs while all four statuses are UNEDITED, so hasEditfinish is false and submit starts
		// disabled.
		toggleBtnSubmit();
	}

	/**
	 * Needs initViews to have run first, because it writes into mTvRelationship, mTvMobile and
	 * mLayoutBidCardOld, which initViews looks up.
	 */
	private void initData(ClinicCard clinicCard) {
		mOldMobile = clinicCard.mobile;
		mOldRelationship = clinicCard.relationship;
		mClinicCard = clinicCard;
		mName = clinicCard.name;
		mIdCardNum = clinicCard.idCardNum;
		mMobile = clinicCard.mobile;
		mRelationship = clinicCard.relationship;
		mSex = clinicCard.getSexCn();

		((TextView)findViewById(R.id.tv_clinic_card_modify_name)).setText(mName);
		((TextView)findViewById(R.id.tv_clinic_card_modify_idcard_num)).setText(Util.getEncodeIdCardNum(mIdCardNum));
		((TextView)findViewById(R.id.tv_clinic_card_modify_sex)).setText(mSex);
		mTvRelationship.setText(DataHelper.getRelationshipCn(mRelationship));
		mTvMobile.setText(Util.getEncodeMobile(mMobile));

		// Clearing before addAll keeps the list equal to the server's cards, which
		// doHttpDelClinicCardNum relies on to match list index with row index.
		mBidCardOldList.clear();
		mBidCardOldList.addAll(clinicCard.getBidCardList());
		if (mBidCardOldList != null) {
			for (ClinicCardBidCard bidCard : mBidCardOldList) {
				mLayoutBidCardOld.addView(createView4BidCardOld(bidCard));
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_clinic_card_modify_mobile_modify:
			mTvMobile.setVisibility(View.GONE);
			mEtMobile.setVisibility(View.VISIBLE);
			mEtMobile.requestFocus();
			mEtMobile.setFocusable(true);
			mEtMobile.setFocusableInTouchMode(true);
			Util.showSoftInputForce(mEtMobile);
			break;
		case R.id.layout_clinic_card_modify_relationship:
			showSelectRelationshipDialog();
			break;
		case R.id.btn_clinic_card_modify_add:
			// Only the first add locks mobile and relationship, so the mobile sent with
			// doHttpCreateCardNum is the one doSubmit later saves.
			if (mBidCardNewList.isEmpty()) {
				if (mEtMobile.getVisibility() == View.VISIBLE) {
					mMobile = mEtMobile.getEditableText().toString();
					// An invalid number breaks out before anything is locked or added, so the user
					// can correct it and press add again.
					if (!Util.isMobileValid(mMobile)) {
						Toast.makeText(MyApplication.getContext(), "手机号码错误，请重新输入", Toast.LENGTH_SHORT).show();
						break;
					}
				}

				mEtMobile.setEnabled(false);
				mEtMobile.setTextColor(getResources().getColor(R.color.text_size_large));
				mIvMobile.setClickable(false);
				mTvRelationship.setEnabled(false);
				mLayoutRelationship.setClickable(false);
			}

			AddNewBidCardHelper addNewBidCardHelper = new AddNewBidCardHelper(this);
			mBidCardNewList.add(addNewBidCardHelper);
			mLayoutBidCardNew.addView(addNewBidCardHelper.createView());
			// Swapping add for remove keeps at most one new card in progress at a time.
			mBtnAdd.setVisibility(View.GONE);
			mBtnRemove.setVisibility(View.VISIBLE);

			mNewCardEditStatus = STATUS_EDIT.EDITTING;

			toggleBtnSubmit();
			break;
		case R.id.btn_clinic_card_modify_remove:
			// Drops the helper and its view together, and sets the new-card status to UNEDITED so
			// an incomplete card no longer blocks submit.
			mBidCardNewList.clear();
			mLayoutBidCardNew.removeAllViews();
			mBtnAdd.setVisibility(View.VISIBLE);
			mBtnRemove.setVisibility(View.GONE);

			mNewCardEditStatus = STATUS_EDIT.UNEDITED;

			toggleBtnSubmit();
			break;
		case R.id.btn_clinic_card_modify_submit:
			//--提交完善信息
			doSubmit();
			break;
		case R.id.iv_title_bar_left:
			finish();
			break;
		}
	}

	/**
	 * 查询就诊人信息
	 */
	private void doHttpGetClinicCardDetail(String id){
		Map<String, String > params = new HashMap<String, String>();
		params.put("id", id);
		// Failure responses are ignored after the progress dialog closes, so the form stays empty
		// and no cards are listed.
		doHttpSubmit("/api/multicard/detail/v2.01", params, new OnParseHttpResponse() {
			@Override
			public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
				dismissProgressDialog();

				if (httpRequestResponse.result) {
					// mClinicCard must be set before rows are built, because each row's click
					// handler reads its name and id card number.
					mClinicCard = new BaseRequest().gsonParse(httpRequestResponse.data,ClinicCard.class);
					initData(mClinicCard);
				}
			}
		});
	}

	@Override
	public void doHttpGetCardNum(final AddNewBidCardHelper addNewBidCardHelper) {
		// Without a chosen hospital there is nothing to look up, so it returns with a toast and no
		// request.
		if (TextUtils.isEmpty(addNewBidCardHelper.getHospitalId())) {
			Toast.makeText(MyApplication.getContext(), "请选择医院", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String > params = new HashMap<String, String>();
		params.put("hospitalId", addNewBidCardHelper.getHospitalId());
		params.put("name", mName);
		params.put("idCardNum", mIdCardNum);

		doHttpSubmit("/api/multicard/getCard/v2.01", params, new OnParseHttpResponse() {
			@Override
			public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
				dismissProgressDialog();
				if (httpRequestResponse.result) {
					String clinicCardNum = null;
					JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
					if (jsonObject.has("cardNo")) {
						clinicCardNum = jsonObject.get("cardNo").getAsString();
					}
					// Failure is reported only when the number is empty and the server supplies a
					// not-found message, which is then shown; every other case goes to
					// getCardNumSuccessed.
					if (TextUtils.isEmpty(clinicCardNum) && jsonObject.has("notFindCardText")) {
						addNewBidCardHelper.getCardNumFailed();

						mTvNotfoundcardnum.setVisibility(View.VISIBLE);
						mTvNotfoundcardnum.setText(jsonObject.get("notFindCardText").getAsString());
					} else {
						addNewBidCardHelper.getCardNumSuccessed(clinicCardNum);
					}
				}
			}
		});
	}

	@Override
	public void doHttpCreateCardNum(final AddNewBidCardHelper addNewBidCardHelper) {
		// Unlike the lookup, creation also sends the mobile, using whatever mMobile holds when the
		// helper asks.
		Map<String, String > params = new HashMap<String, String>();
		params.put("hospitalId", addNewBidCardHelper.getHospitalId());
		params.put("name", mName);
		params.put("idCardNum", mIdCardNum);
		params.put("mobile", mMobile);
		doHttpSubmit("/api/multicard/createCard/v2.01", params, new OnParseHttpResponse() {
			@Override
			public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
				dismissProgressDialog();

				if (httpRequestResponse.result) {
					String clinicCardNum = null;
					JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
					if (jsonObject.has("cardNo")) {
						clinicCardNum = jsonObject.get("cardNo").getAsString();
					}
					// An empty or missing cardNo only shows a retry toast; the helper is not told,
					// so it stays in its current state.
					if (TextUtils.isEmpty(clinicCardNum)) {
						Toast.makeText(MyApplication.getContext(), "病历号生成失败，请重试", Toast.LENGTH_SHORT).show();
					} else {
						addNewBidCardHelper.createCardNumSuccessed(clinicCardNum);
					}
				}
			}
		});
	}

	/**
	 * 选择就诊人信息--关系
	 */
	private void showSelectRelationshipDialog() {
		final String[] strings = { "父母", "子女", "其他家人", "朋友", "本人", "取消" };
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setItems(strings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The last item is cancel, and picking the current relationship changes
						// nothing; both cases just close the dialog. For example, "子女" at index 1
						// becomes code "2".
						if (strings.length-1!=which&&!mRelationship.equalsIgnoreCase(String.valueOf(which + 1))) {
							String relationship=String.valueOf(which + 1);
							if (relationship.equals(mOldRelationship)) {
								mRelationshipEditStatus = STATUS_EDIT.UNEDITED;
							} else {
								mRelationshipEditStatus = STATUS_EDIT.FINISH;
							}
							// toggleBtnSubmit reads only the statuses, so calling it before
							// mRelationship is updated gives the same result.
							toggleBtnSubmit();
							mRelationship=relationship;

							mRelationship = String.valueOf(which + 1);
							mTvRelationship.setText(DataHelper.getRelationshipCn(mRelationship));

							dialog.dismiss();
						} else {
							dialog.dismiss();
						}
					}
				}).create();

		dialog.show();
	}

	private void intent2QRCodeShowActivity(String name,String idCardNum,String hospitalId,String hospitalName,String clinicCardNum){
		// QRCodeShowActivity reads these extras by these exact keys, including the lowercase
		// "idcardnum" and "cliniccardnum".
		Intent intent = new Intent(MyApplication.getContext(),QRCodeShowActivity.class);
		intent.putExtra("name",name);
		intent.putExtra("idcardnum",idCardNum);
		intent.putExtra("hospitalId",hospitalId);
		intent.putExtra("hospitalName",hospitalName);
		intent.putExtra("cliniccardnum", clinicCardNum);
		startActivity(intent);
	}

	/**
	 * 是否将这家医院的病历号从此就诊人中删除
	 */
	private void showDelClinicCardDialog(final ClinicCardBidCard clinicCardBidCard,String dialogContentMsg){
		// One DialogHelper is created lazily and reused, so onPause can dismiss whatever dialog it
		// last showed.
		if(mDialogHelper == null){
			mDialogHelper = new DialogHelper();
		}
		// No title is passed; cancel does nothing, and delete calls doHttpDelClinicCardNum
		// directly with the card captured by the row.
		mDialogHelper.showCommonDialog(this, null,
				dialogContentMsg, "删除","取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doHttpDelClinicCardNum(clinicCardBidCard);
					}
				},new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	private void doHttpDelClinicCardNum(final ClinicCardBidCard clinicCardBidCard) {
		Map<String, String > params = new HashMap<String, String>();
		params.put("clinicCardNum", clinicCardBidCard.getClinicCardNum());
		params.put("hospitalId", clinicCardBidCard.getHospitalId());

		doHttpSubmit("/api/multicard/delCardBindInfo/v2.01", params, new OnParseHttpResponse() {
			@Override
			public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
				dismissProgressDialog();

				if (httpRequestResponse.result) {
					// The index must be read before the card is removed from the list; removing
					// the row first and the card second keeps views and list aligned.
					mLayoutBidCardOld.removeViewAt(mBidCardOldList.indexOf(clinicCardBidCard));
					mBidCardOldList.remove(clinicCardBidCard);
				}
			}
		});
	}

	/**
	 * 完善就诊人信息
	 */
	private void doSubmit() {
		if (mEtMobile.getVisibility() == View.VISIBLE) {
			// Only the visible editor is re-read and trimmed; otherwise mMobile keeps the loaded
			// value or the one taken when add was pressed.
			mMobile = mEtMobile.getText().toString().trim();
			if(!Util.isMobileValid(mMobile)) {
				Toast.makeText(MyApplication.getContext(),"手机号码错误，请重新输入",Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// The saved list is the full set: loaded cards still present plus any new card, so deleted
		// old cards are not sent.
		List<ClinicCardBidCard> tempBidCardList = new ArrayList<ClinicCardBidCard>();
		tempBidCardList.addAll(mBidCardOldList);

		StringBuilder bidCardListStringBuilder = new StringBuilder();
		for (AddNewBidCardHelper addNewBidCardHelper : mBidCardNewList) {
			ClinicCardBidCard bidCard = addNewBidCardHelper.getBidCard();
			// A new card without a number stops the whole submit, so nothing is saved until the
			// helper has one.
			if (TextUtils.isEmpty(bidCard.getClinicCardNum())) {
				Toast.makeText(MyApplication.getContext(), "请完善病历号", Toast.LENGTH_SHORT).show();
				return;
			}

			tempBidCardList.add(bidCard);
		}
		for (ClinicCardBidCard bidCard : tempBidCardList) {
			// Each card's toString is concatenated as is; with no cards at all the parameter is an
			// empty string.
			bidCardListStringBuilder.append(bidCard.toString());
		}
		// drop the trailing separator
		if (bidCardListStringBuilder.length() > 0) {
			bidCardListStringBuilder.deleteCharAt(bidCardListStringBuilder.length() - 1);
		}

		Map<String, String > params = new HashMap<String, String>();
		params.put("name", mName);
		params.put("idCardNum", mIdCardNum);
		params.put("mobile", mMobile);
		params.put("relationship", mRelationship);
		params.put("bidCardList", bidCardListStringBuilder.toString());

		// Passes this activity as the callback, so the save result comes to onParseHttpResponse
		// below.
		doHttpSubmit("/api/multicard/saveCard/v2.01", params, this);
	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		if (httpRequestResponse.result) {
			Toast.makeText(MyApplication.getContext(), "就诊人修改成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mDialogHelper != null){
			mDialogHelper.dismiss();
		}
	}

	private void toggleBtnSubmit() {

		// Submit is enabled only when no area is incomplete and at least one area is complete; for
		// example, mobile FINISH with a new card EDITTING stays disabled.
		boolean hasEditting =  mMobileEditStatus.isEditting() || mRelationshipEditStatus.isEditting() || mOldCardEditStatus.isEditting() || mNewCardEditStatus.isEditting();
		boolean hasEditfinish =  mMobileEditStatus.isEditFinish() || mRelationshipEditStatus.isEditFinish() || mOldCardEditStatus.isEditFinish() || mNewCardEditStatus.isEditFinish();
		boolean canSubmit = !hasEditting && hasEditfinish;

		mBtnSubmit.setClickable(canSubmit);
		mBtnSubmit.setEnabled(canSubmit);
	}

	public View createView4BidCardOld(final ClinicCardBidCard clinicCardBidCard) {
		// Each row is inflated without a parent and then added to mLayoutBidCardOld by initData.
		View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.layout_bidcard_old, null);
		LinearLayout layoutClinicCardNum = (LinearLayout) view.findViewById(R.id.layout_clinic_card_modify_clinic_card_num);
		final TextView tvClinicCardNum = (TextView) view.findViewById(R.id.tv_clinic_card_modify_clinic_card_num);
		tvClinicCardNum.setText(clinicCardBidCard.getHospitalName() + "病历号(ID)");
		layoutClinicCardNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent2QRCodeShowActivity(mClinicCard.name,mClinicCard.idCardNum,clinicCardBidCard.getHospitalId(),clinicCardBidCard.getHospitalName(),clinicCardBidCard.getClinicCardNum());
			}
		});
		layoutClinicCardNum.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The confirmation text joins the hospital name with the row text view's hint;
				// returning true consumes the long press so the click handler does not also open
				// the QR screen.
				showDelClinicCardDialog(clinicCardBidCard,"确定要删除"+clinicCardBidCard.getHospitalName()+tvClinicCardNum.getHint().toString()+"?");
				return true;
			}
		});

		return view;
	}

	@Override
	public void onStatusChange2Get() {
		// Get and Select leave the new card incomplete and block submit; Input and Create below
		// mark it complete.
		mLayoutNotfoundcardnum.setVisibility(View.GONE);
		mTvTips.setVisibility(View.VISIBLE);

		mNewCardEditStatus = STATUS_EDIT.EDITTING;

		toggleBtnSubmit();
	}

	@Override
	public void onStatusChange2Select() {
		mTvTips.setVisibility(View.GONE);
		mLayoutNotfoundcardnum.setVisibility(View.VISIBLE);

		mNewCardEditStatus = STATUS_EDIT.EDITTING;

		toggleBtnSubmit();
	}

	@Override
	public void onStatusChange2Input() {
		mTvTips.setVisibility(View.GONE);
		mLayoutNotfoundcardnum.setVisibility(View.VISIBLE);

		mNewCardEditStatus = STATUS_EDIT.FINISH;

		toggleBtnSubmit();
	}

	@Override
	public void onStatusChange2Create() {
		mTvTips.setVisibility(View.GONE);
		mLayoutNotfoundcardnum.setVisibility(View.GONE);

		mNewCardEditStatus = STATUS_EDIT.FINISH;

		toggleBtnSubmit();
	}

	@Override
	public void selectHospital(AddNewBidCardHelper addNewBidCardHelper) {
		tempAddNewBidCardHelper = addNewBidCardHelper;
		// The result comes back in onActivityResult under this same request code.
		startActivityForResult(new Intent(this, SelectHospitalActivity.class), Constants.REQUEST_HOSPITAL_INFORMATION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code matches the one sent by selectHospital. A hospital already bound among
		// the loaded cards is rejected, and the pending helper is left unchanged.
		if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_HOSPITAL_INFORMATION) {
			HospitalInformation hospitalInformation = (HospitalInformation) data.getSerializableExtra("object");
			boolean hasBinded = false;
			for (ClinicCardBidCard bidCard : mBidCardOldList) {
				if (hospitalInformation.getHospitalId().equals(bidCard.getHospitalId())) {
					hasBinded = true;
					break;
				}
			}
			if (hasBinded) {
				Toast.makeText(MyApplication.getContext(), "您已绑定过" + hospitalInformation.getHospitalName() + "病历号", Toast.LENGTH_SHORT).show();
			} else {
				// Only the helper that opened the picker gets the hospital, which is why it was
				// stored before the picker started.
				tempAddNewBidCardHelper.setHospitalId(hospitalInformation.getHospitalId());
				tempAddNewBidCardHelper.setHospitalName(hospitalInformation.getHospitalName());
			}
		}
		// Cleared for every result, including cancels and other request codes, so a stale helper
		// is never reused.
		tempAddNewBidCardHelper = null;
	}
}
