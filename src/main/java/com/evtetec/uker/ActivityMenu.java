/*
 * Builds a three-column grid inside a focusable popup when the activity is created, and toggles
 * that popup with the menu key. getMenuAdapter maps labels to icons for the grid. Tapping an item
 * starts one of two activities or shows a CallDialog, then closes the popup. While the popup is
 * showing it has focus, so keys go to the grid's key listener, which closes it on back or menu. No
 * content view is set here, so the layout in use must contain a view with id imageview_back to
 * anchor the popup.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityMenu extends Activity {
	
	private GridView mGridViewMenu;
	private PopupWindow mPopupWindowMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMenu();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("dream", "***on key down");
		boolean handled = false;
		
        // The menu key counts as handled even when the popup was never built, so it never reaches
        // the superclass.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
        	Log.d("dream", "***click menu");
        	
            if (mPopupWindowMenu != null) {
                if (!mPopupWindowMenu.isShowing()) {
                	// The anchor view only supplies the window; the popup is placed at the bottom
                	// centre with zero offsets.
                	mPopupWindowMenu.showAtLocation((View) findViewById(R.id.imageview_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    mPopupWindowMenu.dismiss();
                }
            }
            handled = true;
        } else {
        	handled= super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }
	
	private void initMenu() {
		mGridViewMenu = new GridView(this);  
		mGridViewMenu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridViewMenu.setNumColumns(3);
		mGridViewMenu.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridViewMenu.setVerticalSpacing(1);
		mGridViewMenu.setHorizontalSpacing(1);
		mGridViewMenu.setGravity(Gravity.CENTER);
		mGridViewMenu.setBackgroundResource(R.drawable.menu_bg);
		// Labels and icons are matched by index, for example position 0 gets "0-3岁" and
		// menu_free_evaluate_default. The icon array must be at least as long as the label array,
		// because getMenuAdapter indexes it using the label array's bounds.
		mGridViewMenu.setAdapter(getMenuAdapter( new String[]{"0-3岁", "4-6岁", "7-9岁"}, new int[]{R.drawable.menu_free_evaluate_default, R.drawable.menu_free_apply_default, R.drawable.menu_call_default}));
		mGridViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each case closes the popup only after its action starts without throwing.
				switch (position) {
					case 0://免费评估
						try {
							Intent intent = new Intent();
							intent.setClass(ActivityMenu.this, FreeEvaluateActivity.class);
							startActivity(intent);
							mPopupWindowMenu.dismiss();
						} catch(Exception ex) {
							ex.printStackTrace();
						}
						break;
					case 1://预约申请
						try {
							Intent intent = new Intent();
							intent.setClass(ActivityMenu.this, FreeApplyActivity.class);
							startActivity(intent);
							mPopupWindowMenu.dismiss();
						} catch(Exception ex) {
							ex.printStackTrace();
						}
						break;
					case 2://免费拨打电话
						try {
							// CallDialog receives the prompt text and the number to show.
							CallDialog callDialog = new CallDialog(ActivityMenu.this, "免费拨打电话\n咨询留学问题", "4000-000-000");
							callDialog.show();
							mPopupWindowMenu.dismiss();
						} catch(Exception ex) {
							ex.printStackTrace();
						}
						break;
					default:
						break;
				}
			}
		});
		// Without touch-mode focus the grid would not receive key events while the popup is open.
		mGridViewMenu.setFocusableInTouchMode(true);
		mGridViewMenu.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back only closes the popup when it is showing; in every other case false passes
				// the key on.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && mPopupWindowMenu.isShowing()) {
					mPopupWindowMenu.dismiss();
					return true;
				} else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					mPopupWindowMenu.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		// The popup is full width, and its height wraps the grid's rows.
		mPopupWindowMenu = new PopupWindow(mGridViewMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup takes key input, which lets the grid's key listener see back and menu.
		mPopupWindowMenu.setFocusable(true);
		mPopupWindowMenu.update();
		mPopupWindowMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
	}
	
	private SimpleAdapter getMenuAdapter(String[] menuNameArray, int[] imageResourceArray) {
		// Each row is a map with the keys itemImage and itemText. SimpleAdapter binds these keys,
		// in array order, to item_image and item_text inside item_menu, and loads the Integer
		// values as drawable resources.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map= new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		SimpleAdapter simperAdapter = new SimpleAdapter(this, data,
				R.layout.item_menu, new String[] { "itemImage", "itemText" },
				new int[] { R.id.item_image, R.id.item_text });
		return simperAdapter;
	}
}
