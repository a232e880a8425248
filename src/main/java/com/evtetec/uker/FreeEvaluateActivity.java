/*
 * Collects a free-evaluation request form and submits it on a background thread. The form covers
 * applicant name, phone, email, current school and subject, leaving year and month, GPA, target
 * school and subject, and region. onCreate prefills the target school and subject from intent
 * extras, and onActivityResult replaces the school when the school chooser returns. onClick checks
 * name, phone and region, then starts FreeEvaluateThread, which reads the fields, calls
 * WrapperInterFace.setFreeEvaluate and reports progress and outcome to myHandler by message code.
 * The handler runs on the thread that created the activity; it shows and hides the progress dialog
 * and shows the success dialog, whose confirm closes the activity.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.uker.jasonparse.WrapperInterFace;

import java.util.Calendar;

import org.json.JSONArray;

public class FreeEvaluateActivity extends Activity implements View.OnClickListener {

	/**
	 * Extra key for the target subject text; onCreate reads it and copies it into the
	 * apply-subject field.
	 */
	public static String INTENT_KEY_SUBJECT_NAME = "subject_name";

	private ImageView mImageViewBack;

	private TextView mTextViewSubmit;

	private TextView mTextViewQuickDial;

	/**
	 * Public and static, so the value is shared by every instance and readable from other classes.
	 * The month is zero-based as in Calendar.MONTH, and it is sent to the server in that form.
	 */
	public static int mYearLeaveSchool;
	public static int mMonthLeaveSchool;
	private int mDayLeaveSchool;

	private EditText mEditTextSchoolName;

	private EditText mEditTextSchoolSubject;

	private TextView mTextViewLeaveSchoolYear;

	private EditText mEditTextGPA;

	private TextView mTextViewApplySchoolName;

	private EditText mEditTextApplySubject;

	private EditText mEditTextName;

	private EditText mEditTextTel;

	private EditText mEditTextEmail;

	private TextView mTextViewChoolseLearveSchoolYear;

	private TextView mTextViewChooseArea;

	private TextView mTextViewArea;

	private ProgressDialog mProgressDialog;

	/**
	 * Message codes for myHandler; the worker thread posts these so dialog work happens on the
	 * handler's thread.
	 */
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;

	private TextView mTextViewChooseApplySchoolName;

	/**
	 * Labels for the region single-choice dialog. The picked entry goes into province, which is
	 * both shown in mTextViewArea and sent on submit.
	 */
	private String[] mProvinces = new String[] { "北京", "上海", "天津", "重庆", "河北",
			"山西", "内蒙古", "辽宁", "吉林", "黑龙江", "江苏", "浙江", "安徽", "福建", "江西", "山东",
			"河南", "湖北", "湖南", "广东", "广西", "四川", "贵州", "云南", "西藏", "陕西", "甘肃",
			"宁夏", "青海", "新疆", "香港", "澳门", "台湾", "国外" };

	private String[][] mCitys = new String[][] { { "北京" }, { "上海" }, { "天津" },
			{ "重庆" }, { "石家庄", "邯郸", "邢台", "保定", "张家口", "承德", "廊坊", "唐山", "秦皇岛", "沧州",
					"衡水" }, { "太原", "大同", "阳泉", "长治", "晋城", "朔州", "吕梁", "忻州", "晋中", "临汾",
					"运城" }, { "呼和浩特", "包头", "乌海", "赤峰", "呼伦贝尔盟", "阿拉善盟", "哲里木盟",
					"兴安盟", "乌兰察布盟", "锡林郭勒盟", "巴彦淖尔盟" }, { "沈阳", "大连", "鞍山", "抚顺", "本溪",
					"丹东", "锦州", "营口", "阜新", "辽阳", "盘锦", "铁岭", "朝阳", "葫芦岛" },
			{ "长春", "吉林", "四平", "辽源", "通化", "白山", "松原", "白城", "延边" },
			{ "哈尔滨", "齐齐哈尔", "牡丹江", "佳木斯", "大庆", "绥化", "鹤岗", "鸡西", "黑河", "双鸭山",
					"伊春", "七台河", "大兴安岭" },
			{ "南京", "镇江", "苏州", "南通", "扬州", "盐城", "徐州", "连云港", "常州", "无锡", "宿迁",
					"泰州", "淮安" },
			{ "杭州", "宁波", "温州", "嘉兴", "湖州", "绍兴", "金华", "衢州", "舟山", "台州", "丽水" },
			{ "合肥", "芜湖", "蚌埠", "马鞍山", "淮北", "铜陵", "安庆", "黄山", "滁州", "宿州", "池州",
					"淮南", "巢湖", "阜阳", "六安", "宣城", "亳州" }, { "福州", "厦门", "莆田", "三明",
					"泉州", "漳州", "南平", "龙岩", "宁德" }, { "南昌市", "景德镇", "九江", "鹰潭", "萍乡",
					"新馀", "赣州", "吉安", "宜春", "抚州", "上饶" }, { "济南", "青岛", "淄博", "枣庄",
					"东营", "烟台", "潍坊", "济宁", "泰安", "威海", "日照", "莱芜", "临沂", "德州", "聊城",
					"滨州", "菏泽" }, { "郑州", "开封", "洛阳", "平顶山", "安阳", "鹤壁", "新乡", "焦作",
					"濮阳", "许昌", "漯河", "三门峡", "南阳", "商丘", "信阳", "周口", "驻马店", "济源" },
			{ "武汉", "宜昌", "荆州", "襄樊", "黄石", "荆门", "黄冈", "十堰", "恩施", "潜江", "天门",
					"仙桃", "随州", "咸宁", "孝感", "鄂州" },
			{ "长沙", "常德", "株洲", "湘潭", "衡阳", "岳阳", "邵阳", "益阳", "娄底", "怀化", "郴州",
					"永州", "湘西", "张家界" },
			{ "广州", "深圳", "珠海", "汕头", "东莞", "中山", "佛山", "韶关", "江门", "湛江", "茂名",
					"肇庆", "惠州", "梅州", "汕尾", "河源", "阳江", "清远", "潮州", "揭阳", "云浮",
					"南宁", "柳州", "桂林", "梧州", "北海", "防城港", "钦州", "贵港", "玉林", "南宁地区",
					"柳州地区", "贺州", "百色", "河池" }, { "海口", "三亚" },
			{ "成都", "绵阳", "德阳", "自贡", "攀枝花", "广元", "内江", "乐山", "南充", "宜宾", "广安",
					"达川", "雅安", "眉山", "甘孜", "凉山", "泸州" }, { "贵阳", "六盘水", "遵义", "安顺",
					"铜仁", "黔西南", "毕节", "黔东南", "黔南" }, { "昆明", "大理", "曲靖", "玉溪", "昭通",
					"楚雄", "红河", "文山", "思茅", "西双版纳", "保山", "德宏", "丽江", "怒江", "迪庆",
					"临沧" }, { "拉萨", "日喀则", "山南", "林芝", "昌都", "阿里", "那曲" },
			{ "西安", "宝鸡", "咸阳", "铜川", "渭南", "延安", "榆林", "汉中", "安康", "商洛" },
			{ "兰州", "嘉峪关", "金昌", "白银", "天水", "酒泉", "张掖", "武威", "定西", "陇南", "平凉",
					"庆阳", "临夏", "甘南" }, { "银川", "石嘴山", "吴忠", "固原" },
			{ "西宁", "海东", "海南", "海北", "黄南", "玉树", "果洛", "海西" },
			{ "乌鲁木齐", "石河子", "克拉玛依", "伊犁", "巴音郭勒", "昌吉", "克孜勒苏柯尔克孜", "博尔塔拉",
					"吐鲁番", "哈密", "喀什", "和田", "阿克苏" }, { "香港" }, { "澳门" }, { "台湾" },
			{ "国外" } };

	private String schoolName = "";
	/**
	 * Set from the SCHOOLID extra in onCreate or from the chooser result, and sent with the
	 * displayed school name.
	 */
	private String applySchoolId = "";
	private String userName = "";
	private String areaProvince = "";
	private String areaCity = "";
	private String tel = "";
	private String subjecName = "";

	/**
	 * Stays null until a region is picked, and submit refuses to start while it is null or empty.
	 */
	private String province;

	private String city;

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				// Any earlier dialog is dismissed and dropped before a new one is built, so
				// repeated SHOW messages never stack two spinners.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}

				mProgressDialog = new ProgressDialog(FreeEvaluateActivity.this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage((String) msg.obj);
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				break;
			case DISMISS_PROGRESS_DIALOG:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case REFRESH_VIEW:
				// Shown on success; its confirm goes through mDialogCallbackImpl and finishes the
				// activity.
				FreeEvaluateSuccessfulDialog freeEvaluateSuccessfulDialog = new FreeEvaluateSuccessfulDialog(
						FreeEvaluateActivity.this);
				freeEvaluateSuccessfulDialog
						.setDialogCallback(mDialogCallbackImpl);
				freeEvaluateSuccessfulDialog.show();

				break;
			default:
				break;
			}
		};
	};

	private DatePickerDialog.OnDateSetListener mDateSetListenerLeaveSchool = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYearLeaveSchool = year;
			mMonthLeaveSchool = monthOfYear;
			mDayLeaveSchool = dayOfMonth;
			// The month is shifted by one only for display; for example, picking March gives
			// monthOfYear 2 and shows 3月, while 2 is what gets stored.
			mTextViewLeaveSchoolYear.setText(mYearLeaveSchool + "年"
					+ (mMonthLeaveSchool + 1) + "月");
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListenerWishSchool = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
		}
	};

	private DialogCallbackImpl mDialogCallbackImpl = new DialogCallbackImpl() {

		@Override
		public void confirm(String[] args) {
			// Closing the activity after the success dialog is confirmed returns the user to the
			// previous screen.
			FreeEvaluateActivity.this.finish();
		}

		@Override
		public void cancel() {

		}
	};

	private DialogCallbackImpl mDialogCallbackImplArea = new DialogCallbackImpl() {

		@Override
		public void confirm(String[] args) {
			try {
				// If args has fewer than two entries, the second read throws and is caught.
				// Province has already been set by then, while city keeps its old value.
				province = args[0];
				city = args[1];
				mTextViewArea.setText(province);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void cancel() {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_evaluate_activity);
		try {
			// getStringExtra returns null for a missing extra, so these fields can end up null
			// instead of keeping their "" initializers.
			schoolName = getIntent().getStringExtra("SCHOOLNAME");
			applySchoolId = getIntent().getStringExtra("SCHOOLID");
			subjecName = getIntent().getStringExtra(INTENT_KEY_SUBJECT_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();

		// Defaults the leaving date to today. Opened in March, for example, this stores month 2,
		// and the server receives that unless a later pick changes it.
		Calendar c = Calendar.getInstance();
		mYearLeaveSchool = c.get(Calendar.YEAR);
		mMonthLeaveSchool = c.get(Calendar.MONTH);
		mDayLeaveSchool = c.get(Calendar.DAY_OF_MONTH);

		mTextViewApplySchoolName.setText(schoolName);
		mEditTextApplySubject.setText(subjecName);
	}

	private void initViews() {
		mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
		mTextViewSubmit = (TextView) findViewById(R.id.textview_submit);
		mTextViewQuickDial = (TextView) findViewById(R.id.textview_quick_get_reply);

		mEditTextSchoolName = (EditText) findViewById(R.id.edittext_school_name);
		mEditTextSchoolSubject = (EditText) findViewById(R.id.edittext_school_subject);

		mTextViewLeaveSchoolYear = (TextView) findViewById(R.id.edittext_leave_school_year);
		mEditTextGPA = (EditText) findViewById(R.id.edittext_gpa);

		mTextViewApplySchoolName = (TextView) findViewById(R.id.edittext_apply_school_name);
		mEditTextApplySubject = (EditText) findViewById(R.id.edittext_apply_subject);

		mEditTextName = (EditText) findViewById(R.id.edittext_name);
		mEditTextTel = (EditText) findViewById(R.id.edittext_tel);
		mEditTextEmail = (EditText) findViewById(R.id.edittext_email);

		mTextViewChoolseLearveSchoolYear = (TextView) findViewById(R.id.textview_choose_leave_school_year);

		mTextViewChooseArea = (TextView) findViewById(R.id.textview_choose_area);
		mTextViewArea = (TextView) findViewById(R.id.textview_area);
		mTextViewChooseApplySchoolName = (TextView) findViewById(R.id.textview_choose_apply_school_name);

		mImageViewBack.setOnClickListener(this);
		mTextViewSubmit.setOnClickListener(this);
		mTextViewQuickDial.setOnClickListener(this);

		mTextViewLeaveSchoolYear.setOnClickListener(this);
		mTextViewChoolseLearveSchoolYear.setOnClickListener(this);

		mTextViewChooseArea.setOnClickListener(this);
		mTextViewArea.setOnClickListener(this);
		mTextViewChooseApplySchoolName.setOnClickListener(this);
		mTextViewApplySchoolName.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Built for every click but only used by the school chooser branch.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.imageview_back:
			FreeEvaluateActivity.this.finish();
			break;
		case R.id.textview_quick_get_reply:
			new CallDialog(this, "免费拨打电话\n咨询留学问题", "4000-000-000").show();
			break;
		case R.id.textview_submit:
			String name = mEditTextName.getText().toString();
			String tel = mEditTextTel.getText().toString();
			// Email, current school, GPA and the rest are optional here; only name, phone and a
			// picked region block submission. Each failure shows a toast and returns without
			// starting the thread.
			if (name == null || "".equals(name)) {
				Utils.showTost(FreeEvaluateActivity.this, "请输入姓名!");
				return;
			} else if (tel == null || "".equals(tel)) {
				Utils.showTost(FreeEvaluateActivity.this, "请输入电话!");
				return;
			} else if (province == null || "".equals(province)) {
				Utils.showTost(FreeEvaluateActivity.this, "请选择地区!");
				return;
			} else {
				(new FreeEvaluateThread()).start();
			}

			break;
		case R.id.textview_area:
		case R.id.textview_choose_area:
			// The dialog always opens with the first province checked, whatever was picked before.
			// Tapping an entry sets province and closes the dialog right away, without a confirm
			// button.
			new AlertDialog.Builder(this).setTitle("选择地区")

					.setSingleChoiceItems(mProvinces, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									province = mProvinces[which];
									mTextViewArea.setText(province);
									dialog.dismiss();
								}
							}).show();
			break;
		// Request code 0 here must match the case in onActivityResult, or the chosen school is
		// never read back.
		case R.id.edittext_apply_school_name:
		case R.id.textview_choose_apply_school_name:
			intent.setClass(this, ChooseSchoolActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.edittext_leave_school_year:
		case R.id.textview_choose_leave_school_year:
			// Hands the leaving-year label to the shared picker helper, which is given the view to
			// update.
			com.evtetec.uker.utils.Utils
					.showDateTimePicker(this, v, mTextViewLeaveSchoolYear);
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser leaves the current school and id untouched. If data is null on
		// RESULT_OK, the NullPointerException is caught and the fields also stay unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				try {
					schoolName = data.getStringExtra("SCHOOLNAME");
					applySchoolId = data.getStringExtra("SCHOOLID");
					mTextViewApplySchoolName.setText(schoolName);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
	}

	// Depth-first search for the first DatePicker in the view hierarchy.
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			// The child count is read once before the loop. The first match wins, checking each
			// child before descending into its subtree.
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	private class FreeEvaluateThread extends Thread {

		@Override
		public void run() {
			super.run();
			// The spinner message goes out first, so the dialog is queued before the blocking
			// network call starts.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据提交中...";
			myHandler.sendMessage(msg);
			// Year and month are sent as decimal strings, with the month still zero-based. The
			// field text is read on this worker thread at send time, so edits made after the tap
			// can still be included.
			try {
				// 提交成功时服务器回一个数组；出错时是 {"myerror":...}，解析会抛出
				new JSONArray(WrapperInterFace
						.setFreeEvaluate(
								FreeEvaluateActivity.this,
								mEditTextName.getText().toString(),
								mEditTextTel.getText().toString(),
								mEditTextEmail.getText().toString(),
								mEditTextSchoolName.getText().toString(),
								mEditTextSchoolSubject.getText().toString(),
								"" + mYearLeaveSchool, ""
										+ mMonthLeaveSchool, mEditTextGPA
										.getText().toString(),
								mTextViewApplySchoolName.getText().toString(),
								applySchoolId,
								mEditTextApplySubject.getText().toString(),
								province, ""));
				System.out.println("****mYearLeaveSchool="
						+ mYearLeaveSchool + ",mMonthLeaveSchool="
						+ mMonthLeaveSchool);
				// REFRESH_VIEW is queued before DISMISS_PROGRESS_DIALOG, so the handler builds
				// the success dialog first and only then dismisses the progress spinner.
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			} catch (Exception e) {
				e.printStackTrace();
				// Toasts need the UI thread, so the failure message is posted there instead of
				// shown from the worker.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showTost(FreeEvaluateActivity.this, "提交失败，请重试");
					}
				});
			}
			// Sent after both success and failure, so the spinner is always closed once the
			// request ends.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
