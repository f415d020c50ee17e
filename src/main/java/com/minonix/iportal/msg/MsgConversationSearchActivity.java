/*
 * Searches the current user's stored conversations by a keyword and lists the matches, refreshing
 * on every edit of the search field. The text watcher calls initData, which empties the shared
 * conversations list, queries the Conversation table through ORMLite, refills the list and merges
 * head-image results into map. Both objects are the same ones handed to ConversationAdapter, so
 * notifyDataSetChanged is enough to redraw the list. Tapping a row opens a request dialog or a
 * person dialog depending on the conversation's target id. The image loader is paused and resumed
 * along with the activity.
 */
package com.minonix.iportal.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.msg.dialog.DialogRequestActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话搜索页面
 */
public class MsgConversationSearchActivity extends SudyActivity {
	private EditText searchEditText;// 内容输入框
	private ListView conversationSearchListView;// 搜索结果列表
	private ConversationAdapter conversationAdapter;// 会话列表适配器

	/**
	 * Fetched again from the helper on every non-empty search.
	 */
	private Dao<Conversation, Long> conversationDao;// 会话搜索
	private DBHelper dbHelper;
	/**
	 * The adapter keeps this exact instance, so it is never reassigned, only cleared and refilled
	 * in place.
	 */
	private List<Conversation> conversations = new ArrayList<Conversation>();// 展示列表数组List
	/**
	 * Merged into with putAll on each search and never cleared, so results from earlier searches
	 * stay in it.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Long, ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();// 头像显示工具类使用的Map对象

	private LinearLayout clearLayout;
	private TextView emptyView;

	/**
	 * Caches the DBHelper singleton on first use.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_conversation_search);

		SeuUtil.hideActionBar(this);
		searchEditText = (EditText) findViewById(R.id.search_editText);
		conversationSearchListView = (ListView) findViewById(R.id.friend_search_listview);
		// The adapter reads conversations and map by reference, which is why initData mutates them
		// instead of replacing them.
		conversationAdapter = new ConversationAdapter(this, conversations, map);
		conversationSearchListView.setAdapter(conversationAdapter);

		cancelSearchImageView = (ImageView) findViewById(R.id.cancel_search_img);
		cancelSearchImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Applied after finish so that closing this screen uses the slide-to-bottom
				// animation.
				overridePendingTransition(R.anim.hold, R.anim.push_bottom_out);
			}
		});

		// 搜索框监听
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The length check uses the raw text, but initData gets the trimmed text; a field
				// of only spaces passes here and reaches initData as "", which hides the list and
				// shows the empty view.
				if (s.toString().length() > 0) {
					// clearLayout and emptyView are assigned later in onCreate. This relies on no
					// text change arriving before onCreate returns.
					clearLayout.setVisibility(View.VISIBLE);
					initData(searchEditText.getText().toString().trim());
					// Needed because initData changed the adapter's backing list in place.
					conversationAdapter.notifyDataSetChanged();
				} else {
					conversationSearchListView.setVisibility(View.GONE);
					clearLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					// Clearing the text removes any earlier "无结果" message when the field is
					// emptied.
					emptyView.setText("");
				}
			}
		});

		// 列表子项监听
		conversationSearchListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes conversations directly, so conversations must stay in the order the
						// adapter shows.
						Conversation con = conversations.get(position);
						// Only a target id of exactly "b:1" opens the request screen; every other
						// id opens a person chat, and both screens get the same three extras.
						if (con.getTargetId().equals("b:1")) {// 验证请求
							Intent intent = new Intent(
									MsgConversationSearchActivity.this,
									DialogRequestActivity.class);
							intent.putExtra("userId", con.getUserId());
							intent.putExtra("targetId", con.getTargetId());
							intent.putExtra("targetName", con.getTargetName());
							startActivity(intent);
						} else {// 个人聊天
							Intent intent = new Intent(
									MsgConversationSearchActivity.this,
									DialogPersonActivity.class);
							intent.putExtra("userId", con.getUserId());
							intent.putExtra("targetId", con.getTargetId());
							intent.putExtra("targetName", con.getTargetName());
							startActivity(intent);
						}
					}
				});
		
		//空结果显示框
		emptyView = (TextView) findViewById(R.id.empty_friend_search);
		// Tapping the empty-result view closes the search screen.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		clearLayout = (LinearLayout) findViewById(R.id.clear_sc);
		clearLayout.setOnClickListener(clearListener);
		// Hidden until text is typed; afterTextChanged shows it again.
		clearLayout.setVisibility(View.GONE);
		SeuUtil.setListEmptyView(getApplicationContext(),
				conversationSearchListView, R.drawable.no_person);
	}

	private ImageView cancelSearchImageView;
	/**
	 * Setting "" fires afterTextChanged with empty text, which hides the list and the clear
	 * control.
	 */
	private View.OnClickListener clearListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			searchEditText.setText("");
		}
	};
	
	/**
	 * Runs a substring search on targetName, limited to rows whose userId matches the current
	 * user's "u" Address, then shows either the list or the empty view.
	 */
	private void initData(String accountOrName) {
		// Cleared first so that a search with no matches, or one that throws, leaves nothing from
		// the previous search.
		this.conversations.clear();
		if (accountOrName.equals("")) {// 关键词为空
			conversationSearchListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {// 关键词不为空
			try {
				dbHelper = getHelper();
				this.conversationDao = dbHelper.getConversationDao();
				QueryBuilder<Conversation, Long> queryBuilder = this.conversationDao
						.queryBuilder();

				List<Conversation> results = new ArrayList<Conversation>();
				// Always true here because the outer branch already excludes "". The pattern wraps
				// the keyword in %, so "li" matches "Alice"; a % or _ typed by the user also acts
				// as a LIKE wildcard.
				if (!accountOrName.equals("")) {
					// 根据会话名称查询
					results = queryBuilder
							.where()
							.like("targetName", "%" + accountOrName + "%")
							.and()
							.eq("userId",
									new Address("u", ""
											+ SeuMobileUtil
													.getCurrentUserId())
											.toString()).query();
				}

				if (results != null && results.size() > 0) {
					this.conversations.addAll(results);
					// 获取显示头像和type
					String[] ids = new String[this.conversations.size()];
					// ids[i] holds the path of conversations[i]'s target id, so the array follows
					// the list order.
					for (int i = 0; i < this.conversations.size(); i++) {
						ids[i] = new Address(conversations.get(i).getTargetId())
								.getPath();
					}

					map.putAll(ShowHeadUtil.getInstance(
							getApplicationContext()).queryShowHeadResult(ids));
					conversationSearchListView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
					conversationSearchListView.setVisibility(View.GONE);
					emptyView.setText("无结果");
				}
			} catch (SQLException e) {
				// On a database error the list stays empty and the view visibility is left as it
				// was.
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Universal-Image-Loader
		ImageLoader.getInstance().resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Universal-Image-Loader
		ImageLoader.getInstance().pause();
	}
}
