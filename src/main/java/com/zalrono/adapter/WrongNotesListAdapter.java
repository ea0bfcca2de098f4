/*
 * Binds a list of wrong-question notes to the rows of a pull-to-refresh list and handles the
 * gestures and buttons on each row. getView fills a row with the note's first question image and
 * the day the note was added. onTouch on the image tells a left swipe from a tap, and a tap opens
 * the big-image screen with the picture as PNG bytes. onClick either sends a background "read"
 * request and opens the detail screen, or asks for confirmation before deleteItem drops the row
 * locally and then deletes the note on the server, in the local database and in the recall counts.
 * Positions come from the inner ListView and sit one above the list indexes, so every lookup
 * subtracts one.
 */
package com.zalrono.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.garlalia.core.imagecache.ImageUtils;
import com.garlalia.core.log.LogUtil;
import com.zalrono.R;
import com.zalrono.activity.BigImageActivity;
import com.zalrono.activity.WrongNoteDetailActivity_new;
import com.zalrono.activity.WrongNoteListActivity_new;
import com.zalrono.bean.WrongNoteBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.SetRecallSubjectNumUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts as the touch listener for row images and the click listener for the recall and delete
 * buttons, so all rows share the swipe state fields below.
 */
public class WrongNotesListAdapter extends ArrayAdapter<WrongNoteBean>
		implements View.OnTouchListener, View.OnClickListener {

	final Context context;
	final Handler handler;
	LayoutInflater inflater;
	/**
	 * The same list handed to the ArrayAdapter constructor; getCount, getItem and the click
	 * handlers read it directly, and deleteItem removes from it.
	 */
	private final List<WrongNoteBean> list;
	/**
	 * Inner ListView of the pull-to-refresh widget, used for every position lookup from a clicked
	 * or touched view.
	 */
	private final ListView realListView;
	
	/**
	 * Set by a left swipe in onTouch; the next ACTION_UP on any image is spent only on refreshing
	 * and clearing it, and any getView call clears it too.
	 */
	boolean flag = false;
	/**
	 * Held true only while a swipe is being recorded in onTouch, and checked together with flag.
	 */
	boolean ongoing = false;
	
	/**
	 * X of the last ACTION_DOWN; on ACTION_UP it is overwritten with the horizontal distance
	 * moved.
	 */
	float xStart = 0;
	float xEnd = 0;
	
	int opened_position = -1;
	/**
	 * One slot holding the image last marked by a swipe, whose animation is cleared on the next
	 * touch.
	 */
	private View[] viewAnimated = new View[1];
	Animation anim = null;
	
	
	public WrongNotesListAdapter(Context context, int resource, List<WrongNoteBean> objects,
			PullToRefreshListView listView, Handler handler) {
		super(context, resource, objects);
		this.context = context;
		this.handler = handler;
		
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = objects;
		this.realListView = listView.getListView();
		
		anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide);
	}
	
	@Override
	public int getCount() 
	{
		return list.size();
	}
	
	@Override
	public WrongNoteBean getItem(int position) 
	{
		return list.get(position); 
	}
	
	/**
	 * Appends a further page of notes and refreshes; a null page is ignored, while an empty one
	 * still triggers a refresh.
	 */
	public void notifyDataSetChanged(List<WrongNoteBean> l) {
		if (l != null) {
			list.addAll(l);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Any rebind clears the swipe marker, so a pending swipe does not survive a list refresh.
		if (flag || ongoing) {
			flag = false;
		}
		
		ViewHolder holder;	
		// A new row is inflated and its four views are found once; the click listeners and the
		// delete button's position tag are set only here, and recycled rows take the holder back
		// from the row tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_for_all_notes_new,
					parent, false);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.all_notes_item_image22);
			holder.recall_it = (ImageView) convertView.findViewById(R.id.wnl_recall_it);
			holder.recall_it.setOnClickListener(this);
			holder.delete_it = (ImageView) convertView.findViewById(R.id.wnl_delete_it);
			holder.creation_time = (TextView) convertView.findViewById(R.id.list_creation_time); 
			holder.delete_it.setTag(position);
			holder.delete_it.setOnClickListener(this);
			holder.creation_time.setText("加入时间：" + list.get(position).getInsertTime());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		// 复用的行也要绑定当前错题的ID
		holder.recall_it.setTag(list.get(position).getId());
		// Every bind attaches this adapter as the image's touch listener.
		holder.iv.setOnTouchListener(WrongNotesListAdapter.this);
		WrongNoteBean w = list.get(position);
		if (w != null) {
			String[] questions = w.getQuestion();
			// Only the first question entry is shown, with the default picture passed as the
			// fallback; a note without question entries leaves the image view as it was.
			if (questions != null && questions.length > 0) {
				Bitmap err_image = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_pic);
				ImageUtils.showImageForSingleView(questions[0], holder.iv, err_image);
			}
			
			
			// The stored insert time is parsed with the pattern below and shown as year-month-day
			// only; if parsing fails, the exception is printed and the label keeps the text it
			// already had.
			try {
				// SQLITE_UTC 表示插入时间的格式
			    SimpleDateFormat SQLITE_UTC = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			    Date myUTC = SQLITE_UTC.parse(w.getInsertTime());
			    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
			    holder.creation_time.setText(dayFormat.format(myUTC));
			    LogUtil.e("list", w.getInsertTime() + "   ;;;   "+dayFormat.format(myUTC));
			} catch (Exception e) {
			    e.printStackTrace();
			}
			
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView creation_time;
		ImageView iv;
		ImageView recall_it;
		ImageView delete_it;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Records the row of the touched image, taking the image's parent as the row view.
		opened_position = realListView.getPositionForView((View)v.getParent());
		// 检测到用户再次触摸屏幕时，清除上次记录的错题图片的动画
		if (viewAnimated[0] != null) {
			viewAnimated[0].clearAnimation(); 
		}

		// Only image views are handled; every event ends with true except a tap on an image that
		// has no drawable.
		if (v instanceof ImageView) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				xStart = event.getX();
				break;
			case MotionEvent.ACTION_UP: {
				// A swipe was recorded earlier, so this release only refreshes the list and clears
				// flag instead of opening the picture.
				if (flag || ongoing) {
					notifyDataSetChanged();
					flag = false;
					return true; 
				}

				xEnd = event.getX();
				// xStart now holds the distance moved: down at 120 and up at 100 gives -20, which
				// is below -10, so it counts as a left swipe; down at 100 and up at 95 gives -5,
				// which counts as a tap.
				xStart = xEnd - xStart;
				if (xStart < -10) // 认定为向左滑动
				{
					ongoing = true;
					
					// The swiped row's image is stored so the next touch can clear its animation.
					ImageView swipedImage = (ImageView) ( (View)v.getParent() ).findViewById(R.id.all_notes_item_image22);
					viewAnimated = new View[1];
					viewAnimated[0] = swipedImage;
					flag = true;
					ongoing = false;
				} 

				else // 其他情况则尝试跳转到大图预览界面
				{
					Intent i = new Intent(context, BigImageActivity.class);
					
					ImageView imageView = (ImageView) v;
					Drawable drawable = imageView.getDrawable();
					BitmapDrawable bd = (BitmapDrawable) drawable;
					// A missing drawable ends the tap without opening the preview.
					if (bd == null) {
						return false;
					}
					Bitmap bitmap = bd.getBitmap();
					
					// The ListView position less one is the list index, and the id is then read
					// from WrongNoteListActivity_new.list, which that activity holds rather than
					// this adapter.
					int position = realListView.getPositionForView(v) - 1;
					i.putExtra("currentIndex", position);
					String uuid = WrongNoteListActivity_new.list.get(position).getId();
					// The bitmap travels in the intent as PNG bytes.
					byte[] bytes = Bitmap2Bytes(bitmap);
					i.putExtra("uuid", uuid);
					i.putExtra("image", bytes);
					context.startActivity(i);
				}

			}
				break;
			default:
				break;
			}
		
		}
		
		
		return true;
	}
	
	/**
	 * PNG is lossless, so the quality value 100 has no effect on the output.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm){     
		ByteArrayOutputStream baos = new ByteArrayOutputStream();    
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}  
	
	
	@Override
	public void onClick(View v) {

		
		// Recall records an analytics event, marks the note read on the server in the background,
		// and opens its detail screen at once without waiting for the request.
		if (R.id.wnl_recall_it == v.getId()) {
			MobclickAgent.onEvent(context, "review_wrong_question");

			// The note is read here, while the row still shows it.
			final WrongNoteBean note = list.get(realListView.getPositionForView(v) - 1);
			// On a TokenInvalidateException the token is refreshed and the request is sent once
			// more; any other failure, or a second token error, is only printed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					String server_id = note.getId();
					
					try {
						String url = String.format("api/wrongQuestion/read?id=%s&token=%s", server_id, GlobalApplication.token);
						String json = PoolingClientConnectionManager.doHttpGet(url);
						
						try {
							JsonParseUtil.isSuccess(json);
						} catch (TokenInvalidateException e) {
							CheckTokenUtils.setToken();
							
							url = String.format("api/wrongQuestion/read?id=%s&token=%s", server_id, GlobalApplication.token);
							json = PoolingClientConnectionManager.doHttpGet(url);
							JsonParseUtil.isSuccess(json);
						}
						
					} catch (Throwable e) {
						e.printStackTrace();
					}
					
				}
			}).start();
			
			// The id comes from the button tag, which getView binds on every call.
			String uuid = (String) v.getTag();
			Intent i = new Intent(getContext(), WrongNoteDetailActivity_new.class);
			i.putExtra("uuid", uuid);
			// The activity receives the raw ListView position while the detail screen gets the
			// list index; context must be a WrongNoteListActivity_new because of the cast.
			int viewIndex = realListView.getPositionForView(v);
			((WrongNoteListActivity_new)context).setPosition(viewIndex);
			i.putExtra("index", viewIndex - 1);
			getContext().startActivity(i);
		} else if (R.id.wnl_delete_it == v.getId()) {

			// Delete: nothing is removed until the user confirms in this dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("确定删除？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// v is the delete button, and deleteItem finds the row from
							// it.
							deleteItem(v);
						}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();

		}

	}
	
	/**
	 * Removes the row at once and refreshes, then deletes on the server in the background; the row
	 * is gone from the list whatever the server answers.
	 */
	private void deleteItem(View v) {
		int viewIndex = realListView.getPositionForView(v);
		final WrongNoteBean wb = list.get(viewIndex - 1);
		list.remove(viewIndex - 1);

		final String server_id = wb.getId();
		// 更新完本地界面后尝试删除服务器上的相关内容
		flag = false;
		notifyDataSetChanged();

		new Thread() {
			@Override
			public void run() {
				try {
					String url = String.format("api/wrongQuestion/del?id=%s&token=%s", server_id, GlobalApplication.token);
					String json = PoolingClientConnectionManager.doHttpGet(url);
					boolean isSuccess = false;
					
					// Token errors are retried once after refreshing the token, as in the recall
					// request.
					try {
						isSuccess = JsonParseUtil.isSuccess(json);
					} catch(TokenInvalidateException e) {
						CheckTokenUtils.setToken();
						
						url = String.format("api/wrongQuestion/del?id=%s&token=%s", server_id, GlobalApplication.token);
						json = PoolingClientConnectionManager.doHttpGet(url);
						isSuccess = JsonParseUtil.isSuccess(json);					
					}	
					
					// Only on success is the handler told, with arg1 set to 11, and only then are
					// the local database row and the recall counts for the note's subject and
					// recall time updated.
					if (isSuccess) {
						// 通知handler服务器上的错题已删除成功
						Message msg = Message.obtain(handler);
						msg.arg1 = 11;

						handler.sendMessage(msg);

						// 然后删除本地数据库此条数据
						DatabaseHelper dh = new DatabaseHelper(context);
						dh.removeNoteByServerID(server_id);
						SetRecallSubjectNumUtil.setAllRecallSubjectNum(
								wb.getSubjectCode(), wb.getRecallTime(),
								GlobalApplication.token);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
