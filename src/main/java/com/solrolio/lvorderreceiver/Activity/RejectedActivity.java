/*
 * Shows the user's rejected tasks, fetched from the server with taskStatus "4", in a RecyclerView
 * through StocksAdapter. initRecyclerView posts the saved userId and token. On the UI thread it
 * then refills the shared alist and notifies the adapter, or shows an empty-list hint. Tapping a
 * row opens TaskOverAcitvity with that task's id, type name, platform and status "4". The list is
 * fetched again each time the screen restarts.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Adapter.StocksAdapter;
import com.solrolio.lvorderreceiver.Adapter.UnderWayAdapter;
import com.solrolio.lvorderreceiver.Model.UnderWayModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class RejectedActivity extends BaseActivity {
	
	private StocksAdapter adapter;
	private ImageButton my_back_rejected;
	private RecyclerView rejected_recyclerView;

	private TextView tv_null;
	/**
	 * Handed to the adapter once, then cleared and refilled in place, so the adapter always reads
	 * this same list object.
	 */
	List<UnderWayModel.UnderList> alist = new ArrayList<>();
	/**
	 * Not changed in this class, so only the first page is requested.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rejected_layout);

		my_back_rejected = findViewById(R.id.my_back_rejected);
		tv_null = findViewById(R.id.rejected_null);
		my_back_rejected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RejectedActivity.this.finish();// 销毁当前活动
			}
		});

		rejected_recyclerView = findViewById(R.id.rejected_recyclerview);
		// The request starts before the adapter exists, but its reply is applied through
		// runOnUiThread. That posts behind this onCreate on the main thread, so adapter is set by
		// the time the reply is handled.
		initRecyclerView();//加载RecyclerView的数据

		//设置布局管理器
		LinearLayoutManager layoutManager = new LinearLayoutManager(RejectedActivity.this);
		rejected_recyclerView.setLayoutManager(layoutManager);
		//设置RecyclerView为固定大小的
		rejected_recyclerView.setHasFixedSize(true);
		//设置禁止嵌套滑动
		rejected_recyclerView.setNestedScrollingEnabled(false);

		adapter = new StocksAdapter(alist, RejectedActivity.this);
		rejected_recyclerView.setAdapter(adapter);
		//利用自定义接口实现RecyclerView的单击事件
		adapter.setOnItemClickListener(new UnderWayAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				Intent intent = new Intent(RejectedActivity.this, TaskOverAcitvity.class);
				// position indexes alist, the same list the adapter draws, so the extras belong to
				// the tapped row.
				intent.putExtra("taskid", alist.get(position).getTaskId());
				intent.putExtra("TypeName", alist.get(position).getTypeName());
				intent.putExtra("platform", alist.get(position).getPlatform());
				intent.putExtra("taskStatus", "4");
				RejectedActivity.this.startActivity(intent);
			}
		});
	}

	//从服务器获取驳回任务的数据,用来填充RecyclerView
	private void initRecyclerView(){
		//获取Token和用户ID
		SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.SharedPre), MODE_PRIVATE);
		// Missing keys fall back to the literal "Null", which is then sent as is.
		final String token = sharedPreferences.getString("token", "Null");
		String userId = sharedPreferences.getString("userId", "Null");

		String url = getResources().getString(R.string.apiUrl)
				+ getResources().getString(R.string.lvorder)
				+ getResources().getString(R.string.version)
				+ "/ReceiveTask/taskList";

		Map map = new HashMap();
		map.put("userId",userId);
		map.put("token",token);
		map.put("taskStatus","4");
		map.put("page",""+page);

		HttpUtil httpUtil = new HttpUtil();
		httpUtil.postHttpRequest(url, map, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(RejectedActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String res = response.body().string();
				//解析json数据
				final UnderWayModel model = GsonUtil.fromJson(res, UnderWayModel.class);
				LogUtil.i("Under", "res = " + res);

				// A missing code, or an empty or non-JSON body, is checked on the network thread and
				// the response is dropped with no message shown.
				if(model == null || model.getCode() == null){
					return;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Parsing here on the UI thread means a non-numeric code throws
						// NumberFormatException there.
						int code = Integer.parseInt(model.getCode());
						if(code == 100){
							//列表为空时显示提示
							if(model.getList() != null && model.getList().size()>=1){
								List<UnderWayModel.UnderList> list = model.getList();
								alist.clear();
								// The hint is set to a single space rather than hidden.
								tv_null.setText(" ");
								alist.addAll(list);
								adapter.notifyDataSetChanged();
							} else {
								alist.clear();
								tv_null.setText("暂无驳回任务");
								adapter.notifyDataSetChanged();
							}
						} else if(code == 107 || code == -1 || code == 119){
							// Same re-login path as RegisterActivity: open LoginActivity, blank
							// the stored token, close this screen.
							Intent intent = new Intent(RejectedActivity.this,LoginActivity.class);
							RejectedActivity.this.startActivity(intent);
							Toast.makeText(RejectedActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();

							//写入历史的Token为空的
							Map map = new HashMap<String,String>();
							map.put("token","");
							DataPersistenceUtil.writeToSp(map, getResources().getString(R.string.SharedPre));

							RejectedActivity.this.finish();
						} else {
							Toast.makeText(RejectedActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});

	}

	//重启的时候刷新一下RecyclerView
	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetching again on restart means returning from TaskOverAcitvity shows the current
		// rejected list.
		initRecyclerView();
	}
}
