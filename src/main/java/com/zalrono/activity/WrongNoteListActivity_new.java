/*
 * Shows a paged, filterable list of wrong-question notes fetched from "api/wrongQuestion/list" and
 * caches each fetched page in the local SQLite database. All query state lives in nvp: sort
 * buttons, the subject picker, the filter screen's result and the pull gestures change it, usually
 * reset the page to 0 and start a DownloadTask. DownloadTask builds the query in the background,
 * retries once after a token refresh, parses the rows into the static templist and hands them to
 * the adapter in onPostExecute. A pull-down instead runs PullToRefreshTask, which asks only for
 * rows newer than the first shown item and prepends them. MyHandler shows the progress dialog that
 * DownloadTask later dismisses, so the handler must exist before any load starts.
 */
package com.zalrono.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.ServerStatusException;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.garlalia.core.log.LogUtil;
import com.garlalia.core.utils.DensityUtil;
import com.zalrono.R;
import com.zalrono.ZalroNoConfig;
import com.zalrono.adapter.WrongNotesListAdapter;
import com.zalrono.bean.ResponseBean;
import com.zalrono.bean.UploadResultBean;
import com.zalrono.bean.WrongNoteBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.net.RequestParameter;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.NameOfRequestParameterUtil;
import com.zalrono.util.NameValuePairOfRequestParameterUtil;
import com.zalrono.util.ToastUtil;
import com.zalrono.view.refreshlistview.XListView;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class WrongNoteListActivity_new extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	protected static final String TAG = "WrongNoteListActivity";
	/**
	 * Value put in Message.arg1; MyHandler builds and shows the progress dialog only for this
	 * value.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 0;
	/**
	 * ASC and DESC are sent as the insertTime or recallTime sort values, and are also stored as
	 * view tags to remember each sort button's current direction.
	 */
	private static final String ASC = "asc";
	private static final String DESC = "desc";
	/**
	 * Request code for FilterListActivity; onActivityResult reads the filter extras only when this
	 * code comes back with RESULT_OK.
	 */
	private static final int CONDITION_FILTER = 0;
	/**
	 * Adapter over the shared list; onRefresh replaces it with a new instance bound to the same
	 * list.
	 */
	private WrongNotesListAdapter adapter;
	private ArrayAdapter<String> myAdapter;
	private PullToRefreshListView listView;
	private ImageView subject_filter;
	private ImageView condition_filter;
	private ListView subject_listview;
	private RelativeLayout frame_container;
	/**
	 * Its tag holds the current creation-time direction, "desc" or "asc", which onClick reads to
	 * choose the next one.
	 */
	ImageView creation_time_container;
	private ImageView wnl_recall_time;
	private ImageView wnl_creation_time2;
	private TextView wrong_note_list_title;
	private Drawable shape1,shape2,arrowUp,arrowDown;
	private ImageView return_btn;
	private LayoutInflater inflater;
	private LinearLayout wrong_note_list_container1,
			wrong_note_list_container2;
	/**
	 * When true, the next onResume clears and reloads the list. onCreate sets it to false, so only
	 * calls made after creation have an effect.
	 */
	private boolean fromCreate ;
	/**
	 * Read from the "typeOfList" extra, -1 when absent. 2 selects the review header; in filter
	 * mode 0, 1 and 3 choose the title.
	 */
	private int dateType = -1;
	/**
	 * Read from the "subjectCode" extra, -1 when absent. 0 selects the recommended header with the
	 * subject picker.
	 */
	private int subjectCode;
	/**
	 * Labels for the subject picker. Entries match subjectCodes by index, so tapping row 0 sends
	 * code 0.
	 */
	private final String[] subjects = new String[] { "全部", "数学", "物理", "化学",
			"英语", "语文", "其他" };
	private final int[] subjectCodes = new int[] { 0, ZalroNoConfig.MATH, ZalroNoConfig.PHYSICAL, ZalroNoConfig.CHEMICAL, ZalroNoConfig.ENGLISH, ZalroNoConfig.CHINESE, ZalroNoConfig.OTHER };
	/**
	 * Rows the adapter shows, passed to it by reference. It is cleared before every full reload
	 * and prepended to by PullToRefreshTask.
	 */
	public static List<WrongNoteBean> list;
	/**
	 * Rows from the latest response. Each task replaces it, the caching thread iterates it, and
	 * onPostExecute passes it to the adapter.
	 */
	public static List<WrongNoteBean> templist;		//用于填充值
	/**
	 * Only supplies the first page index, 0. After that the current page is kept in nvp.
	 */
	private  int fromIndex = 0 ;
	/**
	 * Page size for the first load only; onRefresh and onLoadMore set nvp's page size to 20, and
	 * that value stays for later requests.
	 */
	private final int RecordsPerPage = 10 ;
	/**
	 * True only between a pull-up and the end of the DownloadTask it starts. It makes
	 * onPostExecute treat the result as an extra page instead of a replacement.
	 */
	private boolean isFromLoadMore = false ;
	MyHandler handler ;
	/**
	 * Set in onStop; the next DownloadTask result then scrolls back to position and clears the
	 * flag.
	 */
	boolean isSetSelection ;
	/**
	 * Index of the first visible row, saved whenever scrolling stops or passed to setPosition.
	 */
	int position ;
	/**
	 * Full query string of the last DownloadTask, including token and timestamp.
	 */
	public static String lastRequestCondition ;
	/**
	 * Replaced by each SHOW_PROGRESS_DIALOG message and dismissed in onPostExecute; only the
	 * newest dialog is referenced.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Success flag of the latest DownloadTask; it is reset to false at the start of every run.
	 */
	boolean result ;
	Message msg ;
	/**
	 * Single instance that holds every subject, date, filter, sort and paging value the tasks turn
	 * into request parameters.
	 */
	NameValuePairOfRequestParameterUtil nvp ;
	
	/**
	 * Lets a caller force a reload on the next onResume.
	 */
	public void setFromCreate(boolean b){
		this.fromCreate = b ; 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrong_note_list_new);
		// pageType must run before initView, because initView picks the header and controls from
		// subjectCode and dateType.
		pageType();
		initView();
		// initData creates list and templist; the adapter below and every task need them to be
		// non-null.
		initData();
		fromCreate = false;
		handler= new MyHandler(this);
		// The handler must exist before the message is obtained from it. arg1 is
		// SHOW_PROGRESS_DIALOG, so the first load shows the waiting dialog.
		msg =Message.obtain(handler) ; 
		msg.arg1 = SHOW_PROGRESS_DIALOG ;
		nvp = NameValuePairOfRequestParameterUtil.getSingleInstance() ;
		
		Intent intent = getIntent();
		boolean  fromNotification = intent.getBooleanExtra("fromNotification", false);
		
		// Opened from a notification: the rows come in the "array" extra and no request is made.
		// Only subject, date type and page are set, so other filter values already in nvp stay as
		// they are.
		if(fromNotification){
			nvp.setSubjectCode(intent.getStringExtra("subjectCode"));
			nvp.setDateType(intent.getIntExtra("dateType", 0) + "");
			nvp.setFromIndex(fromIndex);
			Parcelable[] parcels = intent.getParcelableArrayExtra("array");
			List<WrongNoteBean> tempList = new ArrayList<WrongNoteBean>();
			for (Parcelable p : parcels) {
				tempList.add((WrongNoteBean) p);
			}
			list =  tempList;
		}else{
			// Normal start: every filter is emptied so the first request only uses subject, date
			// type, descending creation sort, page 0 and a page size of 10.
			nvp.clearParameter();
			nvp.setCreationTimeStart("");
			nvp.setCreationTimeEnd("");
			nvp.setRecallTimeStart("");
			nvp.setRecallTimeEnd("");
			nvp.setKnowledges("");
			nvp.setTags("");
			// A subject code of 0 is sent as an empty subject. An absent extra (-1) is not 0, so
			// it is sent as "-1".
			if(subjectCode != 0){
				nvp.setSubjectCode(subjectCode+"");
			}else{
				nvp.setSubjectCode("");
			}
			
			nvp.setDateType(dateType+"");
			nvp.setCreationTime(DESC);			//默认是降序，这里只是更新了state 并没有设置控件的背景图等 如果要控件有响应的改变，需要手动去改。
			nvp.setFromIndex(fromIndex);
			nvp.setRecordsPerPage(RecordsPerPage);
			// The dialog message is queued before the task starts, so the dialog is up while the
			// request runs; onPostExecute dismisses it.
			handler.sendMessage(msg);
			new DownloadTask().execute();
			
		}

		myAdapter = new ArrayAdapter<String>(this, R.layout.list_item2,
				R.id.list_item_tv, subjects);
		subject_listview.setAdapter(myAdapter);
		subject_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking a subject restarts from page 0 with an empty list. For example,
						// tapping row 0 ("全部") sends "0".
						nvp.setSubjectCode(subjectCodes[position]+"");
						nvp.setFromIndex(0);
						list.clear();
						templist.clear();
						performDownloadTask();
						frame_container.setVisibility(View.GONE);
					}
				});

		// The adapter gets the same list object the tasks fill, plus the list view and handler.
		adapter = new WrongNotesListAdapter(this,
				R.layout.list_item_for_all_notes, list,listView,handler);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);//设置下拉刷新和上拉刷新两个选项

		// The last-updated label is computed once here from the current time.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {		//下拉刷新是去更新离当前列表最前面的数据。
				// Only rows newer than the first shown item are fetched, using its insert time.
				// This is done only when one sort field is descending and the list is not empty.
				if(nvp != null 
						&& ("desc".equals(nvp.getCreationTime()) || "desc".equals(nvp.getRecallTime()))
						&& list != null && list.size() > 0){
					new PullToRefreshTask().execute(list.get(0).getInsertTime());
				}else{
					// The completion is posted, so it runs after this refresh callback returns
					// instead of inside it.
					listView.post(new Runnable() {					//接口不能更新的时候就不更新了~
						
						@Override
						public void run() {
							isFromLoadMore = false ;
							listView.onRefreshComplete();
						}
					});
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Set before the task starts, so its onPostExecute appends the page instead of
				// replacing the list.
				isFromLoadMore = true ;
				// Advances nvp's page index, which every reload sets back to 0: the first pull-up
				// after a load requests page 1. This is a page number, not a record offset.
				nvp.setFromIndex(nvp.getFromIndex() + 1);
				new DownloadTask().execute();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the first visible row is saved so it can be restored after
				// the activity is stopped.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						int index = listView.getListView().getFirstVisiblePosition();
						// 获取当前顶端的view id
						position = index;
					}
					LogUtil.e("devlog", "当前滚动的位置被保存   ： "+position);
				}					
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	public void setIsFromLoadMore(boolean b){
		isFromLoadMore = b;
	}

	/**
	 * Both values default to -1 when the extras are missing.
	 */
	private void pageType() {
		Intent intent = getIntent();
		dateType = intent.getIntExtra("typeOfList", -1);
		subjectCode = intent.getIntExtra("subjectCode", -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing templist first means the reload in onRefresh starts without the previous page.
		if(fromCreate){							//有fromCreate标识时强制刷新，重新加载列表
			fromCreate = false ;
			templist.clear();
			onRefresh();
		}
	}

	private void initData() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = new ArrayList<WrongNoteBean>();
		templist = new ArrayList<WrongNoteBean>();
	}

	/**
	 * Picks one of three headers: subjectCode 0 shows the recommended title and the subject
	 * picker; dateType 2 shows the review title with the subject name; anything else shows the
	 * condition filter button and a title for dateType 0, 1 or 3, leaving other types untitled.
	 * The list, picker and sort views are looked up in every case.
	 */
	private void initView() {
		creation_time_container = (ImageView) findViewById(R.id.creation_time_container);		//时间筛选中的新建日期排序
		// "desc" matches the default descending creation sort that onCreate puts in nvp.
		creation_time_container.setTag("desc");
		creation_time_container.setOnClickListener(this);
		return_btn = (ImageView) findViewById(R.id.wnl_return);
		return_btn.setOnClickListener(this);
		wrong_note_list_title = (TextView) findViewById(R.id.wrong_note_list_title);									//分英今日,今日复习,控件相关
		if (subjectCode == 0) { // 今日推荐的错题列表
			subject_filter = (ImageView) findViewById(R.id.subject_filter);
			subject_filter.setOnClickListener(this);
			subject_filter.setVisibility(View.VISIBLE);
			wrong_note_list_title.setText("今日推荐");
			wrong_note_list_container1 = (LinearLayout) findViewById(R.id.wrong_note_list_container1);
			wrong_note_list_container1.setVisibility(View.VISIBLE);
		} else {
			if(2 == dateType){
			wrong_note_list_container1 = (LinearLayout) findViewById(R.id.wrong_note_list_container1);
			wrong_note_list_container1.setVisibility(View.VISIBLE);
			String subjectStr = "";
			switch (subjectCode) {
			case ZalroNoConfig.CHINESE:
				subjectStr = "语文";
				break;
			case ZalroNoConfig.MATH:
				subjectStr = "数学";
				break;
			case ZalroNoConfig.ENGLISH:
				subjectStr = "英语";
				break;
			case ZalroNoConfig.PHYSICAL:
				subjectStr = "物理";
				break;
			case ZalroNoConfig.CHEMICAL:
				subjectStr = "化学";
				break;
			case ZalroNoConfig.OTHER:
				subjectStr = "史地政生";
				break;
			default:
				break;
			}
			// This branch only adds a 15dp left padding, converted to pixels; the title text is
			// the same in both branches.
			if (6 == subjectCode ) {
				wrong_note_list_title.setText("今日复习（" + subjectStr + "）");
				wrong_note_list_title.setPadding(DensityUtil.dip2px(this,15), 0, 0, 0);
			} else {
				wrong_note_list_title.setText("今日复习（" + subjectStr + "）");
			}
			
		}else{							//筛选时候的显示和控件
			condition_filter = (ImageView) findViewById(R.id.condition_filter);
			condition_filter.setOnClickListener(this);
			condition_filter.setVisibility(View.VISIBLE);
			wrong_note_list_container2 = (LinearLayout) findViewById(R.id.wrong_note_list_container2);
			wrong_note_list_container2.setVisibility(View.VISIBLE);
			switch (dateType) {
			case 0:
				wrong_note_list_title.setText("全部错题");
				break;
			case 1:
				wrong_note_list_title.setText("错过复习的错题");
				break;
			case 3:
				wrong_note_list_title.setText("待复习的错题");
				break;
			default:
				break;
			}
		}
		}
		
		
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		subject_listview = (ListView) findViewById(R.id.subject_list);
		frame_container = (RelativeLayout) findViewById(R.id.frame_container);
		wnl_recall_time = (ImageView) findViewById(R.id.wrong_note_list_recall_time);
		// The empty tag means no direction yet, so the first tap falls into the else branch of
		// onClick and sorts descending.
		wnl_recall_time.setTag("");
		wnl_recall_time.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.plan_review_time_default));
		wnl_creation_time2 = (ImageView) findViewById(R.id.wrong_note_list_creation_time2);
		// The tag starts as "desc", so the first tap on this button switches to ascending.
		wnl_creation_time2.setTag("desc");
		wnl_creation_time2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.join_time_down));

		Resources res = getResources();
		shape1 = res.getDrawable(R.drawable.shape1);
		shape2 = res.getDrawable(R.drawable.shape2);
		res.getDrawable(R.drawable.shape1converse);
		res.getDrawable(R.drawable.shape2converse);
		arrowUp = res.getDrawable(R.drawable.arrow_up);
		arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(),arrowUp.getMinimumHeight());
		arrowDown = res.getDrawable(R.drawable.arrow_down);
		arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(),arrowDown.getMinimumHeight());

		wnl_recall_time.setOnClickListener(this);
		wnl_creation_time2.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		//筛选页返回之后
		// Copies the filter screen's ranges, knowledges and tags into nvp and reloads from page 0
		// with empty lists. Sort values already in nvp are kept.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CONDITION_FILTER:
				nvp.setCreationTimeStart(data.getStringExtra("startCreation"));
				nvp.setCreationTimeEnd(data.getStringExtra("endCreation"));
				nvp.setRecallTimeStart(data.getStringExtra("startRecall"));
				nvp.setRecallTimeEnd(data.getStringExtra("endRecall"));
				nvp.setKnowledges(data.getStringExtra("knowledges"));
				nvp.setTags(data.getStringExtra("tags"));
				// A missing extra or -1 both fall back to the current subjectCode. For example,
				// with subjectCode 3 a result of -1 sends "3".
				int resultSubjectCode = data.getIntExtra("subjectCode", subjectCode);			//筛选页得到的科目
				if(-1 == resultSubjectCode){					//不选择科目时使用当前科目
					nvp.setSubjectCode(subjectCode + "");
				}else {
					nvp.setSubjectCode(resultSubjectCode + "");
				}
				nvp.setFromIndex(0);
				list.clear();
				templist.clear();
				performDownloadTask();
				break;

			default:
				break;
			}
		}
	}

	// 同一功能上升或下降绘制不同的背景和箭头
	// 设置tag标签，判断上升或下降
	public void toggle(View v) {			//上升下降效果，控制背景
		// Flips the tag between null and "": null means the next state is ascending with shape1,
		// anything else is descending with shape2. The tags set in initView are never null, so the
		// first call takes the descending branch.
		if (v == wnl_creation_time2) {
			if (v.getTag() == null) {
				wnl_creation_time2.setBackgroundDrawable(shape1);
				RequestParameter.creation_time = ASC;
				v.setTag("");
			} else {
				wnl_creation_time2.setBackgroundDrawable(shape2);
				RequestParameter.creation_time = DESC ;
				((TextView)v).setTextColor(0x00000F00);
				v.setTag(null);
			}
		} else if (v == wnl_recall_time) {
			if (v.getTag() == null) {
				wnl_recall_time.setBackgroundDrawable(shape1);
				RequestParameter.creation_time = ASC ;
				v.setTag("");
			} else {
				wnl_recall_time.setBackgroundDrawable(shape2);
				RequestParameter.creation_time = DESC ;
				v.setTag(null);
			}
		}
	}

	/*
	 * 后退事件监听，如果科目过滤框显示，则只隐藏该框，否则执行返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a fresh press, not a key repeat, is acted on. If the subject picker is open it is
		// hidden; otherwise saved filters are cleared and the activity finishes. Every key returns
		// true, so all key events are consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (frame_container.getVisibility() != View.VISIBLE) {
				clearFilter();
				finish();
			} else {
				frame_container.setVisibility(View.GONE);
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.wnl_return:														//返回键
			if (frame_container.getVisibility() != View.VISIBLE) {
				clearFilter();
				finish();
			} else {
				frame_container.setVisibility(View.GONE);
			}
			break;
		case R.id.subject_filter:													//分英弹出
			frame_container.setVisibility(View.VISIBLE);
			break;
		case R.id.condition_filter:													//菜单筛选条件
			intent = new Intent(this, FilterListActivity.class);
			intent.putExtra("subject_code", subjectCode);
			startActivityForResult(intent, CONDITION_FILTER);
			break;
		case R.id.creation_time_container:											//时间筛选中的新建日期控件的点击监听
			// Only one sort field is sent at a time, so the recall sort is cleared before the
			// creation sort is flipped.
			nvp.setRecallTime("");
			if( DESC.equals(creation_time_container.getTag())){		//原为降序，则切换为升序
				nvp.setCreationTime(ASC);
				creation_time_container.setTag(ASC);
				creation_time_container.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.creation_time_sort_asc2));
				nvp.setCreationTime(ASC);		//将这个值置为asc，后面还是通过这个值去获取请求条件的
				nvp.setFromIndex(0);
			}else {
				nvp.setCreationTime(DESC);
				creation_time_container.setTag(DESC);
				creation_time_container.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.creation_time_sort_desc2));
				nvp.setCreationTime(DESC);
				nvp.setFromIndex(0);
			}
			list.clear();
			performDownloadTask();
			break;
		case R.id.wrong_note_list_creation_time2:			//今日复习/今日推荐控件中的 新建日期的点击监听
			// The recall button goes back to its default icon and empty tag, so its next tap
			// starts at descending. The creation tag here is always "desc", "asc" or "", so equals
			// cannot be called on null.
			wnl_recall_time.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.plan_review_time_default));
			wnl_recall_time.setTag("");
			nvp.setRecallTime("");
			if(wnl_creation_time2.getTag().equals(DESC)){
				wnl_creation_time2.setTag(ASC);
				wnl_creation_time2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.join_time_up));		//切换图标为升序符号
				nvp.setCreationTime(ASC);
				nvp.setFromIndex(0);
			}else{
				wnl_creation_time2.setTag(DESC);
				wnl_creation_time2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.join_time_down));		//切换图标为降序符号
				nvp.setCreationTime(DESC);
				nvp.setFromIndex(0);
			}
			list.clear();
			performDownloadTask();
			break;
		case R.id.wrong_note_list_recall_time:			//今日复习/今日推荐控件中的 复习时间的点击监听
			// Mirror of the creation button: it resets the creation sort, then flips the recall
			// direction. From the empty tag the first tap gives DESC.
			wnl_creation_time2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.join_time_default));
			wnl_creation_time2.setTag("");
			nvp.setCreationTime("");
			if(wnl_recall_time.getTag().equals(DESC)){
				wnl_recall_time.setTag(ASC);
				wnl_recall_time.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.plan_review_time_up));		//切换图标为升序符号
				nvp.setRecallTime(ASC);
				nvp.setFromIndex(0);
			}else{
				wnl_recall_time.setTag(DESC);
				wnl_recall_time.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.plan_review_time_down));		//切换图标为降序符号
				nvp.setRecallTime(DESC);
				nvp.setFromIndex(0);
			}
			// The list is emptied before the new sort loads from page 0.
			list.clear();
			performDownloadTask();
			break;
		}
	}
	
	/**
	 * 当请求网络数据前显示ProgressDialog，提示用户等待
	 */
	private void performDownloadTask(){
		// A new Message is obtained on each call, because a message that has already been sent
		// cannot be sent again.
		msg = Message.obtain(handler);
		msg.arg1 = SHOW_PROGRESS_DIALOG; 
		handler.sendMessage(msg);
		
		new DownloadTask().execute();
	}

	/**
	 * XListView 刷新回调
	 */
	@Override
	public void onRefresh() {
		// Full reload from page 0 with a page size of 20 and no progress dialog. The new adapter
		// is set right away over the same list, which the task refills when it finishes.
		list.clear();
		nvp.setFromIndex(0);
		nvp.setRecordsPerPage(20);
		new DownloadTask().execute();
		adapter = new WrongNotesListAdapter(this, R.layout.list_item_for_all_notes,
				list,listView,handler);
		listView.setAdapter(adapter);
	}

	@Override
	public void onLoadMore() {
		// isFromLoadMore is not set here, so onPostExecute treats this page as a replacement for
		// the shown rows.
		nvp.setFromIndex(nvp.getFromIndex() + 1);
		nvp.setRecordsPerPage(20);
		new DownloadTask().execute();
		adapter.notifyDataSetChanged();
	}

	class DownloadTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			result = false ;
			try{
			// Parameters are rebuilt from nvp's current values on every run, so changes made
			// before execute take effect.
			nvp.clearParameter();
			nvp.addParameter(NameOfRequestParameterUtil.subject, nvp.getSubjectCode()+"");
			nvp.addParameter(NameOfRequestParameterUtil.dateType, nvp.getDateType());
			nvp.addParameter(NameOfRequestParameterUtil.insertTime, nvp.getCreationTime());
			nvp.addParameter(NameOfRequestParameterUtil.recallTime, nvp.getRecallTime());
			nvp.addParameter(NameOfRequestParameterUtil.insertTimeStart, nvp.getCreationTimeStart());
			nvp.addParameter(NameOfRequestParameterUtil.insertTimeEnd, nvp.getCreationTimeEnd());
			nvp.addParameter(NameOfRequestParameterUtil.recallTimeStart, nvp.getRecallTimeStart());
			nvp.addParameter(NameOfRequestParameterUtil.recallTimeEnd, nvp.getRecallTimeEnd());
			nvp.addParameter(NameOfRequestParameterUtil.knowledges, nvp.getKnowledges());			//知识点过滤参数
			nvp.addParameter(NameOfRequestParameterUtil.tags, nvp.getTags());																//标签过滤参数
			nvp.addParameter(NameOfRequestParameterUtil.page, nvp.getFromIndex()+"");
			nvp.addParameter(NameOfRequestParameterUtil.pageSize, nvp.getRecordsPerPage()+"");
			String requestParameters = nvp.getParameter() ;
			// Token and timestamp go after the nvp parameters, so a fresh token can be put into
			// the same query.
			requestParameters += "&token=" + GlobalApplication.token + "&timestamp=" + System.currentTimeMillis();
			lastRequestCondition = requestParameters ;
			String jsonStr;
			UploadResultBean<ResponseBean> resBean;
			try {
				jsonStr = PoolingClientConnectionManager.doHttpGet("api/wrongQuestion/list"+requestParameters);
				resBean = JsonParseUtil.uploadResParse(jsonStr);
			} catch (TokenInvalidateException e) {
				CheckTokenUtils.setToken();
				requestParameters = nvp.getParameter() ;
				requestParameters += "&token=" + GlobalApplication.token + "&timestamp=" + System.currentTimeMillis();
				jsonStr = PoolingClientConnectionManager.doHttpGet("api/wrongQuestion/list"+requestParameters);
				resBean = JsonParseUtil.uploadResParse(jsonStr);
			}
			result = resBean.isSuccess();
			// A server-side failure shows its message and returns false before templist changes.
			if(!resBean.isSuccess()){
				String wrongMsg = resBean.getMessage()  ;
				ToastUtil.showToast(WrongNoteListActivity_new.this, wrongMsg);
				return false ;
			}
			// Only a JSONException shows a toast; any other parse exception is only printed.
			try {
				templist = JsonParseUtil.parseWNB(jsonStr);
			} catch (Exception e) {
				e.printStackTrace();
				if(e instanceof JSONException){
					ToastUtil.showToast(WrongNoteListActivity_new.this, "返回数据格式异常");
				}
			}
			
			// Keeps templist non-null for onPostExecute and the adapter.
			if (templist == null) {
				Log.d(TAG, "Templist is null");
				templist = new ArrayList<WrongNoteBean>() ;
			}
			
			if (templist != null && templist.size() > 0) {
				// Caching runs on its own thread inside one transaction. Each note is stored as
				// synced with the request's subject code. A note only gets knowledge, tag,
				// experience, recall-plan and image rows when insertNewWrongNote does not return
				// -1. Images keep their array index as order. Any exception skips
				// setTransactionSuccessful, so endTransaction rolls back the whole batch.
				new Thread(new Runnable() {
					DatabaseHelper helper = new DatabaseHelper(
							WrongNoteListActivity_new.this);

					@Override
					public void run() {
						SQLiteDatabase db = helper.getDatabase();
						db.beginTransaction();
						try {
							for (WrongNoteBean wn : templist) {
								String creation_time = wn.getInsertTime();
								// 1：已同步
								long ID_wn = helper.insertNewWrongNote(
										1, wn.getId(),
										nvp.getSubjectCode(),
										creation_time);
								if (-1 != ID_wn) {
									String[] strs = wn.getKnowledges();
									for (String str : strs) {
										long ID_knowledge = helper.getKnowledgeID(str.trim());
										helper.insertKnowledgeWrongNote(
												ID_wn, ID_knowledge);
									}
									strs = wn.getTags();
									for (String str : strs) {
										long ID_tag = helper.getTagID(str.trim());
										helper.insertTagWrongNote(ID_wn,
												ID_tag);
									}
									helper.insertExperience(ID_wn, wn
											.getExperienceText().trim(),
											wn.getAudio().toString());
									helper.insertRecallPlan(ID_wn, wn
											.getRecallTime().trim());
									// 图片类型：1 题目，2 我的答案，3 正确答案
									String[] imageUrls = wn.getQuestion();
									for (int i = 0; i < imageUrls.length; i++) {
										helper.insertImage(ID_wn,
												1,
												imageUrls[i], i);
									}
									imageUrls = wn.getMyAnswer();
									for (int i = 0; i < imageUrls.length; i++) {
										helper.insertImage(ID_wn,
												2,
												imageUrls[i], i);
									}
									imageUrls = wn.getRightAnswer();
									for (int i = 0; i < imageUrls.length; i++) {
										helper.insertImage(ID_wn,
												3,
												imageUrls[i], i);
									}
								}
							}
							db.setTransactionSuccessful();
							Log.v(TAG, "----缓存错题列表至本地数据库，SUCCESS----");
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							db.endTransaction();
						}
					}
				}).start();
			}
			}catch (Throwable e) {
				// Toast.makeText needs a Looper thread, so the timeout and network messages are
				// posted to the UI thread.
				e.printStackTrace();
				if (e instanceof SocketTimeoutException) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WrongNoteListActivity_new.this,
									"请求超时", Toast.LENGTH_LONG).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WrongNoteListActivity_new.this,
									"网络异常", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			return result ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A load-more result is applied only when it succeeded and returned rows; a failed one
			// steps the page index back, so the next pull-up asks for that page again. Any other
			// load always replaces the adapter's content, so an empty result leaves an empty list.
			if(result && isFromLoadMore && templist != null && templist.size() > 0){		//只有当前是在进行加载更多时才判断是否添加templist的内容
				adapter.notifyDataSetChanged(templist);
			}else if(!isFromLoadMore){
				adapter.notifyDataSetChanged(templist);			//更新adapter中的list，而不是将templist赋值给list
			}else if(!result){
				nvp.setFromIndex(nvp.getFromIndex() - 1);
			}
			// The dialog is dismissed and the pull state ended on every result, success or
			// failure.
			if(mProgressDialog != null){
				mProgressDialog.dismiss();
			}
			listView.onRefreshComplete();		//onRefreshComplete或者onLoadMoreComplete一定要有，否则界面会有问题。
			// A replacement result scrolls to the top. After onStop, the saved position then
			// overrides this: a user who was at row 15 returns to row 15.
			if(!isFromLoadMore){		//如果不是加载更多，那么保持列表在顶部。
				listView.getListView().setSelection(0);
			}
			if (isSetSelection) {
				listView.getListView().setSelection(position);
				isSetSelection = false ;
			}
			
			isFromLoadMore = false ;		
		}
	}

	/**
	 * Holder-pattern adapter for subject rows; it inflates list_item2 with the inflater from
	 * initData and reuses convertView when one is given.
	 */
	class MyAdapter extends ArrayAdapter<String> {
		public MyAdapter(Context context, int id, String[] s) {
			super(context, id, s);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item2, null);
				holder = new ViewHolder();
				holder.tv_item = (TextView) convertView
						.findViewById(R.id.list_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_item.setText(subjects[position]);
			return convertView;
		}
	}

	private void clearFilter() {
		// Resets the saved filter values under "data" to subject -2 and empty strings; commit
		// writes them before returning.
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("filter_subject_code", -2);
		editor.putString("filter_tag", "");
		editor.putString("filter_knowledge", "");
		editor.putString("filter_creation_time_start", "");
		editor.putString("filter_creation_time_end", "");
		editor.putString("filter_recall_time_start", "");
		editor.putString("filter_recall_time_end", "");
		editor.commit();
	}

	class PullToRefreshTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			// Starts from an empty list, so errors below leave nothing to prepend.
			templist = new ArrayList<WrongNoteBean>();
			try{
				nvp.clearParameter();
				// Forces descending creation order in nvp. The value stays there for later
				// DownloadTasks, and no page or page size is sent.
				nvp.setCreationTime(DESC);
				nvp.addParameter(NameOfRequestParameterUtil.subject, nvp.getSubjectCode()+"");
				nvp.addParameter(NameOfRequestParameterUtil.dateType, nvp.getDateType());
				nvp.addParameter(NameOfRequestParameterUtil.insertTime, nvp.getCreationTime());
				nvp.addParameter(NameOfRequestParameterUtil.recallTime, nvp.getRecallTime());
				nvp.addParameter(NameOfRequestParameterUtil.insertTimeStart, nvp.getCreationTimeStart());
				nvp.addParameter(NameOfRequestParameterUtil.insertTimeEnd, nvp.getCreationTimeEnd());
				nvp.addParameter(NameOfRequestParameterUtil.recallTimeStart, nvp.getRecallTimeStart());
				nvp.addParameter(NameOfRequestParameterUtil.recallTimeEnd, nvp.getRecallTimeEnd());
				nvp.addParameter(NameOfRequestParameterUtil.knowledges, nvp.getKnowledges());			//知识点过滤参数
				nvp.addParameter(NameOfRequestParameterUtil.tags, nvp.getTags());																//标签过滤参数
				String requestParameters = nvp.getParameter() ;
				// afterInsertTime carries the first shown row's insert time, URI-encoded because
				// it becomes part of the query string.
				requestParameters += "&token=" + GlobalApplication.token + "&timestamp=" + System.currentTimeMillis()+ "&afterInsertTime=" + Uri.encode(params[0]);
				String request = "api/wrongQuestion/list"+requestParameters;
				String result = PoolingClientConnectionManager.doHttpGet(request);
				try {
					templist = JsonParseUtil.parseWNB(result);
				} catch (TokenInvalidateException e) {
					CheckTokenUtils.setToken();
					requestParameters = nvp.getParameter() ;
					requestParameters += "&token=" + GlobalApplication.token + "&timestamp=" + System.currentTimeMillis() + "&afterInsertTime=" + Uri.encode(params[0]);
					result = PoolingClientConnectionManager.doHttpGet("api/wrongQuestion/list"+requestParameters);
					templist = JsonParseUtil.parseWNB(result);		
				}catch (ServerStatusException e){
				} catch (JSONException e) {
					ToastUtil.showToast(WrongNoteListActivity_new.this, "返回数据格式异常");
				}
				if (templist == null) {
					Log.d(TAG, "Templist is null");
					templist = new ArrayList<WrongNoteBean>() ;
				}
				if (templist != null && templist.size() > 0) {
					new Thread(new Runnable() {
						DatabaseHelper helper = new DatabaseHelper(
								WrongNoteListActivity_new.this);

						@Override
						public void run() {
							SQLiteDatabase db = helper.getDatabase();
							db.beginTransaction();
							try {
								for (WrongNoteBean wn : templist) {
									String creation_time = wn.getInsertTime();
									// 1：已同步
									long ID_wn = helper.insertNewWrongNote(
											1, wn.getId(),
											nvp.getSubjectCode(),
											creation_time);
									if (-1 != ID_wn) {
										String[] strs = wn.getKnowledges();
										for (String str : strs) {
											long ID_knowledge = helper.getKnowledgeID(str.trim());
											helper.insertKnowledgeWrongNote(
													ID_wn, ID_knowledge);
										}
										strs = wn.getTags();
										for (String str : strs) {
											long ID_tag = helper.getTagID(str.trim());
											helper.insertTagWrongNote(ID_wn,
													ID_tag);
										}
										helper.insertExperience(ID_wn, wn
												.getExperienceText().trim(),
												wn.getAudio().toString());
										helper.insertRecallPlan(ID_wn, wn
												.getRecallTime().trim());
										// 图片类型：1 题目，2 我的答案，3 正确答案
										String[] imageUrls = wn.getQuestion();
										for (int i = 0; i < imageUrls.length; i++) {
											helper.insertImage(ID_wn,
													1,
													imageUrls[i], i);
										}
										imageUrls = wn.getMyAnswer();
										for (int i = 0; i < imageUrls.length; i++) {
											helper.insertImage(ID_wn,
													2,
													imageUrls[i], i);
										}
										imageUrls = wn.getRightAnswer();
										for (int i = 0; i < imageUrls.length; i++) {
											helper.insertImage(ID_wn,
													3,
													imageUrls[i], i);
										}
									}
								}
								db.setTransactionSuccessful();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								db.endTransaction();
							}
						}
					}).start();
				}
			}catch (Throwable e) {
				e.printStackTrace();
				if (e instanceof SocketTimeoutException) {
					ToastUtil.showToast(WrongNoteListActivity_new.this, "请求超时");
				} else {
					ToastUtil.showToast(WrongNoteListActivity_new.this, "网络异常");
				}
			}
			isFromLoadMore = false ;
			// Always reports success; failures only show a toast and leave templist empty.
			return true ;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// New rows go in front: with list [A, B] and templist [X], the list becomes [X, A, B].
			list.addAll(0, templist);
			adapter.notifyDataSetChanged();
			isFromLoadMore = false ;
			listView.onRefreshComplete();		//onRefreshComplete或者onLoadMoreComplete一定要有，否则界面会有问题。
		}
	}
	

	class MyHandler extends Handler {
		/**
		 * Weak reference to the activity; a message does nothing once the activity is gone.
		 */
		private final WeakReference<WrongNoteListActivity_new> outerActivity;

		public MyHandler(WrongNoteListActivity_new activity) {
			outerActivity = new WeakReference<WrongNoteListActivity_new>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			WrongNoteListActivity_new activity = outerActivity.get();
			if (activity != null) switch(msg.arg1){
				case SHOW_PROGRESS_DIALOG: {
					mProgressDialog = new ProgressDialog(activity);
					mProgressDialog.setMessage("正在获取数据...");
					mProgressDialog.setIndeterminate(true);
					// Cancelable lets back dismiss the dialog; the running task keeps going.
					mProgressDialog.setCancelable(true);
					mProgressDialog.show();
				}
				break;
			
				default:
					break;
			}
		}
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		// Marks that the next DownloadTask result should restore the saved scroll position.
		isSetSelection =true ;
		
	}
	
	
	/**
	 * Lets a caller set the row that the next DownloadTask result scrolls back to after onStop.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Caches the row's TextView in the view tag so getView does not look it up again.
	 */
	static class ViewHolder {
		TextView tv_item;
	}
}
