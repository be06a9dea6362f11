/*
 * The main drawing screen. It sets up a Sketchpad canvas, a ColorPalette and a tool strip with
 * pen, spray, eraser and color buttons, and it handles the options-menu actions for new, save,
 * history, template, share and settings. The tool buttons share two fields, m_selectIndex and
 * m_penMode, so the canvas and palette listeners can close the pop-out toolbars and highlight the
 * tool that was active again. Blank, gallery and camera documents go through WrapperCreate, and
 * history loads go through onActivityResult, so unsaved strokes can be offered for saving first.
 * Saving goes through WrapperSave, which records files in HistoryDatabase; that database is opened
 * in onCreate and closed in onDestroy.
 */
package com.solterix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.base.ArgOnClickListener;
import com.waps.AdView;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Doodle extends Activity {
	// 新建菜单
	public static final int ITEM_CREATE = Menu.FIRST;
	// 保存菜单
	public static final int ITEM_SAVE = Menu.FIRST + 1;
	// 历史菜单
	public static final int ITEM_HISTORY = Menu.FIRST + 2;
	// 分享菜单
	public static final int ITEM_SHARE = Menu.FIRST + 3;
	// 模板菜单
	public static final int ITEM_TEMPLATE = Menu.FIRST + 4;
	// 设置菜单
	public static final int ITEM_SETTING = Menu.FIRST + 5;

	// 调用照相机返回图片文件
	public static final int RESULT_CAPTURE_IMAGE = 1;
	// 调用相册返回照片文件
	public static final int RESULT_STORE_IMAGE = 2;
	// intent的类型
	public static final String IMAGE_UNSPECIFIED = "image/*";

	// 对话框
	// 进度对话框
	public static final int DIALOG_PROGRESS = 1;

	// 返回码
	// 打开历史activity的返回码
	public static final int HISTORY_ACTIVITY = 0;
	/**
	 * Values of the "type" key in the Bundles the handler receives. They reuse numbers that the
	 * request and dialog codes also use, but each set is only compared inside its own switch.
	 */
	public static final int WEIBO_AUTH = 1;
	public static final int WEIBO_SEND = 2;
	public static final int WEIBO_GETTOKEN = 3;

	private EditText m_ShareEdit;
	ColorPalette m_ColorPalette; // 调色板
	Sketchpad m_Sketchpad; // 画板
	/**
	 * The sub-pen last picked from the pen toolbar: 0 for pen1, 2 for pen2 or 4 for pen3. The pen
	 * box passes it back to the canvas when it is reselected, so returning from spray or eraser
	 * resumes the same pen.
	 */
	int m_penMode = 0;
	
	RadioGroup m_RadioGroup;
	ImageView m_penBox;
	ImageView m_penBox1;
	ImageView m_penBox2;
	ImageView m_penBox3;
	ImageView m_sprayBox;
	ImageView m_eraseBox;
	ImageView m_colorBox;
	ImageView m_moreBox;
	
	RadioGroup m_RadioGroup2;
	/**
	 * Which main tool is highlighted: 0 for pen, 2 for spray, 3 for eraser. The canvas and palette
	 * listeners read it to restore that tool's highlight after they close the toolbars. The color
	 * box never changes it.
	 */
	int m_selectIndex=0;

	EditText m_SinaAccount;
	
	SeekBar m_SeekBar1;

	SeekBar m_SeekBar2;
	
	Spinner m_PenThick;

	/**
	 * Holds the latest share popup, so the click handlers created with it can dismiss it.
	 */
	PopupWindow m_PopupWindow;
	/**
	 * Shows the toasts and the two-button confirm dialogs used throughout the activity.
	 */
	MessageBox m_MessageBox;

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		// Pairs with the open call in onCreate, so the database stays open for the activity's
		// whole life.
		HistoryDatabase.getInstance().close();
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Created first, so every later step and listener in onCreate can report through it.
		m_MessageBox = new MessageBox(this);

		// 数据库初始化
		HistoryDatabase.getInstance().open(this);
		// The database is opened just above, before ClientUpload or any listener can use it.
		DataCenter.getInstance().SetAppContext(this);
		ClientUpload.getInstance().clientLanuchUpload();
		// 客户端进行登陆服务器
		ClientUpload.getInstance().Login();
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = 4;

		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.main);
		
		//广告内容
		LinearLayout AdInfo = (LinearLayout) findViewById(R.id.AdLinearLayout);
		AdView adView = new AdView(this,AdInfo);
		adView.DisplayAd();

		LinearLayout mainL = (LinearLayout) findViewById(R.id.main);
		mainL.setBackgroundColor(Color.WHITE);

		// 初始化并设置undo
		ImageView undo = (ImageView) findViewById(R.id.undo);
		// Each undo tap is passed straight to the canvas.
		undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_Sketchpad.unDo();
			}
		});

		// 初始化并设置画板
		m_Sketchpad = (Sketchpad) findViewById(R.id.imageView1);
		// The starting stroke width, used until either seek bar moves.
		m_Sketchpad.SetStrokeWidth(4);

		// 初始化并设置调色板
		m_ColorPalette = (ColorPalette) findViewById(R.id.colorpallette);
		// Starts the canvas on the palette's current color, so the two agree before the first
		// color change.
		m_Sketchpad.SetColor(m_ColorPalette.GetColor());
		
		// Runs for every touch event on the canvas, moves included. It closes all three pop-out
		// toolbars, then highlights the active tool again using m_selectIndex.
		m_Sketchpad.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				try {

					XmlResourceParser xpp = getResources().getXml(
							R.drawable.mini_btn_blue_4_round);
					try {
						Drawable drawable = Drawable.createFromXml(
								getResources(), xpp);
						xpp.close();
						
						LinearLayout toolbar_pen = (LinearLayout)findViewById(R.id.toolbar_pen);
						toolbar_pen.setVisibility(View.GONE);
						LinearLayout toolbar_color = (LinearLayout)findViewById(R.id.toolbar_color);
						toolbar_color.setVisibility(View.GONE);
						LinearLayout toolbar_erase = (LinearLayout)findViewById(R.id.toolbar_erase);
						toolbar_erase.setVisibility(View.GONE);
						// When index 3 (eraser) is active, eraser mode is set again. The color box
						// highlight is always cleared, because touching the canvas ends color
						// picking.
						if(m_selectIndex ==0){
							m_penBox.setBackgroundDrawable(drawable);
						}
						else if(m_selectIndex ==2){
							m_sprayBox.setBackgroundDrawable(drawable);
						}
						else if(m_selectIndex ==3){
							// 橡皮模式
							m_Sketchpad.SetDrawMode(3);
							m_eraseBox.setBackgroundDrawable(drawable);
						}
						
						m_colorBox.setBackgroundDrawable(null);
					} catch (XmlPullParserException e) {
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Returning false leaves the event unconsumed, so the Sketchpad's own touch
				// handling still draws the stroke.
				return false;
			}
		});

		// 调色板设置笔刷改变监听
		m_ColorPalette.SetOnColorChangeListener(new OnColorChangeListener() {
			@Override
			void OnColorChange(int nColor) {
				Log.i("Doodle",
						"SetOnPencileChangeListener: set sketchpad line color...");
				// Picking a color closes the color toolbar and applies the color. It then runs the
				// same highlight routine as a canvas touch, so the previous tool looks selected
				// again.
				LinearLayout toolbar_color = (LinearLayout)findViewById(R.id.toolbar_color);
				toolbar_color.setVisibility(View.GONE);
				
				m_Sketchpad.SetColor(nColor);
				try {

					XmlPullParser xpp = getResources().getXml(
							R.drawable.mini_btn_blue_4_round);
					try {
						Drawable drawable = Drawable.createFromXml(
								getResources(), xpp);
						
						LinearLayout toolbar_pen = (LinearLayout)findViewById(R.id.toolbar_pen);
						toolbar_pen.setVisibility(View.GONE);
						LinearLayout toolbar_color1 = (LinearLayout)findViewById(R.id.toolbar_color);
						toolbar_color1.setVisibility(View.GONE);
						LinearLayout toolbar_erase = (LinearLayout)findViewById(R.id.toolbar_erase);
						toolbar_erase.setVisibility(View.GONE);
						if(m_selectIndex ==0){
							m_penBox.setBackgroundDrawable(drawable);
						}
						else if(m_selectIndex ==2){
							m_sprayBox.setBackgroundDrawable(drawable);
						}
						else if(m_selectIndex ==3){
							// 橡皮模式
							m_Sketchpad.SetDrawMode(3);
							m_eraseBox.setBackgroundDrawable(drawable);
						}
						
						m_colorBox.setBackgroundDrawable(null);
					} catch (XmlPullParserException e) {
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		m_SeekBar1 = (SeekBar) findViewById(R.id.seekBar1);

		m_SeekBar2 = (SeekBar) findViewById(R.id.seekBar2);

		// The two seek bars mirror each other, so whichever one moves, both show the same value.
		m_SeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_SeekBar2.setProgress(progress);
				// Width is progress plus one, so that progress 0 still draws: progress 0 gives
				// width 1, and progress 9 gives width 10.
				m_Sketchpad.SetStrokeWidth(progress + 1);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		m_SeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_SeekBar1.setProgress(progress);
				m_Sketchpad.SetStrokeWidth(progress + 1);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

		});

		// Runs last. The tool ImageView fields stay null until this call, but the canvas and
		// palette listeners that read them only fire after onCreate returns.
		InitToolbar();
	}

	/**
	 * Read by the pen box listener to decide which sub-pen button to highlight.
	 */
	int getPenMode() {
		return m_penMode;
	}

	/**
	 * Finds the tool views and attaches one touch listener to each. Every main tool listener shows
	 * its own toolbar, hides the others, and moves the shared round highlight drawable onto
	 * itself.
	 */
	void InitToolbar() {

		// 工具栏按钮
		m_penBox = (ImageView) findViewById(R.id.pen);
		m_sprayBox = (ImageView) findViewById(R.id.spray);
		m_eraseBox = (ImageView) findViewById(R.id.erase);
		m_colorBox = (ImageView) findViewById(R.id.color);
		m_moreBox = (ImageView) findViewById(R.id.more);

		m_penBox1 = (ImageView) findViewById(R.id.pen1);
		m_penBox2 = (ImageView) findViewById(R.id.pen2);
		m_penBox3 = (ImageView) findViewById(R.id.pen3);

		// pen1 selects draw mode 0. It swaps the main pen icon, closes the pen toolbar and records
		// the mode in m_penMode.
		m_penBox1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				LinearLayout toolbar_pen = (LinearLayout)findViewById(R.id.toolbar_pen);
				toolbar_pen.setVisibility(View.GONE);

				m_penBox.setImageDrawable(getResources().getDrawable(
						R.drawable.pencil1));
				m_Sketchpad.SetDrawMode(0);
				m_penMode = 0;
				
				return false;
			}
		});

		m_penBox2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LinearLayout toolbar_pen = (LinearLayout)findViewById(R.id.toolbar_pen);
				toolbar_pen.setVisibility(View.GONE);

				m_penBox.setImageDrawable(getResources().getDrawable(
						R.drawable.pencil2));

				// pen2 uses draw mode 2 and its own icon. Apart from that it behaves like pen1.
				m_Sketchpad.SetDrawMode(2);
				m_penMode = 2;
				return false;
			}
		});

		m_penBox3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LinearLayout toolbar_pen = (LinearLayout)findViewById(R.id.toolbar_pen);
				toolbar_pen.setVisibility(View.GONE);

				m_penBox.setImageDrawable(getResources().getDrawable(
						R.drawable.pencil3));
	
				// pen3 maps to draw mode 4, not 3, because mode 3 is the eraser.
				m_Sketchpad.SetDrawMode(4);
				m_penMode = 4;
				return false;
			}
		});

		// 铅笔
		m_penBox.setOnTouchListener(new View.OnTouchListener() {

			// Shows the pen toolbar with the remembered sub-pen highlighted. Mode 0 highlights
			// pen1, mode 2 highlights pen2, and any other value highlights pen3 (mode 4).
			public boolean onTouch(View v, MotionEvent event) {
				try {

					XmlPullParser xpp = getResources().getXml(
							R.drawable.mini_btn_blue_4_round);
					try {
						Drawable drawable = Drawable.createFromXml(
								getResources(), xpp);

						// 高亮当前选中的笔型
						if (getPenMode() == 0) {
							m_penBox1.setBackgroundDrawable(drawable);
							m_penBox2.setBackgroundDrawable(null);
							m_penBox3.setBackgroundDrawable(null);

						} else if (getPenMode() == 2) {
							m_penBox1.setBackgroundDrawable(null);
							m_penBox2.setBackgroundDrawable(drawable);
							m_penBox3.setBackgroundDrawable(null);
						} else {
							m_penBox1.setBackgroundDrawable(null);
							m_penBox2.setBackgroundDrawable(null);
							m_penBox3.setBackgroundDrawable(drawable);
						}
						
						LinearLayout toolbar_pen = (LinearLayout)findViewById(R.id.toolbar_pen);
						toolbar_pen.setVisibility(View.VISIBLE);
						LinearLayout toolbar_color = (LinearLayout)findViewById(R.id.toolbar_color);
						toolbar_color.setVisibility(View.GONE);
						LinearLayout toolbar_erase = (LinearLayout)findViewById(R.id.toolbar_erase);
						toolbar_erase.setVisibility(View.GONE);
						m_penBox.setBackgroundDrawable(drawable);
						m_sprayBox.setBackgroundDrawable(null);
						m_eraseBox.setBackgroundDrawable(null);
						m_colorBox.setBackgroundDrawable(null);

						// Restores the last sub-pen's mode, so leaving spray (mode 1) or eraser
						// (mode 3) and coming back keeps the earlier pen.
						m_Sketchpad.SetDrawMode(m_penMode);

						m_selectIndex = 0;
						
					} catch (XmlPullParserException e) {
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				return false;
			}
		});

		// 喷枪
		m_sprayBox.setOnTouchListener(new View.OnTouchListener() {
			// Spray sets draw mode 1 and opens the color toolbar rather than a toolbar of its own.
			public boolean onTouch(View v, MotionEvent event) {
				try {

					XmlPullParser xpp = getResources().getXml(
							R.drawable.mini_btn_blue_4_round);
					try {
						Drawable drawable = Drawable.createFromXml(
								getResources(), xpp);

						LinearLayout toolbar_pen = (LinearLayout)findViewById(R.id.toolbar_pen);
						toolbar_pen.setVisibility(View.GONE);
						LinearLayout toolbar_erase = (LinearLayout)findViewById(R.id.toolbar_erase);
						toolbar_erase.setVisibility(View.GONE);
						LinearLayout toolbar_color = (LinearLayout)findViewById(R.id.toolbar_color);
						toolbar_color.setVisibility(View.VISIBLE);
						
						m_penBox.setBackgroundDrawable(null);
						m_sprayBox.setBackgroundDrawable(drawable);
						m_eraseBox.setBackgroundDrawable(null);
						m_colorBox.setBackgroundDrawable(null);
						m_Sketchpad.SetDrawMode(1);

						
						m_selectIndex = 2;
					} catch (XmlPullParserException e) {
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				return false;
			}
		});

		// 橡皮
		m_eraseBox.setOnTouchListener(new View.OnTouchListener() {

			// Eraser sets draw mode 3, opens the erase toolbar and records index 3. Canvas touches
			// re-assert mode 3 while this index stays set.
			public boolean onTouch(View v, MotionEvent event) {
				try {

					XmlPullParser xpp = getResources().getXml(
							R.drawable.mini_btn_blue_4_round);
					try {
						Drawable drawable = Drawable.createFromXml(
								getResources(), xpp);

						LinearLayout toolbar_pen = (LinearLayout)findViewById(R.id.toolbar_pen);
						toolbar_pen.setVisibility(View.GONE);
					
						LinearLayout toolbar_color = (LinearLayout)findViewById(R.id.toolbar_color);
						toolbar_color.setVisibility(View.GONE);
						LinearLayout toolbar_erase = (LinearLayout)findViewById(R.id.toolbar_erase);
						toolbar_erase.setVisibility(View.VISIBLE);
						
						m_penBox.setBackgroundDrawable(null);
						m_sprayBox.setBackgroundDrawable(null);
						m_eraseBox.setBackgroundDrawable(drawable);
						m_colorBox.setBackgroundDrawable(null);

						m_Sketchpad.SetDrawMode(3);
						m_selectIndex= 3;
					} catch (XmlPullParserException e) {
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
		});

		// 颜色
		m_colorBox.setOnTouchListener(new View.OnTouchListener() {

			// Only opens the color toolbar and moves the highlight. The draw mode and
			// m_selectIndex are left alone, so the previous tool keeps working.
			public boolean onTouch(View v, MotionEvent event) {
				try {

					XmlPullParser xpp = getResources().getXml(
							R.drawable.mini_btn_blue_4_round);
					try {
						Drawable drawable = Drawable.createFromXml(
								getResources(), xpp);

						LinearLayout toolbar_pen = (LinearLayout)findViewById(R.id.toolbar_pen);
						toolbar_pen.setVisibility(View.GONE);
						LinearLayout toolbar_erase = (LinearLayout)findViewById(R.id.toolbar_erase);
						toolbar_erase.setVisibility(View.GONE);
						LinearLayout toolbar_color = (LinearLayout)findViewById(R.id.toolbar_color);
						toolbar_color.setVisibility(View.VISIBLE);
						m_penBox.setBackgroundDrawable(null);
						m_sprayBox.setBackgroundDrawable(null);
						m_eraseBox.setBackgroundDrawable(null);
						m_colorBox.setBackgroundDrawable(drawable);

					} catch (XmlPullParserException e) {
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
		});

		// Opens the same options menu as the device menu key.
		m_moreBox.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				openOptionsMenu();
				return false;
			}
		});

	}

	/**
	 * All items use order 0, so they appear in the order they are added. Returning true lets the
	 * menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 给菜单添加按钮
		super.onCreateOptionsMenu(menu);
		// 历史
		menu.add(0, ITEM_HISTORY, 0, "历史").setIcon(
				android.R.drawable.ic_menu_view);
		// 分享
		menu.add(0, ITEM_SHARE, 0, "分享").setIcon(
				android.R.drawable.ic_menu_share);
		// 新建
		menu.add(0, ITEM_CREATE, 0, "新建").setIcon(
				android.R.drawable.ic_menu_add);
		// 模板
		menu.add(0, ITEM_TEMPLATE, 0, "模板").setIcon(
				android.R.drawable.ic_menu_gallery);
		// 保存
		menu.add(0, ITEM_SAVE, 0, "保存").setIcon(
				android.R.drawable.ic_menu_save);
		// 设置
		menu.add(0, ITEM_SETTING, 0, "设置").setIcon(
				android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Dispatches on the ITEM_* ids given in onCreateOptionsMenu.
		switch (item.getItemId()) {
		case ITEM_CREATE:
			showNewDocDialog();
			break;
		case ITEM_HISTORY:
			intent = new Intent(this, History.class);
			// History answers through onActivityResult under request code HISTORY_ACTIVITY.
			startActivityForResult(intent, Doodle.HISTORY_ACTIVITY);
			break;
		case ITEM_SHARE: {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popWindow = layoutInflater.inflate(
					R.layout.sharepopwindow, null);
			// The popup covers the screen, and a tap on its background (popWindow1) dismisses it.
			// Each Share press builds a new popup and replaces m_PopupWindow.
			m_PopupWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			m_PopupWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.CENTER, 0, 0);
			ImageView tencentShare = (ImageView) popWindow
					.findViewById(R.id.tencentShare);
			ImageView sinaShare = (ImageView) popWindow.findViewById(R.id.sinaShare);
			ImageView mmsShare = (ImageView) popWindow.findViewById(R.id.mms);

			RelativeLayout pop = (RelativeLayout) popWindow
					.findViewById(R.id.popWindow1);

			// A WeiboException is only printed. The popup closes whether or not sharing started.
			tencentShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						ShareTencent();
					} catch (WeiboException e) {
						e.printStackTrace();
					}
					m_PopupWindow.dismiss();
				}
			});
			
			sinaShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						ShareSina();
					} catch (WeiboException e) {
						e.printStackTrace();
					}
					m_PopupWindow.dismiss();
				}
			});

			mmsShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Writes share.png first, then sends it as a file URI under the external
					// storage root. The message text and subject are set twice, under both the
					// plain keys and the EXTRA_ keys.
					Intent intent2 = new Intent(Intent.ACTION_SEND);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					m_Sketchpad.SaveDocumentHelper("share.png");
					intent2.putExtra("compose_mode", false);
					intent2.putExtra("exit_on_sent", true);
					intent2.putExtra("subject", "儿童涂鸦软件分享");
					intent2.putExtra(
							"sms_body",
							"分享我的涂鸦，你也可以一起创作分享。支持安卓手机，下载地址http://www.nduoa.com/apk/detail/27452");
					intent2.putExtra(
							Intent.EXTRA_STREAM,
							Uri.parse("file://"
									+ Environment
											.getExternalStorageDirectory()
									+ "/share.png"));
					// The class name points the intent at the platform messaging app, but it is
					// still wrapped in a chooser before being started.
					intent2.setClassName("com.android.mms",
							"com.android.mms.ui.ComposeMessageActivity");
					intent2.setType("image/png");
					intent2.putExtra(Intent.EXTRA_SUBJECT, "儿童涂鸦软件分享");
					intent2.putExtra(
							Intent.EXTRA_TEXT,
							"分享我的涂鸦，你也可以一起创作分享。支持安卓手机，下载地址http://www.nduoa.com/apk/detail/27452");
					startActivity(Intent.createChooser(intent2, "彩信邮件分享"));
					m_PopupWindow.dismiss();
				}
			});

			// Tapping the popup's background dismisses it.
			pop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					m_PopupWindow.dismiss();
				}
			});

		}
			break;
		case ITEM_TEMPLATE:
			showTemplateDialog();
			break;
		case ITEM_SAVE:
			WrapperSave();
			break;
		case ITEM_SETTING:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		// Every item, handled or not, also returns the default menu result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 响应返回结果的activity
		Bitmap bitmap;

		// Branches on the request code only. A missing data Intent ends in the failure toast, or
		// in nothing for history.
		switch (requestCode) {
		case HISTORY_ACTIVITY: {
			Log.i("Doodle", "onActivityResult: history activity finished, return intent...");
			if (data != null) {
				// Stored in the field rather than a local variable, because the confirm-dialog
				// callbacks below run later and read it from there.
				history = (HistoryInfo) data.getSerializableExtra("history");
				if (history != null) {
					// If the canvas has unsaved strokes, the user chooses between saving first and
					// discarding. Either way, the chosen history entry is loaded afterwards.
					if (m_Sketchpad.IsDrawPannelChanged()) {

						m_MessageBox
								.showConfirmDialog("友情提示",
										"您涂抹的内容尚未进行保存，是否保存",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Saving happens before the canvas switches, so the
												// unsaved picture is the one written out.
												WrapperSave();
												m_Sketchpad
														.SetHistoryInfo(history);
											}
										}, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												m_Sketchpad
														.SetHistoryInfo(history);
											}
										});
					} else
						m_Sketchpad.SetHistoryInfo(history);
				}
			}
			break;
		}

		case RESULT_CAPTURE_IMAGE:
			if (data == null) {
				m_MessageBox.showToast("从相机导入相片失败");
				break;
			}
			// With no output URI given, the camera returns its picture as a Bitmap under the
			// "data" extra.
			Bundle extras = data.getExtras();

			if (extras != null) {
				try {
					bitmap = (Bitmap) extras.getParcelable("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					WrapperCreate(bitmap);
				} catch (OutOfMemoryError ex) {
					m_MessageBox.showToast("从相机导入相片失败");
					System.gc();
				}

			}

			break;

		case RESULT_STORE_IMAGE:

			if (data == null) {
				m_MessageBox.showToast("从相册导入相片失败");
				break;
			}
			// The gallery returns a content URI, which is read as a stream and decoded at full
			// size.
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream in = cr.openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				WrapperCreate(bitmap);
			} catch (OutOfMemoryError ex) {
				m_MessageBox.showToast("从相册导入相片失败");
				System.gc();
			} catch (IOException e) {
				Log.e("Exception", e.getMessage(), e);
				m_MessageBox.showToast("从相册导入相片失败");
			}
			break;
		}
	}

	/**
	 * Returns true only if the canvas has changed and SaveDocument succeeds. An unchanged canvas
	 * gives false with a hint toast, so callers do not record anything.
	 */
	protected boolean SaveFile(String fileName) {
		boolean bRet = false;
		Log.i("Doodle", "SaveFile: save file...");
		if (!m_Sketchpad.IsDrawPannelChanged()) {
			// 已经进行过保存的内容
			m_MessageBox.showToast("您尚未进行任何涂抹^-^");
		} else {
			if (m_Sketchpad.SaveDocument(fileName)) {
				m_MessageBox.showToast("文件(" + fileName + ")成功保存在SD卡根目录");
				bRet = true;
			} else {
				m_MessageBox.showToast("保存文件失败， 请检查您的SD卡是否插入");
			}
		}
		return bRet;
	}

	/**
	 * The local history variable here hides the field of the same name. A canvas with no history
	 * entry gets a new numbered file and a new database row; one that has an entry is overwritten
	 * and its row updated.
	 */
	boolean WrapperSave() {
		boolean bRet = false;
		// 得到History信息
		HistoryInfo history = m_Sketchpad.GetHistoryInfo();
		int nIndex;

		if (history == null) {

			// 没有history, 保存为新文件, 先得到文件名称
			Log.i("Doodle", "WrapperSave: save new file...");
			// The file name is built from the database's index, so an index of 7 gives
			// "doodle7.png".
			nIndex = HistoryDatabase.getInstance().GetFileNameIndex();
			history = new HistoryInfo();
			history.SetFileName("doodle" + String.valueOf(nIndex) + ".png");

			history.SetImage(m_Sketchpad.GetBitmap());

			// The row is inserted only after the file is written, so a failed save leaves no
			// history entry.
			if (SaveFile(history.GetFileName())) {
				HistoryDatabase.getInstance().inserHistory(history);
				bRet = true;
			} else {
				bRet = false;
			}
		} else {
			Log.i("Doodle", "WrapperSave: save history file...");
			// 已经有history历史,覆盖原来的文件
			if (SaveFile(history.GetFileName())) {
				// The entry's own file name is passed as the key of the row to update.
				HistoryDatabase.getInstance().updateHistory(history,
						history.GetFileName());
				bRet = true;
			} else {
				bRet = false;
			}

		}
		return bRet;
	}

	/**
	 * Replaces the canvas with bitmap, or with a blank page when it is null as passed by the
	 * "blank" menu choice. An unsaved canvas first gets the save-or-discard prompt.
	 */
	void WrapperCreate(Bitmap bitmap) {
		Log.i("Doodle", "WrapperCreate: create new document...");

		// 判断是否放弃当前文档, 如果已经保存就不需要警告,
		if (m_Sketchpad.IsDrawPannelChanged()) {
			// 没有保存
			m_MessageBox.showConfirmDialog("友情提示", "您涂抹的内容尚未进行保存，是否保存",
					new ArgOnClickListener<Bitmap>(bitmap) {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							WrapperSave();
							// Each listener is built with the bitmap and reads it back with
							// getArg() when its button is pressed.
							m_Sketchpad.NewDocument(getArg());
						}

					}, new ArgOnClickListener<Bitmap>(bitmap) {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_Sketchpad.NewDocument(getArg());
						}

					});
		} else {
			m_Sketchpad.NewDocument(bitmap);
		}

	}

	/**
	 * Without a valid session, offers to open WeiboAccountActivity, and declining does nothing.
	 * With a session, it posts a dated message through getTWeibo with type code 2.
	 */
	void ShareTencent() throws WeiboException {
		if (!WeiboManager.getInstance().getTWeibo().isSessionValid()) {

			m_MessageBox.showConfirmDialog("友情提示", "您尚未绑定腾讯微博,是否进行绑定设置?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Doodle.this,
									WeiboAccountActivity.class);
							startActivity(intent);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}

		else {
			Weibo weibo = WeiboManager.getInstance().getTWeibo();

			String finalMsg = "来自@Sample_Sketcher 应用程序的分享， "
					+ "分享日期："
					+ HistoryDatabase.getInstance().getSysNowTime();
			// If share.png cannot be written, the post still goes out, with null as the picture
			// path.
			if (this.m_Sketchpad.SaveDocumentHelper("share.png")) {
				String picPath = Environment.getExternalStorageDirectory()
						+ "/share.png";
				weibo.share2weibo(this, 2, finalMsg, picPath);
			} else {
				weibo.share2weibo(this, 2, finalMsg, null);
			}

		}
	}

	/**
	 * Same flow as ShareTencent, but uses getXWeibo with type code 1 and its own message text.
	 */
	void ShareSina() throws WeiboException {
		Log.i("Doodle", "ShareSina: share sina weibo...");
		if (!WeiboManager.getInstance().getXWeibo().isSessionValid()) {

			m_MessageBox.showConfirmDialog("友情提示", "您尚未绑定新浪微博,是否进行绑定设置?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Doodle.this,
									WeiboAccountActivity.class);
							startActivity(intent);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}

		else {
			Weibo weibo = WeiboManager.getInstance().getXWeibo();

			String finalMsg = "来自@示例-画板 应用程序的分享， " + "分享日期："
					+ HistoryDatabase.getInstance().getSysNowTime();
			if (this.m_Sketchpad.SaveDocumentHelper("share.png")) {
				String picPath = Environment.getExternalStorageDirectory()
						+ "/share.png";
				weibo.share2weibo(this, 1, finalMsg, picPath);
			} else {
				weibo.share2weibo(this, 1, finalMsg, null);
			}
		}
	}

	/**
	 * Lists ten templates. Choice index n (0 to 9) loads drawable template(n+1) onto the canvas.
	 */
	void showTemplateDialog() {
		Log.i("Doodle", "showTemplateDialog: load template from resource...");
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("加载模版");
		CharSequence[] items = { "模版1-----小狗", "模版2-----蒲扇", "模版3-----轿车",
				"模版4-----果树", "模版5-----荷叶", "模版6-----皮箱", "模版7-----日出", "模版8-----黄牛",
				"模版9-----海狮", "模版10-----大象" };

		b.setItems(items, new DialogInterface.OnClickListener() {// 添加列表
							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which下标从0开始
						Bitmap bitmap = null;
						switch (which) {

						case 0:
							bitmap = Sketchpad
									.drawableToBitmap(getResources()
											.getDrawable(R.drawable.template1));

							break;
						case 1:
							bitmap = Sketchpad
									.drawableToBitmap(getResources()
											.getDrawable(R.drawable.template2));
							break;
						case 2:
							bitmap = Sketchpad
									.drawableToBitmap(getResources()
											.getDrawable(R.drawable.template3));
							break;
						case 3:
							bitmap = Sketchpad
									.drawableToBitmap(getResources()
											.getDrawable(R.drawable.template4));
							break;
						case 4:
							bitmap = Sketchpad
									.drawableToBitmap(getResources()
											.getDrawable(R.drawable.template5));
							break;
						case 5:

							bitmap = Sketchpad
									.drawableToBitmap(getResources()
											.getDrawable(R.drawable.template6));
							break;
						case 6:

							bitmap = Sketchpad
									.drawableToBitmap(getResources()
											.getDrawable(R.drawable.template7));
							break;
						case 7:

							bitmap = Sketchpad
									.drawableToBitmap(getResources()
											.getDrawable(R.drawable.template8));
							break;
						case 8:

							bitmap = Sketchpad
									.drawableToBitmap(getResources()
											.getDrawable(R.drawable.template9));
							break;
						case 9:
							bitmap = Sketchpad
									.drawableToBitmap(getResources()
											.getDrawable(R.drawable.template10));
							break;
						}
						// Replaces the canvas directly, without WrapperCreate's unsaved-changes
						// prompt.
						m_Sketchpad.NewDocument(bitmap);

					}

				});

		b.create().show();
	}

	/**
	 * Offers three sources for a new document: blank, gallery or camera. The last two answer in
	 * onActivityResult.
	 */
	void showNewDocDialog() {
		Log.i("Doodle", "showTemplateDialog: load template from resource...");
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("新建文档");
		CharSequence[] items = { "新建空白文档", "相册导入", "相机拍摄" };

		b.setItems(items, new DialogInterface.OnClickListener() {// 添加列表
							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which下标从0开始
						Intent intent;
						switch (which) {

						case 0:
							// A null bitmap asks WrapperCreate for an empty page, and the unsaved
							// check still applies.
							WrapperCreate(null);
							break;
						case 1:
							try {
								// Picks from the media store's external images, filtered by
								// IMAGE_UNSPECIFIED. The result arrives as RESULT_STORE_IMAGE.
								intent = new Intent(Intent.ACTION_PICK, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										IMAGE_UNSPECIFIED);
								startActivityForResult(intent,
										RESULT_STORE_IMAGE);
							} catch (Exception e) {
								// Starting the activity can throw when no app can handle the
								// intent, so that case becomes a toast.
								m_MessageBox.showToast("获取外部存储失败");
							}
							break;
						case 2:
							try {
								// The camera result arrives as RESULT_CAPTURE_IMAGE.
								intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);

								startActivityForResult(intent,
										RESULT_CAPTURE_IMAGE);
							} catch (Exception e) {
								m_MessageBox.showToast("启动照相机失败");
							}
							break;

						}
					}

				});

		b.create().show();
	}

	/**
	 * Non-cancelable, so it stays on screen until code dismisses it.
	 */
	private Dialog buildDialogProgress(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);

		dialog.setTitle("正在操作");
		dialog.setMessage("请稍候……");
		dialog.setCancelable(false);

		return dialog;
	}

	/**
	 * Called for managed dialogs. Only DIALOG_PROGRESS is known; other ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_PROGRESS:
			dialog = buildDialogProgress(this);
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		switch (id) {
		case DIALOG_PROGRESS:
			// Removing the dialog on dismiss discards the cached instance, so the next show builds
			// a fresh one through onCreateDialog.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_PROGRESS);
				}
			});

			break;
		}
	}

	/**
	 * Handles messages whose Bundle holds "type" (WEIBO_AUTH or WEIBO_SEND) and "result". It
	 * closes the progress dialog first, then shows a toast for the outcome.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("Doodle", "handleMessage: handle weibo thread message...");
			// dismissDialog throws if the progress dialog was never shown, so the exception is
			// caught and ignored.
			try {
				dismissDialog(DIALOG_PROGRESS);
			} catch (Exception e) {
				e.getMessage();
			}
			Bundle b = msg.getData(); // 接收Message中的数据
			// 取出服务器响应信息，判断是否成功
			int nResult = b.getInt("result");

			int nType = b.getInt("type");
			switch (nType) {

			case WEIBO_AUTH:
				Log.i("Doodle", "handleMessage: on message weibo auth receive...");
				if (nResult == 0) {
					// 服务器响应是失败
					m_MessageBox.showToast("访问网络错误, 请检测您的网络。");
				}

				break;
		
			case WEIBO_SEND:
				Log.i("Doodle", "handleMessage: on message weibo send receive...");
				// Result 1 and result 2 use the same numbers that ShareSina and ShareTencent pass
				// to share2weibo. Any other result shows the failure toast.
				if (nResult == 1) {
					// 新浪微博分享成功
					m_MessageBox.showToast("分享图片成功，请登录新浪微博进行查看。");
				} else {
					if (nResult == 2) {
						// 腾讯微博分享成功
						m_MessageBox.showToast("分享图片成功，请登录腾讯微博进行查看。");
					} else {
						// 服务器响应是失败
						m_MessageBox.showToast("分享图片失败， 请检测您的网络是否畅通以及手机时间是否是北京时间。");

					}
				}

				break;
			}
		}
	};
	
	/**
	 * The history entry picked in the History activity. It is set in onActivityResult and read
	 * later by the save-or-discard dialog callbacks.
	 */
	HistoryInfo history;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event (repeat count 0) opens the exit prompt, so holding the key
		// does not stack dialogs. The activity finishes only on confirm.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			m_MessageBox.showConfirmDialog("退出程序", "是否退出程序",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

		}

		return false;

	}

}
