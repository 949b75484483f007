/*
 * Shows a supplier's goods as a pull-to-refresh list, loaded page by page from the network. Each
 * load sets load_type and submits a LoadDataThread, which captures that type. Its run, on a single
 * executor thread, moves pageIndex in intData, then starts a request thread with the page and
 * size. The response reaches handler.succeed, which parses a FoundInfo list into newmlist and
 * posts a message to handler1. On the main thread, handler1 builds or extends the adapter and
 * stops the refresh indicator. onScroll separately passes newly revealed rows to doAnimateOne.
 */
package fore.micro.activity.homepage.suppliers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.activity.BaseActivity;
import fore.micro.adapter.FoundAdapter;
import fore.micro.config.ApiData;
import fore.micro.info.FoundInfo;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 供应商详情-商品列表
 */

public class GoodsShowAty extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * The application context is used for network checks, toasts, preferences and the adapters.
     */
    private Context context;

    private PullToRefreshListView mlistView;

    /**
     * This is the list behind the current adapter; it is replaced on a first load or refresh.
     */
    private List<FoundInfo> mlist = new ArrayList<FoundInfo>();
    /**
     * Holds the latest parsed page; succeed writes it and handler1 reads it, with the message as
     * the hand-off between them.
     */
    private List<FoundInfo> newmlist = new ArrayList<FoundInfo>();

    private FoundAdapter madapter;

    /**
     * With a single thread, queued LoadDataThread tasks run intData one at a time in submission
     * order, so their pageIndex updates never interleave.
     */
    private int THREAD_POOL_SIZE = 1; // 一个线程：按提交的先后加载
    private ExecutorService executorService;

    private String tk;

    // 加载类型
    private int load_type = 1;//初始化为1
    /**
     * These three values are both load types and message codes in handler1's switch.
     */
    public static final int FIRST_LOAD = 0;
    public static final int PAGE_NEXT_LOAD = 1;
    public static final int REFRESH_PULL = 2;
    /**
     * Starts at 0 until the first load sets it to 1; for example first load 1, two pull-ups 2 then
     * 3, and a pull-down back to 1.
     */
    private int pageIndex = 0;
    /**
     * The page size, sent as the string "10" with each request.
     */
    private int number = 10;

    // Handler广播回调状态
    public static final int LOADING_SUCCESSFUL = 16;
    /**
     * handler1 dispatches every code in one switch, so these must stay distinct from each other
     * and from 0 to 2.
     */
    public static final int LOADING_FAILURE = 7;
    public static final int FIRST_REQUEST_ERROR = 3;
    public static final int PAGE_NEXT_REQUEST_ERROR = 4;
    public static final int REFRESH_REQUEST_ERROR = 5;
    // Handler
    public static final int LOADING_NEXT_PAGE_ERROR = 32;
    public static final int LOADING_NEXT_PAGE = 33;
    public static final int LOADING_NO_ERROR = 34;


    public boolean isResume = false;


    /**
     * Receives the goods-list response; a non-empty list posts the load type, and null or empty
     * posts LOADING_NEXT_PAGE_ERROR.
     */
    private HttpHandler handler = new HttpHandler(GoodsShowAty.this) {
        @Override
        protected void succeed(String json) {
            System.out.println("GoodsShowAty==++++++" + json);
            Json j = new Json();
            List<FoundInfo> list = null;
            try {
                list = j.resultSupplierListGoodsDetalis(context, json);
                // newmlist is set even to null or empty, but in that case handler1 only shows a
                // toast and does not read it.
                newmlist = list;
                if (list != null && list.size() > 0) {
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
                    sendToastMessage(LOADING_NEXT_PAGE_ERROR);//无更多数据
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure no message is posted, so only the refresh indicator is
                // stopped here.
                mlistView.onRefreshComplete();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodshow);

        context = getApplicationContext();

        // The executor must exist before firstLoadingDatas submits to it.
        executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        // intView runs first because handler1 calls mlistView when the first response arrives.
        intView();
        firstLoadingDatas();
        onSetListener();
    }

    private void intView() {
        mlistView = (PullToRefreshListView) findViewById(R.id.goodshow_listview);
        mlistView.setOnScrollListener(this);
    }


    private void onSetListener() {
        // BOTH enables pull-down (refresh from page 1) and pull-up (next page).
        mlistView.setMode(PullToRefreshBase.Mode.BOTH);
        mlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When offline, the indicator is stopped right away, since no response will ever
                // arrive to stop it.
                if (!NetWorkUtils.checkNetWork(context)) {
                    Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
                    mlistView.onRefreshComplete();
                    return;
                } else {
                    // load_type is set before the LoadDataThread is constructed, because the task
                    // reads it in its field initializer.
                    load_type = REFRESH_PULL;
                    executorService.submit(new LoadDataThread());
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!NetWorkUtils.checkNetWork(context)) {
                    Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
                    mlistView.onRefreshComplete();
                    return;
                } else {
                    load_type = PAGE_NEXT_LOAD;
                    executorService.submit(new LoadDataThread());
                }

            }
        });
    }


    /**
     * Runs on the executor thread; it changes pageIndex for the given type and then hands the
     * request to a new thread.
     */
    private void intData(final int type) {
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
            // The page is copied before the thread starts, so the request uses this load's page
            // even if a later load has already changed pageIndex.
            final int page = pageIndex;
            final Handler reply = handler.forLoad(type); // 返回按这次加载的类型处理

            // The network call runs on its own thread, so the executor orders only the pageIndex
            // updates; responses can arrive in any order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Uses "" when no agent_id has been saved.
                    String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
                    ApiData.suppliersDetailsLisGoodsList(agent_id, Appcontents.supplier_id, page + "", number + "", reply);
                }
            }).start();

        } else {
            showToast("网络异常！");
        }

    }


    // 数据加载线程
    private class LoadDataThread implements Runnable {
        /**
         * Because the type is fixed here, a later gesture that changes load_type cannot alter a
         * task that is already queued.
         */
        private final int type = load_type; // 提交时的加载类型

        @Override
        public void run() {
            intData(type);
        }
    }

    // 第一次加载
    public void firstLoadingDatas() {
        load_type = FIRST_LOAD;
        // Page 1 is set in isFirstLoad when this task runs, not here.
        executorService.submit(new LoadDataThread());
    }

    // 第一次加载的动作
    private void isFirstLoad() {
        pageIndex = 1;
    }

    // 上一页下一页加载
    private void isPageNext() {
        // Each pull-up requests the page after the last one asked for, even if that earlier
        // request failed or came back empty.
        pageIndex++;
    }

    // 刷新加载
    private void isPullToRefresh() {
        pageIndex = 1;
    }

    private void sendToastMessage(int Sign) {
        // Posting to handler1 moves the adapter and list-view work from the response path onto the
        // main looper.
        Message message = handler1.obtainMessage();
        message.what = Sign;
        handler1.sendMessage(message);
    }

    /**
     * Created as a field while the activity is built on the main thread, so it is bound to the
     * main looper.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 第一次加载
                case FIRST_LOAD:
                    mlistView.onRefreshComplete();
                    // A first load discards any earlier list and binds a fresh adapter.
                    mlist = newmlist;
                    // 加载适配器
                    madapter = new FoundAdapter(mlist, context);
                    mlistView.setAdapter(madapter);
                    break;
                // 上一页下一页加载
                case PAGE_NEXT_LOAD:
                    mlistView.onRefreshComplete();
                    if (madapter == null) { // 之前的加载没有数据时还没有适配器
                        mlist = newmlist;
                        madapter = new FoundAdapter(mlist, context);
                        mlistView.setAdapter(madapter);
                    } else {
                        // The new page is passed to the existing adapter's addItems with position
                        // -1.
                        madapter.addItems(-1, newmlist);
                    }
                    break;
                // 下拉刷新加载
                case REFRESH_PULL:
                    mlistView.onRefreshComplete();

                    // A refresh drops every earlier page and starts over from page 1's items.
                    mlist = newmlist;
                    madapter = new FoundAdapter(mlist, context);
                    mlistView.setAdapter(madapter);
                    break;
                // 第一次加载失败
                case FIRST_REQUEST_ERROR:
                    mlistView.onRefreshComplete();
                    break;
                // 下一页加载失败
                case PAGE_NEXT_REQUEST_ERROR:
                    mlistView.onRefreshComplete();
                    break;
                // 下拉刷新加载失败
                case REFRESH_REQUEST_ERROR:
                    mlistView.onRefreshComplete();
                    break;
                // 下一页数据加载错误
                case LOADING_NEXT_PAGE_ERROR:
                    // This message comes from any load type whose response parsed to null or an
                    // empty list.
                    Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
                    mlistView.onRefreshComplete();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!NetWorkUtils.checkNetWork(context)) {
            Toast.makeText(context, "没有网络!", Toast.LENGTH_LONG).show();
            mlistView.onRefreshComplete();
            return;
        } else {
            load_type = FIRST_LOAD;
            executorService.submit(new LoadDataThread());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks, but request threads already started are separate threads and
        // still finish.
        executorService.shutdown(); // 界面关闭后不再加载
    }


    /**
     * -1 means no scroll has been recorded yet, so the first onScroll call animates nothing.
     */
    private int mFirstVisibleItem = -1;
    private int mLastVisibleItem = -1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 三个参数
        // firstVisibleItem:屏幕中看到的第一个元素
        // visibleItemCount：当前一页总数共看到的元素
        // totalItemCount：总的元素

        boolean within = mFirstVisibleItem != -1 && mLastVisibleItem != -1; // 判断一下，即跳过屏幕上看到的第一个item的加载。
        // For example, first 3 with 7 visible gives last 9.
        int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

        if (within) {
            // 只有不是第一次进入页面的时候，才会加载item动画

            // 处理向下滚动
            for (int i = 0; firstVisibleItem + i < mFirstVisibleItem; i++) {
                // 获得即将显示出来的item
                View view2 = view.getChildAt(i);
                // For example, a previous first of 5 and a new first of 3 give i = 0 and 1, so
                // children 0 and 1 go to doAnimateOne with false.
                doAnimateOne(view2, false);
            }

            // 处理向上滚动
            // 这个担任一个向上滚动的判断
            for (int i = 0; lastVisibleItem - i > mLastVisibleItem; i++) {
                // For example, a previous last of 4 and a new range 1 to 5 give i = 0, so child 5
                // − 0 − 1 = 4 goes to doAnimateOne with true.
                View view2 = view.getChildAt(lastVisibleItem - i - firstVisibleItem);
                doAnimateOne(view2, true);
            }
        }

        // These are kept so the next call can tell which rows are newly on screen.
        mFirstVisibleItem = firstVisibleItem;
        mLastVisibleItem = lastVisibleItem;

    }


}
