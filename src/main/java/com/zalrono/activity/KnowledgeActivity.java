/*
 * Lets the user pick up to three knowledge points for a subject and returns them to the caller.
 * onCreate reads the subject code and any earlier selection from the intent. It shows the earlier
 * picks in three label/button pairs, then starts GetKnowledge. That task downloads the knowledge
 * tree, rewrites the local knowledges table inside a transaction, and on completion rebuilds the
 * expandable list from that table via createData. Picks are added through updateKnowledges and
 * removed through the delete buttons. Pressing complete encodes the picks into the result intent.
 */
package com.zalrono.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.R;
import com.zalrono.adapter.MyExpandableListAdapter;
import com.zalrono.bean.Group;
import com.zalrono.bean.KnowledgeGroupBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KnowledgeActivity extends BaseActivity implements View.OnClickListener {
	private Button btn1, btn2, btn3;
	private TextView tv1, tv2, tv3;
	private ProgressDialog mProgressDialog;
	TextView[] tvs;
	private ImageView return_btn;
	private TextView complete_btn;
	private ExpandableListView listView;
	String content;
	Button[] btns;
	MyExpandableListAdapter adapter;
	/**
	 * Filled only by createData, keyed by a running counter from 0; each Group string has the form
	 * "id@content" from the database.
	 */
	SparseArray<Group> groups = new SparseArray<Group>();
	int subjectCode = -1;
	/**
	 * Holds the full, untruncated text of each pick. Entry i is shown in tvs[i] and btns[i], and
	 * the list never exceeds three entries.
	 */
	ArrayList<String> selectedKnowledges = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge);
		Intent intent=getIntent();
		// These extras must be read before initView, because initView parses content to restore
		// earlier picks.
		subjectCode=intent.getIntExtra("subjectCode", -1);
		content=intent.getStringExtra("knowledgeContent");
		initView();
		mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("获取知识点...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        // Dismissed in GetKnowledge.onPostExecute, which runs whether or not the fetch succeeded.
        mProgressDialog.show();
		new GetKnowledge().execute();
	}
	public void initView(){
		btn1 = (Button) findViewById(R.id.knowledge_btn1);
		btn2 = (Button) findViewById(R.id.knowledge_btn2);
		btn3 = (Button) findViewById(R.id.knowledge_btn3);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		tv1 = (TextView) findViewById(R.id.knowledge_tv1);
		tv2 = (TextView) findViewById(R.id.knowledge_tv2);
		tv3 = (TextView) findViewById(R.id.knowledge_tv3);
		tv1.setVisibility(View.GONE);
		tv2.setVisibility(View.GONE);
		tv3.setVisibility(View.GONE);
		
		btn1.setVisibility(View.GONE);
		btn2.setVisibility(View.GONE);
		btn3.setVisibility(View.GONE);
		tvs = new TextView[]{tv1,tv2,tv3};
		btns = new Button[]{btn1,btn2,btn3};

		// Splits the earlier selection on single spaces and skips blank pieces, so repeated spaces
		// are harmless; only the first three non-blank words are kept.
		if(content!=null&&!"".equals(content.trim())){
			String[] knowledgeContents=content.trim().split(" ");
			for(int i=0,pos=0;i<knowledgeContents.length;i++){
				String knowledge=knowledgeContents[i].trim();
				if(!StringUtils.isBlank(knowledge)){
					if(pos>=3){
						break;
					}
					selectedKnowledges.add(knowledge);
					// Labels longer than six characters are cut for display, e.g. "abcdefgh" shows
					// as "abcdef...". selectedKnowledges still keeps the full text.
					if(knowledge.length()>6){
						knowledge=knowledge.substring(0,6)+"...";
					}
					tvs[pos].setText(knowledge);
					tvs[pos].setTag(""+pos);
					tvs[pos].setVisibility(View.VISIBLE);
					btns[pos].setVisibility(View.VISIBLE);
					pos++;
				}
			}
		}

		return_btn = (ImageView) findViewById(R.id.knowlege_return_btn);
		complete_btn = (TextView) findViewById(R.id.knowledge_complete_btn);
		return_btn.setOnClickListener(this);
		complete_btn.setOnClickListener(this);
		listView = (ExpandableListView) findViewById(R.id.knowledge_listView);
		// Stays hidden until onPostExecute has built the adapter.
		listView.setVisibility(View.GONE);
	}
	/*
	 * 向groups加数据的方法
	 */
	private void createData() {
		// The self-join pairs each top-level row (pid 0) with its children. A parent without
		// children yields one row whose child columns are empty.
		DatabaseHelper helper=new DatabaseHelper(this);
		SQLiteDatabase db=helper.getDatabase();
		Cursor c=db.rawQuery("select h.id,h.pid,h.content,u.id,u.pid,u.content from  knowledges as h left join  knowledges as u  on u.pid=h.id  where h.pid=0", null);
		int count=c.getCount();
		int p_id;
		int p_pid;
		String p_content;
		int c_id;
		int c_pid;
		String c_content;
		int arrID = 0;
		ArrayList<Group> parentGroup=new ArrayList<Group>();//存放一级知识点的集合
		while (c.moveToNext()) {
			p_id = c.getInt(0);
			p_pid = c.getInt(1);
			p_content=c.getString(2);
			c_id=c.getInt(3);
			c_pid=c.getInt(4);
			c_content=c.getString(5);
			boolean flag=false;
			// A child id of 0 is treated as a childless parent, which gets its own group at once.
			if(c_id==0&&p_pid==0){
				Group group=new Group(p_id+"@"+p_content);
				groups.append(arrID++, group);
			}else if(p_pid==0&&c_id!=0){
				// Repeated rows for the same parent are matched by the "id@content" string, so
				// each further child is appended to the group created for that parent's first row.
				for(Group g:parentGroup){
					if(g.string.equals(p_id+"@"+p_content)){
						g.children.add(c_id+"@"+c_content);
						flag=true;
						if(groups.indexOfValue(g)>0){
							groups.append(groups.indexOfValue(g), g);
						}
					}
				}
				if(!flag){
					Group group=new Group(p_id+"@"+p_content);
					groups.append(arrID++, group);
					parentGroup.add(group);
					group.children.add(c_id+"@"+c_content);
				}
			}
			
		}
		c.close();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.knowlege_return_btn:
			finish();
			break;
		case R.id.knowledge_complete_btn:
			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<selectedKnowledges.size();i++){
				// Each pick becomes "tag_text@", where the tag is the label's position. For
				// example, picks ["A","B"] give "0_A@1_B@".
				buffer.append(tvs[i].getTag().toString().trim()+"_"+selectedKnowledges.get(i)+"@");
			}
			Intent intent = new Intent();
			intent.putExtra("knowledge", buffer.toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.knowledge_btn1:
			btn1.setVisibility(View.GONE);
			tv1.setVisibility(View.GONE);
			deleteKnowledgeItem(tv1);
			break;
		case R.id.knowledge_btn2:
			btn2.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
			deleteKnowledgeItem(tv2);
			break;
		case R.id.knowledge_btn3:
			btn3.setVisibility(View.GONE);
			tv3.setVisibility(View.GONE);
			deleteKnowledgeItem(tv3);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * @param tv 要删除的知识点所在的tv
	 */
	private void deleteKnowledgeItem(TextView tv) {
		String t = tv.getText().toString().trim();
		// A truncated label is mapped back to its full text by taking the first pick that starts
		// with the visible prefix. For example, "abcdef..." resolves to "abcdefgh".
		if(t.endsWith("...")){
			t=t.substring(0, t.length()-3);
			for(String s:selectedKnowledges){
				if(s.startsWith(t)){
					t=s;
					break;
				}
			}
		}
		final int pos=selectedKnowledges.indexOf(t);
		if(pos>=0){
			selectedKnowledges.remove(pos);
		}
	}
	public void updateKnowledges(String str,String tag) {
		// Rejects a fourth pick and, next, a pick whose trimmed text is already present; in both
		// cases a toast is shown and nothing changes.
		if(selectedKnowledges.size()==3){
			Toast.makeText(this, "亲，最多选择三项哦", Toast.LENGTH_LONG).show();
			return;
		}
		if(selectedKnowledges.contains(str.trim())){
			Toast.makeText(this, "内容不能重复", Toast.LENGTH_LONG).show();
			return;
		}
		
		selectedKnowledges.add(str);
		// Every label is hidden and then relaid from the list, so the picks stay packed into the
		// first slots and each tag matches its index.
		setAllTVGone();
		for(int i=0;i<selectedKnowledges.size();i++){
			tvs[i].setVisibility(View.VISIBLE);
			btns[i].setVisibility(View.VISIBLE);
			String s=selectedKnowledges.get(i).trim();
			if(s.length()>6){
				s=s.substring(0,6)+"...";
			}
			tvs[i].setText(s);
			tvs[i].setTag(""+i);
		}
	}
	private void setAllTVGone() {
		for(int i=0;i<tvs.length;i++){
			tvs[i].setVisibility(View.GONE);
			btns[i].setVisibility(View.GONE);
		}

	}

	//加载知识点信息的异步线程
	class GetKnowledge extends AsyncTask<Void, Void, ArrayList<Group>> {

		@Override
		protected ArrayList<Group> doInBackground(Void... params) {
			KnowledgeGroupBean knowledgeGroupBean = null;
			ArrayList<Group> groupOfList=new ArrayList<Group>();
			try {
				String request = String.format(
						"api/knowledge/list?school=senior&grade=1&subjectCode=%s&token=%s", subjectCode,GlobalApplication.token);
				String s = PoolingClientConnectionManager.doHttpGet(request);
				try{
					knowledgeGroupBean = JsonParseUtil.getKnowledges(s);
				}catch(TokenInvalidateException e){
					// After the token is reset, the request string is rebuilt so that it reads
					// GlobalApplication.token again; the request is retried only once.
					CheckTokenUtils.setToken();
					request = String.format(
							"api/knowledge/list?school=senior&grade=1&subjectCode=%s&token=%s", subjectCode,GlobalApplication.token);
					s = PoolingClientConnectionManager.doHttpGet(request);
					knowledgeGroupBean = JsonParseUtil.getKnowledges(s);
				}
				// Each map key becomes a group name and its value list becomes that group's
				// children. Group order follows the HashMap's iteration order.
				if (knowledgeGroupBean.isSuccess()) {
					HashMap<String, ArrayList<String>> map=knowledgeGroupBean.getData();
					
					Iterator<Map.Entry<String, ArrayList<String>>> it=map.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry<String,ArrayList<String>> entry= it.next();
						String name=entry.getKey();
						ArrayList<String> children=entry.getValue();
						Group group=new Group(name);
						group.setChildren(children);
						groupOfList.add(group);
					}
				}
			} catch (Throwable e) {

				e.printStackTrace();
			}
			// After a failed fetch the stored knowledge stays as it is and is shown.
			if(knowledgeGroupBean==null||!knowledgeGroupBean.isSuccess()){
				return groupOfList;
			}
			long startTime=System.currentTimeMillis();
			DatabaseHelper dh=new DatabaseHelper(getApplicationContext());
			SQLiteDatabase db=dh.getDatabase();
			try { 
				db.beginTransaction();  //手动设置开始事务  
			     
			    //数据插入操作循环  
			    long knowledgeParentId=0;
			    // The stored knowledge table is cleared and rewritten on every successful fetch, even
			    // when it produced no groups.
			    dh.removeKnowledges();
			    for(Group g:groupOfList){
			    	knowledgeParentId=dh.insertKnowledge(0L, g.getString().trim());
			    	List<String> children=g.getChildren();
			    	// If the parent insert returns -1, that parent's children are skipped, because
			    	// there is no id to link them to.
			    	if(knowledgeParentId!=-1L){
				    	for(String s:children){
				    		// Each child insert failure is caught on its own, so one bad child
				    		// does not stop the others or cancel the transaction.
				    		try{
				    			dh.insertKnowledge(knowledgeParentId, s);
				    		}catch(Exception e){
				    			e.printStackTrace();
				    		}
				    	}
			    		
			    	}
			    }
			     
			    // If anything earlier in this block throws, this line is not reached, and
			    // endTransaction rolls back the removal and the inserts, so the previous table
			    // survives.
			    db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交  
			}catch(Exception e){
				e.printStackTrace();
			}finally { 
			    db.endTransaction();  //处理完成  
			} 
			return groupOfList;
		}
		@Override
		protected void onPostExecute(ArrayList<Group> result) {
			mProgressDialog.dismiss();
			// Prefixes each group and child with its position, e.g. the first group "Algebra"
			// becomes "0@Algebra" and its second child "x" becomes "1@x".
			for (int i = 0; i < result.size(); i++) {
				Group current=result.get(i);
				current.setString(i+"@"+current.getString().trim());
				List<String> children=current.getChildren();
				List<String> expectedChildren=new ArrayList<String>();
				for(int j=0;j<children.size();j++){
					expectedChildren.add(j+"@"+children.get(j).trim());
				}
				current.setChildren(expectedChildren);
			}
			SparseArray<Group> groupsTemp = new SparseArray<Group>();
			for(int i=0;i<result.size();i++){
				groupsTemp.append(i+1, result.get(i));
			}
			// This reads the rows doInBackground has stored (or kept), so it must run after that
			// task completes. The list shown is built from the database, not from result.
			createData();
			listView.setVisibility(View.VISIBLE);
			adapter=new MyExpandableListAdapter(KnowledgeActivity.this, groups);
			listView.setAdapter(adapter);
		}
	}

	
	


}
