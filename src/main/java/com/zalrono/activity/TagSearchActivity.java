/*
 * Tag picker for one subject that returns the chosen tag to its caller in the "selectedTag" result
 * extra. onCreate fills the list at once from the local tags table, grouped by first character and
 * sorted with a China-locale collator. Meanwhile GetTag fetches the user's tags from the server in
 * the background. When that fetch succeeds, the table is replaced in one transaction and getData
 * runs again to refresh the grouped list and the side navigation of group titles. getData also
 * rebuilds map, which links each group title to its list position for navigation and search.
 */
package com.zalrono.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.zalrono.R;
import com.zalrono.ZalroNoConfig;
import com.zalrono.adapter.MyAdapter;
import com.zalrono.adapter.NavigationAdapter;
import com.zalrono.adapter.TagGroup;
import com.zalrono.context.GlobalApplication;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class TagSearchActivity extends BaseActivity implements View.OnClickListener {

	private ListView listview,navigation;	
	/**
	 * Read from the "subjectCode" extra, or -1 when the extra is absent; getData uses it to filter
	 * rows by extra_1.
	 */
	int subjectCode;
	ArrayList<TagGroup> tags;
    /**
     * The navigation adapter holds this same list instance; getData clears and refills it in
     * place, so nav.notifyDataSetChanged is enough to show new titles.
     */
    private final ArrayList<String> navigationList = new ArrayList<String>();
    private MyAdapter<TagGroup> adapter;	
	private ArrayAdapter<String> nav;
	private TextView save;
	ImageView cancel;	
	/**
	 * Maps each group title to its index in tags and in the list; every getData call rebuilds it.
	 */
	HashMap<String, Integer> map;
	EditText tag_search_content;
	Context ctx;
	ImageView tag_search_img;
	RelativeLayout search_container;
	LinearLayout search_results_container;
	TextView search_results_content;
	
	@Override    
	protected void onCreate(Bundle savedInstanceState) {    
		super.onCreate( savedInstanceState );
		ctx=this;
		setContentView(R.layout.activity_tag); 
		
		Intent intent = getIntent();	
		subjectCode = intent.getIntExtra("subjectCode", -1);
		
		tag_search_img = (ImageView)findViewById(R.id.tag_search_img);
		search_container = (RelativeLayout)findViewById(R.id.search_container);
		search_results_container = (LinearLayout)findViewById(R.id.search_results_container);
		search_results_content = (TextView)findViewById(R.id.search_results_content);
		
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		// Set as soon as the screen opens, before the fetch below has succeeded or failed.
		sp.edit().putBoolean("tagHasStored", true).commit();		
        new GetTag().execute();
		
		cancel = (ImageView)findViewById(R.id.tag_cancel);
		save = (TextView)findViewById(R.id.tag_save);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		//search word
		tag_search_img.setOnClickListener(this);
		tag_search_content = (EditText)findViewById(R.id.tag_search_content);
		
        listview = (ListView) findViewById(R.id.tag_listview);
        navigation = (ListView)findViewById(R.id.tag_navigation);
        nav = new NavigationAdapter<String>(this, R.layout.list_navi, navigationList);
        
        //设置适配器
        adapter = new MyAdapter<TagGroup>(this, R.layout.list_item, getData());
        // The first display uses whatever the local table holds; GetTag may later replace it with
        // server data.
        listview.setAdapter(adapter);
        navigation.setAdapter( nav );
        navigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {	

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
    			// Navigation rows are the group titles in the same order as tags, so the tapped
    			// position is also that group's position in the main list.
    			listview.setSelection( position );
			}
        	
        });
    }

	@SuppressWarnings("unchecked")
	private ArrayList<TagGroup> getData() {
		navigationList.clear();
		DatabaseHelper helper = new DatabaseHelper(this);
		final SQLiteDatabase db = helper.getDatabase();
		// subjectCode is bound as a string. Each row becomes "content@id"; for example, content
		// "abc" with id 7 gives "abc@7", so the id stays with the text.
		Cursor c = db.rawQuery( "select id,content from tags where extra_1=? order by content", new String[]{ ""+subjectCode } );
		tags = new ArrayList<TagGroup>(); 
		TagGroup tag = new TagGroup();  
		while (c.moveToNext()) {
			String content = c.getString( 1 )+"@"+c.getInt( 0 );  
			// Rows arrive ordered by content, so rows with the same first character come together;
			// a row whose first character differs from the current group's title starts a new
			// group and adds it.
			String firstLetter = content.substring( 0,1 );
			if( !firstLetter.equals( tag.getTitle() )){
				tag = new TagGroup();	
				tag.setTitle( firstLetter );
				tag.getList().add( content );
				tags.add( tag );
			}else{
				tag.getList().add(content);
			}
		}
		c.close();
		Comparator<TagGroup> cmp = new ChineseCharComp();
		// The SQL order only brings rows together; group order comes from the collator applied to
		// titles, and navigation and map both follow that order.
		Collections.sort(tags, cmp);
		//add to navi bar
		for( TagGroup tg:tags ){
			navigationList.add( tg.getTitle() );
		}
		
		map = new HashMap<String,Integer>();
		for( int i=0;i<tags.size();i++ ){
			map.put(tags.get(i).getTitle(), i);
		}
		return tags;   
	}
	
	public void selectTagAndReturn(String selectedTagStr) {
		Intent intent = new Intent();
		intent.putExtra("selectedTag", selectedTagStr);
		this.setResult( RESULT_OK, intent );
		finish();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel clears the adapter's data and finishes without setting a result, so the caller
		// gets RESULT_CANCELED.
		case R.id.tag_cancel:
			adapter.clearData();
			finish();
			break;
		case R.id.tag_save:
			// The adapter supplies the selected tag string, which is returned with RESULT_OK in
			// the same way selectTagAndReturn does.
			String selectedTag = adapter.getData();
			Intent intent = new Intent();
			intent.putExtra("selectedTag", selectedTag);
			this.setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tag_search_img:
			search_container.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_search_pressed));
			String searchStr = tag_search_content.getText().toString();
			// Search uses only the first typed character and jumps to the group with that title;
			// nothing happens when the field is empty, when no group has that title, or when map
			// holds one group or fewer.
			if(searchStr.length()>0){
				searchStr=searchStr.substring(0, 1);
				if( map !=null && map.size() > 1){
					Integer position = map.get(searchStr);
					if( position !=null ){
						listview.setSelection( position.intValue() );
					}
				}
			}
			
			// The pressed background shows for a second, then the default comes back.
			search_container.postDelayed(new Runnable() {
				@Override
				public void run() {
					search_container.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_search_default));
				}
			}, 1000);
			break;
		}
	}

	class ChineseCharComp implements Comparator<TagGroup> {
		@Override
		public int compare(TagGroup o1, TagGroup o2) {
			// A fresh China-locale collator is obtained for each comparison, and its result is
			// reduced to -1, 0 or 1; equal titles give 0.
			Collator myCollator = Collator.getInstance(Locale.CHINA);
			return  myCollator.compare(o1.getTitle(),o2.getTitle()) < 0 ? -1:(myCollator.compare(o1.getTitle(),o2.getTitle()) >0?1:0);
		}
	}
	
    class GetTag extends AsyncTask<Void, Void, Boolean> {		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Local tags are replaced only once the fetch has succeeded (in storeTagToLocalDB). On
			// failure, onPostExecute does not reload, so the screen keeps the list loaded in onCreate.
			try {
		      	// The token is read when the URL is built, so the retry URL reads
		      	// GlobalApplication.token again after CheckTokenUtils.setToken has run.
		      	String request = String.format("api/wrongQuestion/user/tags?token=%s", GlobalApplication.token);
		       	String s = PoolingClientConnectionManager.doHttpGet(request);
				HashMap<Integer, ArrayList<String>> map;
				try{
					map = JsonParseUtil.parseTag( s );
					
				} catch (TokenInvalidateException e){
					// 令牌失效时刷新后重试一次
					CheckTokenUtils.setToken();
			       	String request2 = String.format("api/wrongQuestion/user/tags?token=%s", GlobalApplication.token);
			       	String s2 = PoolingClientConnectionManager.doHttpGet(request2);
					// If the retry fails again, whether on the token or any other error, the outer
					// catch handles it and GetTag returns false.
					map = JsonParseUtil.parseTag( s2 );
				}
				storeTagToLocalDB( map );
				return true;
			} catch (Throwable e) {
				e.printStackTrace();	
			}
			return false;
		}		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute( Boolean result ) {
			if(result){
				// Reloads from the replaced table; the list adapter takes the new groups, and the
				// navigation adapter sees navigationList, which getData has refilled.
				ArrayList<TagGroup> tags = getData();
		        adapter.notifyDataSetChanged( tags );
		        nav.notifyDataSetChanged();      
			}
		}
	}
   
	/**
	 * A null map stores nothing. Otherwise the stored tags are replaced, in one transaction, by the
	 * map's: only subject codes 1, 2, 3, 4, 5 and 14 are inserted, and other keys are skipped.
	 */
	private void storeTagToLocalDB(HashMap<Integer, ArrayList<String>> map) {
		if( map !=null ){
			Set<Integer> keys = map.keySet();
			Iterator<Integer> it = keys.iterator();
			DatabaseHelper dh = new DatabaseHelper(this );
			final SQLiteDatabase db = dh.getDatabase();
			ArrayList<String> nativeLanguage;
			ArrayList<String> math;
			ArrayList<String> english;
			ArrayList<String> physical;
			ArrayList<String> chemical;
			ArrayList<String> other;
			// If any step throws before setTransactionSuccessful, endTransaction rolls back the
			// work done on db; a key mapped to a null list throws in its for-each, and GetTag then
			// returns false.
			db.beginTransaction();
			try {
				dh.removeAllTag();
				while (it.hasNext()) {
					// Keys are visited in HashMap order; each case inserts only its own subject's
					// tags, so the visiting order does not change what is stored.
					int subjectCode = it.next().intValue();
					switch (subjectCode) {
					case ZalroNoConfig.CHINESE: {
						nativeLanguage = map.get(ZalroNoConfig.CHINESE);
						for (String tagContent : nativeLanguage) {
							dh.insertTagFromServer(ZalroNoConfig.CHINESE, tagContent);
						}
						break;
					}
					case ZalroNoConfig.MATH: {
						math = map.get(ZalroNoConfig.MATH);
						for (String tagContent : math) {
							dh.insertTagFromServer(ZalroNoConfig.MATH, tagContent);
						}
						break;
					}
					case ZalroNoConfig.ENGLISH: {
						english = map.get(ZalroNoConfig.ENGLISH);
						for (String tagContent : english) {
							dh.insertTagFromServer(ZalroNoConfig.ENGLISH, tagContent);
						}
						break;
					}
					case ZalroNoConfig.PHYSICAL: {
						physical = map.get(ZalroNoConfig.PHYSICAL);
						for (String tagContent : physical) {
							dh.insertTagFromServer(ZalroNoConfig.PHYSICAL, tagContent);
						}
						break;
					}
					case ZalroNoConfig.CHEMICAL: {
						chemical = map.get(ZalroNoConfig.CHEMICAL);
						for (String tagContent : chemical) {
							dh.insertTagFromServer(ZalroNoConfig.CHEMICAL, tagContent);
						}
						break;
					}
					case ZalroNoConfig.OTHER: {
						other = map.get(ZalroNoConfig.OTHER);
						for (String tagContent : other) {
							dh.insertTagFromServer(ZalroNoConfig.OTHER, tagContent);
						}
						break;
					}
					default:
						break;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
