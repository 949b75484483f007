/*
 * An Android screen that lists the user's partners in a pull-to-refresh list, fetched page by page
 * from the server and narrowed by two popup filters. A first load, a pull down, a pull up, a
 * filter choice or a restart sets load_type and submits a LoadDataThread to a single-worker
 * executor. That task moves pageIndex and starts a request thread that calls ApiData.partnerAty
 * with the page, filter and sort values. The reply is parsed in handler.succeed into newmlist and
 * the partner count, and a message is posted to handler1. On the main thread, handler1 then
 * replaces or extends the list adapter. Fields such as load_type, pageIndex, newmlist, newpreson
 * and orderby are shared by the UI, executor and request threads.
 */
package fore.micro.activity.homepage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fore.micr.R;
import fore.micro.activity.BaseActivity;
import fore.micro.adapter.PartnerAdapter;
import fore.micro.adapter.SectionAdapter;
import fore.micro.config.ApiData;
import fore.micro.info.PartnerInfo;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合伙人
 */
public class PartnerAty extends BaseActivity implements OnClickListener, OnScrollListener {
    /**
     * Application context, used for toasts, adapters, network checks and preferences.
     */
    private Context context;
    // 自定义筛选
    private PopupWindow mPopWin;

    /**
     * The list inside whichever filter popup is currently built.
     */
    private ListView section_list;

    /**
     * Its width sets the popup's width.
     */
    private LinearLayout linLayout;

    /**
     * Selected row per popup, indexed by secindex; showSectionPop is called with slots 0 and 1, so
     * a reopened popup highlights the last choice.
     */
    private int[] selectPos = new int[3];

    /**
     * Rebuilt on each popup open and each row click, with the chosen position passed in.
     */
    private SectionAdapter sadapter;
    /**
     * Filled from sequence1 in initView; a row's position here becomes newpreson.
     */
    private ArrayList<String> secArr1 = new ArrayList<String>();

    // Section
    private String[] sequence1 = {"全部合伙人", "今日新增", "本周新增"};

    /**
     * A row's position in this list becomes orderby.
     */
    private String[] sequence2 = {"默认最新", "成交订单(从高到低)", "收入(从高到低)"};

    /**
     * Filled from sequence2 in initView and shown by the second popup.
     */
    private ArrayList<String> secArr2 = new ArrayList<String>();

    /**
     * Rows the adapter shows; on FIRST_LOAD and REFRESH_PULL it is replaced by newmlist, and a
     * filter choice clears it.
     */
    private List<PartnerInfo> mlist = new ArrayList<PartnerInfo>();
    /**
     * Last parsed page, written in succeed and read later in handler1.
     */
    private List<PartnerInfo> newmlist = new ArrayList<PartnerInfo>();

    /**
     * Null until the first non-empty page arrives; PAGE_NEXT_LOAD checks for that.
     */
    private PartnerAdapter madapter;

    // 上拉加载 下拉刷新的listview
    private PullToRefreshListView mlistView;

    /**
     * Runs LoadDataThread tasks in submission order.
     */
    private ExecutorService executorService;

    /**
     * Set to 1 so there is a single worker.
     */
    private int THREAD_POOL_SIZE = 1;

    /**
     * Set just before each submit; LoadDataThread copies it when it is created.
     */
    private int load_type = 1;

    // 返回 按钮
    private ImageView iv_partner_back;

    // 我的合伙人
    private TextView iv_partner_preson;
    // 合伙人
    private TextView tv_partner_tex1;

    /**
     * Anchor and label for the sort popup.
     */
    private TextView tv_partner_tex2;

    private String tk;

    /**
     * handler1 treats FIRST_REQUEST_ERROR, PAGE_NEXT_REQUEST_ERROR and REFRESH_REQUEST_ERROR only
     * as a signal to stop the refresh indicator.
     */
    public static final int LOADING_FAILURE = 7;
    public static final int LOADING_NEXT_PAGE = 33;
    public static final int LOADING_NO_ERROR = 34;
    public static final int LOADING_SUCCESSFUL = 16;
    public static final int FIRST_REQUEST_ERROR = 3;
    public static final int REFRESH_REQUEST_ERROR = 5;
    public static final int LOADING_NEXT_PAGE_ERROR = 32;
    public static final int PAGE_NEXT_REQUEST_ERROR = 4;
    // 更新
    public static final int REFRESH_PULL = 2;
    /**
     * FIRST_LOAD, PAGE_NEXT_LOAD and REFRESH_PULL serve both as load types and as handler1 message
     * codes, so succeed can post loadType's value directly.
     */
    public static final int PAGE_NEXT_LOAD = 1;
    public static final int FIRST_LOAD = 0;
    // 分页
    private int pageIndex = 0;
    /**
     * Page size, sent with every request as a string.
     */
    private int number = 10;
    public boolean isResume = false;

