/*
 * Shows a pull-to-refresh list of tasks fetched with taskStatus "3", grouped under floating date
 * titles. onCreateView builds the views and starts the first-page request. initView wires refresh,
 * which clears the rows and repeats that request, and load-more, which asks for later pages
 * through initLoadMore while nowpage is below pageAmount. Each reply is parsed in the okhttp3
 * callback and applied through runOnUiThread, where alist and keys are changed together.
 * stampToDate turns a row's millisecond stamp into a day string left in the dates field, which
 * both loaders compare row by row to find where a new title starts.
 */
package com.solrolio.lvorderreceiver.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;
import com.solrolio.lvorderreceiver.Activity.TaskOverAcitvity;
import com.solrolio.lvorderreceiver.Adapter.StocksAdapter;
import com.solrolio.lvorderreceiver.Adapter.UnderWayAdapter;
import com.solrolio.lvorderreceiver.Model.UnderWayModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.FloatingItemDecoration;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NotQualifiedFragment extends Fragment {
	private RecyclerView notView;
	private StocksAdapter adapter;
	/**
	 * Rows backing the adapter; each change here is followed by notifyDataSetChanged on the UI
	 * thread.
	 */
	List<UnderWayModel.UnderList> alist = new ArrayList<>();
	private FloatingItemDecoration floatingItemDecoration;
	/**
	 * Day string of the previous row during a title scan, compared with dates to spot where the
	 * day changes.
	 */
	String date1;
	/**
	 * Last day string written by stampToDate. It carries over between scans, so the load-more scan
	 * starts from the day the previous scan ended on.
	 */
	private String dates;
	/**
	 * Page sent by the first-page request; nothing in this class changes it, so refresh always
	 * asks for page 1 again.
	 */
	int page = 1;
	/**
	 * Next page load-more asks for. Page 1 comes from the first load, so it starts at 2, and
	 * refresh puts it back there.
	 */
	private int nowpage = 2;
	/**
	 * Server page count plus one, set by a non-empty first-page reply. While it is 0 the check
	 * nowpage < pageAmount fails, so load-more does nothing. For a count of "3" it becomes 4:
	 * pages 2 and 3 load, then the footer closes at once.
	 */
	public int pageAmount;
	public RefreshLayout refreshLayout;
	/**
	 * Maps an adapter position to the title text drawn above it; a position without a key gets no
	 * new title. Refresh clears it with the rows.
	 */
	private Map<Integer,String> keys =new HashMap<>();
	private TextView tv_null;
	int todayNumber;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.not_qualified_layout, container, false);
		initView(view);
		tv_null = view.findViewById(R.id.not_null);
		notView = view.findViewById(R.id.not_qualified_RecyclerView);
		// The reply is handled later; its UI-thread code uses adapter and floatingItemDecoration,
		// which this method sets further down, and posted UI-thread code can only run once this
		// method has returned.
		initRecyclerview();
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		notView.setLayoutManager(manager);
		//初始化绘制浮动的日期title
		floatingItemDecoration = new FloatingItemDecoration(getActivity(), Color.alpha(0),
				1, 1);
		//设置Title的高度
		floatingItemDecoration.setmTitleHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
				getResources().getDisplayMetrics()));
		notView.addItemDecoration(floatingItemDecoration);

		notView.setHasFixedSize(true);
		notView.setNestedScrollingEnabled(false);
		adapter = new StocksAdapter(alist, getActivity());
		notView.setAdapter(adapter);
		adapter.setOnItemClickListener(new UnderWayAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				Intent intent = new Intent(getActivity(), TaskOverAcitvity.class);

				// position indexes alist directly, so it must match the adapter's row order.
				intent.putExtra("taskid", alist.get(position).getTaskId());
				intent.putExtra("TypeName",alist.get(position).getTypeName());
				intent.putExtra("platform",alist.get(position).getPlatform());
				intent.putExtra("taskStatus","3");
				startActivity(intent);
			}
		});
		return view;
	}
	/**
	 * Requests page `page` of the list. On success with rows it replaces all rows and rebuilds the
	 * title keys; with no rows it clears the rows and shows the empty text. Called from
	 * onCreateView and from refresh.
	 */
	private void initRecyclerview() {
		SharedPreferences preferences = getActivity().getSharedPreferences
				(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
		// Missing values are sent as the literal "Null" rather than left out.
		String token = preferences.getString("token", "Null");
		String userId = preferences.getString("userId", "Null");
		String url = getResources().getString(R.string.apiUrl) +
				getResources().getString(R.string.lvorder) +
				getResources().getString(R.string.version) +
				"/ReceiveTask/taskList";
		final Map<String, String> params = new HashMap<>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("taskStatus", "3");
		params.put("page", "" + page);
		new HttpUtil().postHttpRequest(url, params,
				new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// The fragment may be detached when the request fails; getActivity() is
						// then null and the toast is skipped.
						final Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onResponse(Call call, final Response response) throws IOException {
						String res = response.body().string();
						final UnderWayModel model =
								GsonUtil.fromJson(res, UnderWayModel.class);
						LogUtil.i("Under", "res = " + res);
						// A reply without a code, or an empty or non-JSON one, is dropped silently,
						// and a non-numeric code makes parseInt throw.
						if (model == null || model.getCode() == null) return;
						//未附加到Activity时不做处理
						if (getActivity() == null) return;
						int code = Integer.parseInt(model.getCode());
						switch (code) {
							case 100: {
								// Success with no rows shows the empty-state text in tv_null;
								// success with rows sets it to a blank instead.
								if (model.getList() == null || model.getList().size() < 1) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											alist.clear();
											tv_null.setText("暂无未达标任务");
											adapter.notifyDataSetChanged();

										}
									});

								}else {
									final List<UnderWayModel.UnderList> aLists = model.getList();
									// parseInt throws if the page count is missing or not a
									// number.
									pageAmount = Integer.parseInt(model.getPageAmount()) + 1;

									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											//初始化是添加第一个date
											stampToDate(aLists.get(0).getTaskDate());
											// Position 0 always gets a title, padded with spaces
											// and carrying the day total; later positions get only
											// the day.
											keys.put(0,"    " + dates +
													"                                                      当日总量：" + model.getCompledtedQuantity());
											todayNumber = model.getCompledtedQuantity();
											// Each pass saves the previous row's day in date1
											// before stampToDate overwrites dates. yyyy-MM-dd
											// strings compare in calendar order, so a title is
											// added only where a row's day sorts before the one
											// above it, as in a list running from newest to
											// oldest; a later or equal day adds nothing.
											for (int i = 1; i < aLists.size(); i++) {
												date1 = dates;
												stampToDate(aLists.get(i).getTaskDate());
												if (date1.compareTo(dates) > 0) {
													keys.put(i, "    " + dates);
												}
											}

											floatingItemDecoration.setKeys(keys);
											alist.clear();
											tv_null.setText(" ");
											alist.addAll(aLists);
											adapter.notifyDataSetChanged();

										}
									});
								}
								break;
							}
							// These three codes send the user to LoginActivity, blank the stored
							// token and finish the host activity.
							case 107:
							case -1:
							case 119: {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(getActivity(),
												LoginActivity.class);
										startActivity(intent);
										Toast.makeText(getActivity(), model.getMessage(),
												Toast.LENGTH_SHORT).show();
										Map<String, String> params = new HashMap<>();
										params.put("token", "");
										DataPersistenceUtil.writeToSp(params,
												getResources().getString(R.string.SharedPre));
										getActivity().finish();
									}
								});
								break;
							}
							// Any other code only shows the server's message; the rows stay as
							// they were.
							default: {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(), model.getMessage(),
												Toast.LENGTH_SHORT).show();

									}
								});
							}
						}
					}
				});
	}
	/**
	 * Parses t as epoch milliseconds and formats it as yyyy-MM-dd in the device's default time
	 * zone. The result is also stored in dates, which the title scans read instead of the return
	 * value. A non-numeric t makes new Long throw NumberFormatException.
	 */
	public String stampToDate(String t) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String res;
		long lt = new Long(t);
		Date date = new Date(lt);
		res = simpleDateFormat.format(date);
		dates = res;
		return res;
	}
	private void initView(View view) {
		refreshLayout = view.findViewById(R.id.not_refreshLayout);
		refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setTextSizeTitle(12));
		refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setTextSizeTitle(12));
		// These are static fields of the library classes, so the texts apply to every
		// ClassicsHeader and ClassicsFooter in the app, not just this one.
		ClassicsHeader.REFRESH_HEADER_PULLING= "下拉可以刷新";
		ClassicsHeader.REFRESH_HEADER_REFRESHING= "正在刷新...";
		ClassicsHeader.REFRESH_HEADER_LOADING= "正在加载...";
		ClassicsHeader.REFRESH_HEADER_RELEASE= "释放立即刷新";
		ClassicsHeader.REFRESH_HEADER_FINISH= "刷新完成";
		ClassicsHeader.REFRESH_HEADER_FAILED= "刷新失败";
		ClassicsHeader.REFRESH_HEADER_SECONDARY="释放进入二楼";
		ClassicsHeader.REFRESH_HEADER_UPDATE= "上次更新 M-d HH:mm";
		ClassicsFooter.REFRESH_FOOTER_PULLING="上拉加载更多";
		ClassicsFooter.REFRESH_FOOTER_RELEASE="释放立即加载";
		ClassicsFooter.REFRESH_FOOTER_REFRESHING="正在刷新...";
		ClassicsFooter.REFRESH_FOOTER_LOADING="正在加载...";
		ClassicsFooter.REFRESH_FOOTER_FINISH="加载完成";
		ClassicsFooter.REFRESH_FOOTER_FAILED="加载失败";
		ClassicsFooter.REFRESH_FOOTER_NOTHING="没有更多数据了";
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {

				// Rows and keys are cleared before the new request so old titles do not stay on
				// new positions; the list shows empty until the reply arrives.
				alist.clear();
				keys.clear();
				initRecyclerview();
				adapter.notifyDataSetChanged();
				// Reset so load-more starts again at page 2 after the fresh first page.
				nowpage = 2;
				// Closes the header after one second whether or not the reply has arrived.
				refreshLayout.finishRefresh(1000);

			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				// Closes the footer after one second when a page is requested, and at once when
				// none is left.
				if (nowpage < pageAmount) {
					initLoadMore();
					refreshLayout.finishLoadMore(1000);

				} else {
					refreshLayout.finishLoadMore(0);
				}

			}
		});
	}
	/**
	 * Requests page nowpage, appends its rows to alist and recomputes the title keys. Called only
	 * from the load-more listener.
	 */
	private void initLoadMore() {
		String url = getResources().getString(R.string.apiUrl) +
				getResources().getString(R.string.lvorder) +
				getResources().getString(R.string.version) +
				"/ReceiveTask/taskList";
		SharedPreferences preferences = getActivity().getSharedPreferences
				(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
		String token = preferences.getString("token", "Null");
		String userId = preferences.getString("userId", "Null");
		final Map<String, String> params = new HashMap<>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("taskStatus", "3");
		params.put("page", "" + nowpage);
		new HttpUtil().postHttpRequest(url, params,
				new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						final Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The page was counted as asked for when sent, so the next pull asks for it
								// again.
								nowpage--;
								Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onResponse(Call call, final Response response) throws IOException {
						String res = response.body().string();
						final UnderWayModel model = GsonUtil.fromJson(res, UnderWayModel.class);
						if (model == null) return;
						final List<UnderWayModel.UnderList> aLists = model.getList();

						LogUtil.i("sCan", "model.getPageAmount() = " + res);
						// A reply without a code is dropped, as on the first load. Replies for pages past
						// the server's count are ignored; a success without a page count has no rows,
						// while an error reply, such as an expired login, has none and goes on to show
						// its message.
						if (model.getCode() == null) return;
						if (model.getPageAmount() == null ? "100".equals(model.getCode()) : nowpage > Integer.parseInt(model.getPageAmount()) + 1) return;
						LogUtil.i("sss", "sss = " + res);
						if (getActivity() == null) return;
						int code = Integer.parseInt(model.getCode());
						switch (code) {
							case 100: {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The title scan walks every row from position 0, not just
										// the new ones, and its first comparison is against the
										// day left in dates by the previous scan.
										alist.addAll(aLists);
										for (int i = 0; i < alist.size(); i++) {
											date1 = dates;
											stampToDate(alist.get(i).getTaskDate());
											if (date1.compareTo(dates) > 0) {
												keys.put(i, "    " + dates);
											}
										}
										floatingItemDecoration.setKeys(keys);
										adapter.notifyDataSetChanged();
									}

								});
								break;
							}
							// Any non-success code, including those that send the first load to
							// login, only shows the server's message here.
							default: {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(), model.getMessage(),
												Toast.LENGTH_SHORT).show();

									}
								});
							}
						}
					}
				});
		// Runs right after the request is queued, so a second load-more started before the reply
		// asks for the next page. A network failure takes the step back.
		nowpage++;
	}
}
