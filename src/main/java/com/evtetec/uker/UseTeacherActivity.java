/*
 * A swipeable walkthrough screen: horizontal flings step a ViewFlipper forward or back through its
 * panels, a row of seven dot images marks which panel is showing, and tapping any of the eight
 * labelled text views leaves the screen. Every touch is passed to a GestureDetector that calls
 * back into onFling, which moves the flipper, updates currentPosition and then calls
 * setPositionImage to redraw the dots. The isFromMore flag is read once in onCreate and decides in
 * onClick whether MoreActivity or MainActivity opens. Views must be bound by initViews before any
 * gesture or click arrives, because both handlers use the fields without null checks.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class UseTeacherActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener {
	/**
	 * Intent extra key read in onCreate; a true value sends the user to MoreActivity on exit, and
	 * absent or false sends them to MainActivity.
	 */
	public static String INTENT_KEY_IS_FROM_MORE = "is_from_more";

	/**
	 * One-based index of the visible panel, kept between 1 and 7 by the bounds checks in onFling;
	 * setPositionImage maps it onto the seven dots.
	 */
	private int currentPosition = 1;

	private static final int REFRESH_TITLE_IMAGE = 1;

	private GestureDetector mGestureDetector;

	private ViewFlipper mViewFlipper;
	private ImageView mImageViewPosition1;
	private ImageView mImageViewPosition2;
	private ImageView mImageViewPosition3;
	private ImageView mImageViewPosition4;
	private ImageView mImageViewPosition5;
	private ImageView mImageViewPosition6;
	private TextView mTextViewJump1;
	private TextView mTextViewJump2;
	private TextView mTextViewJump3;
	private TextView mTextViewJump4;
	private TextView mTextViewJump5;
	private TextView mTextViewJump;
	private TextView mTextViewStartUse;
	private TextView mTextViewJump0;

	private ImageView mImageViewPosition0;

	/**
	 * Copied from the launching intent in onCreate and only read afterwards, in onClick.
	 */
	private boolean isFromMore = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_teacher_activity);
		// Defaults to false when the extra is missing, so an intent with no extras goes to
		// MainActivity.
		isFromMore = getIntent().getBooleanExtra(INTENT_KEY_IS_FROM_MORE,
				false);
		initViews();

		// The activity itself is the listener, so the detector's fling callback lands in onFling
		// below; this must run after initViews because touches reach the detector right away.
		mGestureDetector = new GestureDetector(this);// 声明手势
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper_top);
		mImageViewPosition1 = (ImageView) findViewById(R.id.imageview_point_1);
		mImageViewPosition2 = (ImageView) findViewById(R.id.imageview_point_2);
		mImageViewPosition3 = (ImageView) findViewById(R.id.imageview_point_3);
		mImageViewPosition4 = (ImageView) findViewById(R.id.imageview_point_4);
		mImageViewPosition5 = (ImageView) findViewById(R.id.imageview_point_5);
		mImageViewPosition6 = (ImageView) findViewById(R.id.imageview_point_6);

		mTextViewJump1 = (TextView) findViewById(R.id.textview_teacher_jump1);
		mTextViewJump2 = (TextView) findViewById(R.id.textview_teacher_jump2);
		mTextViewJump3 = (TextView) findViewById(R.id.textview_teacher_jump3);
		mTextViewJump4 = (TextView) findViewById(R.id.textview_teacher_jump4);
		mTextViewJump5 = (TextView) findViewById(R.id.textview_teacher_jump5);
		mTextViewJump = (TextView) findViewById(R.id.textview_teacher_jump);
		mTextViewStartUse = (TextView) findViewById(R.id.textview_start_use);

		mImageViewPosition0 = (ImageView) findViewById(R.id.imageview_point_0);
		mTextViewJump0 = (TextView) findViewById(R.id.textview_teacher_jump0);

		mTextViewJump1.setOnClickListener(this);
		mTextViewJump2.setOnClickListener(this);
		mTextViewJump3.setOnClickListener(this);
		mTextViewJump4.setOnClickListener(this);
		mTextViewJump5.setOnClickListener(this);
		mTextViewJump.setOnClickListener(this);
		mTextViewJump0.setOnClickListener(this);

		mTextViewStartUse.setOnClickListener(this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		System.out.println("****onFling***");
		boolean returnValue = false;
		if (e1 != null && e2 != null) {
			// A finger moving right to left (start x greater than end x) means forward; forward is
			// allowed only while currentPosition is below 7, so the count tops out at 7.
			if ((e1.getX() > e2.getX()) && currentPosition < 7) {
				mViewFlipper.setInAnimation(getApplicationContext(),
						R.anim.push_left_in);
				mViewFlipper.setOutAnimation(getApplicationContext(),
						R.anim.push_left_out);
				mViewFlipper.showNext();
				// Incremented after showNext so the dot matches the panel now showing, e.g. 2
				// becomes 3 and setPositionImage lights the third dot.
				currentPosition++;
				setPositionImage();
				// After the forward slide, the flipper is left with the right-side animations set.
				mViewFlipper.setInAnimation(getApplicationContext(),
						R.anim.push_right_in);
				mViewFlipper.setOutAnimation(getApplicationContext(),
						R.anim.push_right_out);
				returnValue = true;
			} else if ((e1.getX() < e2.getX()) && currentPosition > 1) {
				mViewFlipper.setInAnimation(getApplicationContext(),
						R.anim.push_right_in);
				mViewFlipper.setOutAnimation(getApplicationContext(),
						R.anim.push_right_out);
				mViewFlipper.showPrevious();
				currentPosition--;
				setPositionImage();
				// Mirrors the forward branch, leaving the left-side animations set after a
				// backward slide.
				mViewFlipper.setInAnimation(getApplicationContext(),
						R.anim.push_left_in);
				mViewFlipper.setOutAnimation(getApplicationContext(),
						R.anim.push_left_out);
				returnValue = true;
			}
		}

		return returnValue;
	}

	/**
	 * 根据当前指向设置相应的位置
	 */
	private void setPositionImage() {
		// Resets all dots first so that only one stays highlighted; the switch then marks a single
		// dot.
		mImageViewPosition0.setBackgroundResource(R.drawable.point_normal);
		mImageViewPosition1.setBackgroundResource(R.drawable.point_normal);
		mImageViewPosition2.setBackgroundResource(R.drawable.point_normal);
		mImageViewPosition3.setBackgroundResource(R.drawable.point_normal);
		mImageViewPosition4.setBackgroundResource(R.drawable.point_normal);
		mImageViewPosition5.setBackgroundResource(R.drawable.point_normal);
		mImageViewPosition6.setBackgroundResource(R.drawable.point_normal);

		// Dot views are offset by one from the position, e.g. position 1 lights dot 0 and position
		// 7 lights dot 6; any other value leaves every dot normal.
		switch (currentPosition) {
		case 1:
			mImageViewPosition0.setBackgroundResource(R.drawable.point_press);
			break;
		case 2:
			mImageViewPosition1.setBackgroundResource(R.drawable.point_press);
			break;
		case 3:
			mImageViewPosition2.setBackgroundResource(R.drawable.point_press);
			break;
		case 4:
			mImageViewPosition3.setBackgroundResource(R.drawable.point_press);
			break;
		case 5:
			mImageViewPosition4.setBackgroundResource(R.drawable.point_press);
			break;
		case 6:
			mImageViewPosition5.setBackgroundResource(R.drawable.point_press);
			break;
		case 7:
			mImageViewPosition6.setBackgroundResource(R.drawable.point_press);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("***previous review ontouch");
		// Returns whether the detector used the event, so a fling it consumed counts as handled.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Lets the normal dispatch reach child views such as the clickable text views first, then
		// also feeds the same event to the detector, so swipes that start on a child still
		// register.
		super.dispatchTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev);
	}
	

	/**
	 * On REFRESH_TITLE_IMAGE it advances the flipper with the left slide, restores the right-side
	 * animations and queues the same message again 10000 ms later, so once started it repeats
	 * every ten seconds.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case REFRESH_TITLE_IMAGE:
				try {
					mViewFlipper.setInAnimation(getApplicationContext(),
							R.anim.push_left_in);
					mViewFlipper.setOutAnimation(getApplicationContext(),
							R.anim.push_left_out);
					mViewFlipper.showNext();
					mViewFlipper.setInAnimation(getApplicationContext(),
							R.anim.push_right_in);
					mViewFlipper.setOutAnimation(getApplicationContext(),
							R.anim.push_right_out);
					// Re-sending from inside the handler is what keeps the cycle going; an
					// exception thrown before this line stops it.
					sendEmptyMessageDelayed(REFRESH_TITLE_IMAGE, 10000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.textview_teacher_jump0:
		case R.id.textview_teacher_jump1:
		case R.id.textview_teacher_jump2:
		case R.id.textview_teacher_jump3:
		case R.id.textview_teacher_jump4:
		case R.id.textview_teacher_jump5:
		case R.id.textview_start_use:
		case R.id.textview_teacher_jump:
			// All eight text views share one exit path; only the isFromMore flag picks the target
			// screen.
			if (isFromMore) {
				intent.setClass(this, MoreActivity.class);
			} else {
				intent.setClass(this, MainActivity.class);
			}
			// CLEAR_TOP closes activities above the target if it is already in the task, and
			// NEW_TASK starts it in its own task when needed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so Back from the target does not
			// return here.
			finish();
			break;
		default:
			break;
		}

	}
}