    /**
     * Partner filter, 0 to 2, taken from the first popup's row position.
     */
    private int newpreson = 0;

    /**
     * Sort choice, 0 to 2, taken from the second popup's row position.
     */
    private int orderby = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        setContentView(R.layout.activity_partner);
        // One worker, so loads move pageIndex in the order they were asked for; HttpHandler.forLoad
        // sends one request at a time.
        executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        // Views must be looked up before the first load, since its callbacks use mlistView and
        // iv_partner_preson.
        initView();
        // 第一次进入
        firstLoadingDatas();
        onSetListener();
    }


    private void initView() {
        linLayout = (LinearLayout) findViewById(R.id.partner_layout);
        iv_partner_back = (ImageView) findViewById(R.id.iv_partner_back);
        iv_partner_preson = (TextView) findViewById(R.id.iv_partner_preson);
        tv_partner_tex1 = (TextView) findViewById(R.id.tv_partner_tex1);
        tv_partner_tex2 = (TextView) findViewById(R.id.tv_partner_tex2);
        mlistView = (PullToRefreshListView) findViewById(R.id.partner_listview);
        mlistView.setOnScrollListener(this);
        // SectionAdapter takes ArrayLists, so the label arrays are copied into them.
        for (int i = 0; i < sequence1.length; i++) {
            secArr1.add(sequence1[i]);
        }
        for (int i = 0; i < sequence2.length; i++) {
            secArr2.add(sequence2[i]);
        }
        iv_partner_back.setOnClickListener(this);
        tv_partner_tex1.setOnClickListener(this);
        tv_partner_tex2.setOnClickListener(this);
    }

    private void onSetListener() {
        // BOTH turns on both pulls: pull down reloads page 1 and pull up fetches the next page.
        mlistView.setMode(Mode.BOTH);
        mlistView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network the indicator is stopped here, as no request will end it.
                if (!NetWorkUtils.checkNetWork(context)) {
                    Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
                    mlistView.onRefreshComplete();
                } else {
                    load_type = REFRESH_PULL;
                    executorService.submit(new LoadDataThread());
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!NetWorkUtils.checkNetWork(context)) {
                    Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
                    mlistView.onRefreshComplete();
                } else {
                    load_type = PAGE_NEXT_LOAD;
                    executorService.submit(new LoadDataThread());
                }
            }

        });
    }

    private class LoadDataThread implements Runnable {
        // The load this task was made for, read when it is submitted.
        private final int type = load_type;

        @Override
        public void run() {
            intData(type);
        }
    }


    /**
     * Runs when a request succeeds. It branches on loadType, the kind of load that sent this
     * request. Each outcome is posted to handler1 so the list is only changed on the main thread.
     */
    private HttpHandler handler = new HttpHandler(this) {
        @Override
        protected void succeed(String result) {

            // Prints the raw response.
            System.out.println("PartnerAty==" + result);
            Json json = new Json();

            try {
                String code = json.resultJsonCode(result);
                // Only code "1" counts as success.
                if ("1".equals(code)) {
                    // 返回数据
                    String data = json.resultJsonData(result);
                    // An empty data string is treated like an empty page: the "all data loaded"
                    // toast.
                    if (!"".equals(data) && data.length() > 0) {
                        JSONObject object = new JSONObject(data);
                        // A missing key throws JSONException, which is caught below and ends the
                        // refresh.
                        String total_first_num = object.getString("total_first_num");
                        iv_partner_preson.setText("我的合伙人(" + total_first_num + ")");
                        String first_list = object.getString("first_list");
                        // A null or empty page leaves the list as it was and shows the "all data
                        // loaded" toast, for example when a pull up goes past the last page.
                        newmlist = json.resultPartner(context, first_list);
                        if (newmlist != null && newmlist.size() > 0) {
                            // The branches post loadType's own value, and handler1 uses it to
                            // choose between replacing and appending.
                            if (loadType == FIRST_LOAD) {
                                sendToastMessage(FIRST_LOAD);
                            }
                            if (loadType == PAGE_NEXT_LOAD) {
                                sendToastMessage(PAGE_NEXT_LOAD);
                            }
                            if (loadType == REFRESH_PULL) {
                                sendToastMessage(REFRESH_PULL);
                            }

                        } else {

                            //所有数据已经加载完成!
                            sendToastMessage(LOADING_NEXT_PAGE_ERROR);


                        }

                    } else {
                        //所有数据已经加载完成!
                        sendToastMessage(LOADING_NEXT_PAGE_ERROR);
                    }
                } else {

                    // Any code other than "1" shows the server's message and ends the refresh.
                    String msg = json.resultJsonMsg(result);

                    showToast(msg);
                    mlistView.onRefreshComplete();
                }
            } catch (JSONException e) {
                // On a parse failure the list is left unchanged and only the indicator stops.
                e.printStackTrace();
                mlistView.onRefreshComplete();
            }

        }
    };


    /**
     * Runs on an executor thread. It moves pageIndex for the load's type first, then sends the
     * request for that page from a separate thread. That thread reads newpreson and orderby when
     * it runs.
     */
    private void intData(final int type) {

        // Offline, pageIndex is not moved and no request is sent.
        if (NetWorkUtils.checkNetWork(context)) {
            if (type == FIRST_LOAD) {
                isFirstLoad();
            }
            if (type == PAGE_NEXT_LOAD) {
                isPageNext();
            }
            if (type == REFRESH_PULL) {
                isPullToRefresh();
            }
            // The page is copied so the request thread uses this task's value. Example: first load
            // sets 1, and two pull ups then send 2 and 3.
            final int page = pageIndex;
            // Reply handler for this load type, so succeed sees the matching loadType.
            final Handler reply = handler.forLoad(type);
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Falls back to an empty agent id if none is stored.
                    String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");

                    // All numeric arguments are sent as strings; newpreson and orderby are read at
                    // this moment, not when the task was submitted.
                    ApiData.partnerAty(agent_id, newpreson + "", orderby + "", page + "", number + "", reply);

                }
            }).start();



        } else {
            showToast("网络异常！");
        }
    }

    /**
     * 初始化第一次加载数据
     */
    public void firstLoadingDatas() {
        // Same path as every other load, with pageIndex reset to 1.
        load_type = FIRST_LOAD;
        executorService.submit(new LoadDataThread());
    }

    /**
     * 加载第一页数据
     */
    private void isFirstLoad() {
        // Pages start at 1; the initial 0 is never sent.
        pageIndex = 1;
    }

    /**
     * 加载下一页
     */
    private void isPageNext() {
        // Only step that moves past page 1; from 3 it becomes 4.
        ++pageIndex;
    }

    /**
     * 下拉刷新
     */
    private void isPullToRefresh() {
        // A refresh starts over at page 1, and handler1 replaces the list.
        pageIndex = 1;
    }

    /**
     * handler1 was created on the main thread, so its messages are handled there.
     */
    private void sendToastMessage(int what) {
        Message msg = handler1.obtainMessage();
        msg.what = what;
        handler1.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_partner_back:
                finish();
                break;
            case R.id.tv_partner_tex1:
                // secindex 0 with x 1 opens the partner filter; the case below uses secindex 1
                // with x 2 for sorting.
                showSectionPop(linLayout.getWidth(), linLayout.getHeight(), 0, 1);
                break;
            case R.id.tv_partner_tex2:
                showSectionPop(linLayout.getWidth(), linLayout.getHeight(), 1, 2);
                break;

            default:
                break;
        }
    }

    /**
     * secindex picks the selectPos slot; x picks the label list, the click handling and the anchor
     * view.
     */
    private void showSectionPop(int width, int height, final int secindex, final int x) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popwindow_filter, null);
        // Semi-transparent black behind the choices.
        layout.setBackgroundColor(Color.parseColor("#b0000000"));
        section_list = (ListView) layout.findViewById(R.id.section_list);

        if (1 == x) {
            sadapter = new SectionAdapter(context, secArr1, selectPos[secindex], secindex);
            section_list.setAdapter(sadapter);

            section_list.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Saved so the next time this popup opens, the row is highlighted.
                    selectPos[secindex] = position;
                    sadapter.notifyDataSetChanged();
                    // A new adapter is built with the clicked position so the highlight moves.
                    sadapter = new SectionAdapter(context, secArr1, position, secindex);
                    section_list.setAdapter(sadapter);
                    // Either way, newpreson becomes the row position, so the next request uses the
                    // new filter.
                    if (position == 0) {
                        tv_partner_tex1.setText("全部合伙人");
                        newpreson = position;
                    } else {
                        newpreson = position;
                        tv_partner_tex1.setText(secArr1.get(position));
                    }
                    // A filter change reloads from page 1 and clears the current rows first, so
                    // old rows do not show while the reload runs.
                    load_type = REFRESH_PULL;
                    if (mlist != null) {
                        mlist.clear();
                    }

                    if (madapter != null) {
                        madapter.notifyDataSetChanged();
                    }


                    executorService.submit(new LoadDataThread());

                    // Closing the popup is the last step, after the reload is queued.
                    mPopWin.dismiss();
                }
            });
        } else if (2 == x) {
            sadapter = new SectionAdapter(context, secArr2, selectPos[secindex], secindex);
            section_list.setAdapter(sadapter);
            section_list.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectPos[secindex] = position;
                    sadapter.notifyDataSetChanged();
                    sadapter = new SectionAdapter(context, secArr2, position, secindex);
                    section_list.setAdapter(sadapter);
                    // orderby takes the row position, in the same way newpreson does for the first
                    // popup.
                    if (position == 0) {
                        tv_partner_tex2.setText("默认最新");
                        orderby = position;
                    } else {
                        orderby = position;
                        tv_partner_tex2.setText(secArr2.get(position));
                    }
                    // 重新加载
                    load_type = REFRESH_PULL;
                    if (mlist != null) {
                        mlist.clear();
                    }

                    if (madapter != null) {
                        madapter.notifyDataSetChanged();
                    }
                    executorService.submit(new LoadDataThread());

                    mPopWin.dismiss();
                }
            });
        }

        // Focusable, as wide as linLayout and as tall as the parent allows.
        mPopWin = new PopupWindow(layout, width, LayoutParams.MATCH_PARENT, true);
        mPopWin.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        // The popup drops down below the label it belongs to.
        if (1 == x) {
            mPopWin.showAsDropDown(tv_partner_tex1, 0, 0);
        } else if (2 == x) {
            mPopWin.showAsDropDown(tv_partner_tex2, 0, 0);
        }

        mPopWin.update();
    }

    /**
     * Applies parsed pages on the main thread: FIRST_LOAD and REFRESH_PULL swap in newmlist with a
     * new adapter, and PAGE_NEXT_LOAD appends.
     */
    private Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIRST_LOAD:
                    mlistView.onRefreshComplete();
                    mlist = newmlist;
                    madapter = new PartnerAdapter(mlist, context);
                    mlistView.setAdapter(madapter);
                    break;
                case PAGE_NEXT_LOAD:
                    mlistView.onRefreshComplete();
                    // Appends to the existing adapter; when no earlier load brought rows there is none
                    // yet, and this page starts the list.
                    if (madapter == null) {
                        mlist = newmlist;
                        madapter = new PartnerAdapter(mlist, context);
                        mlistView.setAdapter(madapter);
                    } else {
                        madapter.addItems(-1, newmlist);
                    }
                    break;
                case REFRESH_PULL:
                    mlistView.onRefreshComplete();
                    mlist = newmlist;
                    madapter = new PartnerAdapter(mlist, context);
                    mlistView.setAdapter(madapter);
                    break;
                // Posted by succeed for an empty page or empty data, after any load type.
                case LOADING_NEXT_PAGE_ERROR:
                    Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
                    mlistView.onRefreshComplete();
                    break;
                // Request errors stop the indicator and keep the current rows.
                case FIRST_REQUEST_ERROR:
                    mlistView.onRefreshComplete();
                    break;
                case PAGE_NEXT_REQUEST_ERROR:

                    mlistView.onRefreshComplete();
                    break;
                case REFRESH_REQUEST_ERROR:

                    mlistView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each return to this screen reloads page 1, replacing whatever pages were loaded.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!NetWorkUtils.checkNetWork(context)) {
            Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
            mlistView.onRefreshComplete();
        } else {
            // 重新加载
            load_type = FIRST_LOAD;
            executorService.submit(new LoadDataThread());
        }
    }


    /**
     * -1 until the first onScroll call, so that call only records positions and animates nothing.
     */
    private int mFirstVisibleItem = -1;
    private int mLastVisibleItem = -1;


    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean shouldAnimate = false;
        if (mFirstVisibleItem == -1 || mLastVisibleItem == -1)
            shouldAnimate = false;
        else
            shouldAnimate = true;

        // Example: first visible 3 with 5 visible gives lastItem 7.
        final int lastItem = firstVisibleItem + visibleItemCount - 1;

        if (shouldAnimate) {
            int itemAfterFist = 0;
            // Rows that have entered at the top since the last call; getChildAt takes an index
            // counted from the first visible row. Example: the previous first was 5 and now it is
            // 3, so children 0 and 1 are passed with false.
            while (firstVisibleItem + itemAfterFist < mFirstVisibleItem) {
                final View animateView = absListView.getChildAt(itemAfterFist);
                doAnimateTwo(animateView, false);
                itemAfterFist++;
            }

            int itemBeforeLast = 0;
            // Rows that have entered at the bottom. Example: the previous last was 9, and now
            // first is 3 and last is 11, so children 8 and 7 are passed with true.
            while (lastItem - itemBeforeLast > mLastVisibleItem) {
                final View animateView = absListView.getChildAt(lastItem - itemBeforeLast - firstVisibleItem);
                doAnimateTwo(animateView, true);
                itemBeforeLast++;
            }

        }
        // Saved so the next call can tell which rows are new.
        mFirstVisibleItem = firstVisibleItem;
        mLastVisibleItem = lastItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }
}
