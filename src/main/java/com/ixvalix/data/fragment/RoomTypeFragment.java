/*
 * Shows hotel price and brand entries in a list and, when there are more entries than fit on one
 * page, cycles through them page by page. setPriceData hands the list to a background
 * HandlerThread through workHandler, where WorkCallback splits it into pages of pageSize items
 * keyed by page index. It then posts one page at a time to the main-thread handler, which loads it
 * into the adapter. A timed loop on mRootHandler fades the list out, asks the worker for the next
 * page while the list is hidden, fades it back in and reschedules itself unless the loop was
 * stopped. workHandler, handler and the fade animations are created in initView, so setPriceData
 * and the loop need initView to have run first.
 */
package com.ixvalix.data.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.le.lepay.libs.ui.dp.ScaleLinearLayout;
import com.le.lepay.libs.ui.dp.ScaleListView;
import com.ixvalix.data.activity.MainActivity;
import com.ixvalix.data.adapter.HomeRecommendAdapter;
import com.ixvalix.data.base.MvpBaseFragment;
import com.ixvalix.data.base.MvpBasePresenter;
import com.ixvalix.data.model.HotelPriceBrandLayoutBody;
import com.ixvalix.data.utils.WeakHandler;
import com.beldavik.suoxing.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomTypeFragment extends MvpBaseFragment implements Handler.Callback {
    private ScaleListView listView;
    private ScaleLinearLayout hotelprice, hoteltype;
    private HomeRecommendAdapter adapter;
    private Handler handler, workHandler;
    private static final int NET_DATA_ROOM_TYPE = 0x101;
    private static final int DEAL_DATA_ROOM_TYPE = 0x102;
    private static final int SHOW_DATA_ROOM_TYPE = 0x103;
    private int pageSize = 5;

    @Override
    public int bindLayout() {
        // Hosts that are a MainActivity get fragment_room_type; any other host gets the portrait
        // layout.
        return getActivity() instanceof MainActivity ? R.layout.fragment_room_type : R.layout.fragment_room_type_portrait;
    }

    @Override
    public void initView(Bundle savedInstanceState, View v) {
        listView = (ScaleListView) findView(R.id.type_listview);
        hotelprice = (ScaleLinearLayout) findView(R.id.hotel_price);
        hoteltype = (ScaleLinearLayout) findView(R.id.hotel_type);
        adapter = new HomeRecommendAdapter(mActivity);
        listView.setAdapter(adapter);
        // Built on the thread running initView, so SHOW_DATA_ROOM_TYPE messages reach this
        // fragment's handleMessage on that thread.
        handler = new Handler(this);
        // Paging work runs on this looper; onDestroy quits it.
        HandlerThread handlerThread = new HandlerThread("room_price_word");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper(), new WorkCallback());
        // Staggered entrance: the price header starts at 880 ms and runs 560 ms, while the list
        // and type blocks start at 1360 ms, 480 ms after the header.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_down);
        animation.setDuration(560);
        animation.setStartOffset(880);
        hotelprice.startAnimation(animation);

        Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.move_fade_in);
        animation1.setDuration(560);
        animation1.setStartOffset(1360);
        listView.startAnimation(animation1);
        Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.move_fade_in);
        animation2.setDuration(560);
        animation2.setStartOffset(1360);
        hoteltype.startAnimation(animation2);
        // Builds the fade-out/fade-in pair that the page loop reuses.
        initLoopAnimation();
    }

    /**
     * Runs on the worker looper; its fields are read and written only in handleMessage, so every
     * access happens on that one thread.
     */
    class WorkCallback implements Handler.Callback {
        /**
         * Key of the next page to send, wrapping back to 0 after the last page.
         */
        private int roomTypeIndex = 0;
        private Map<Integer, List<HotelPriceBrandLayoutBody>> roomTypeMap = new HashMap<>();
        /**
         * Set once a single page has been sent, so later refreshes from the fade loop resend
         * nothing.
         */
        private boolean isOnlyPage;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NET_DATA_ROOM_TYPE:
                    // Discards queued page requests so the first page shown for the new data is
                    // the one requested at the end of this case.
                    workHandler.removeMessages(DEAL_DATA_ROOM_TYPE);
                    roomTypeMap.clear();
                    List<HotelPriceBrandLayoutBody> typeList = (List<HotelPriceBrandLayoutBody>) msg.obj;
                    List roomList = new ArrayList();
                    int pagerKey = 0;
                    // split the list into pages of pageSize items each
                    for (int i = 1; i <= typeList.size(); i++) {
                        // Trace with pageSize 5 and 12 items: i=5 closes page 0, i=10 closes page
                        // 1, i=12 stores items 11 and 12 as page 2. With 10 items, i=10 takes this
                        // branch first, so no empty page is added. An empty list stores no pages.
                        if (i == typeList.size()) {
                            roomList.add(typeList.get(i - 1));
                            roomTypeMap.put(pagerKey, roomList);
                        } else if (i % pageSize == 0) {
                            roomList.add(typeList.get(i - 1));
                            roomTypeMap.put(pagerKey, roomList);
                            pagerKey++;
                            roomList = new ArrayList();
                        } else {
                            roomList.add(typeList.get(i - 1));
                        }
                    }
                    // New data always starts from page 0 and may page again even if the previous
                    // list had a single page.
                    roomTypeIndex = 0;
                    isOnlyPage = false;
                    workHandler.sendEmptyMessage(DEAL_DATA_ROOM_TYPE);
                    break;
                // With an empty map the page sent is null, and because the size is at most one,
                // nothing more is sent until new data arrives.
                case DEAL_DATA_ROOM_TYPE:
                    if (isOnlyPage) {
                        break;
                    }
                    Message msgRoomType = handler.obtainMessage();
                    msgRoomType.what = SHOW_DATA_ROOM_TYPE;
                    msgRoomType.obj = roomTypeMap.get(roomTypeIndex);
                    roomTypeIndex++;
                    // With 3 pages the order is 0, 1, 2, 0, 1, …
                    if (roomTypeIndex == roomTypeMap.size()) {
                        roomTypeIndex = 0;
                    }
                    handler.sendMessage(msgRoomType);
                    // A single page is sent once; the next DEAL_DATA_ROOM_TYPE message then
                    // returns early.
                    if (roomTypeMap.size() <= 1) {
                        isOnlyPage = true;
                    }
                    break;
            }
            return false;
        }
    }


    /**
     * Main-thread side of the hand-off: each page received replaces the adapter's items.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (handler == null) {
            return false;
        }
        switch (msg.what) {
            case SHOW_DATA_ROOM_TYPE:
                // Pages are built as ArrayList in WorkCallback, which this cast relies on.
                ArrayList<HotelPriceBrandLayoutBody> list = (ArrayList<HotelPriceBrandLayoutBody>) msg.obj;
                if (adapter != null) {
                    adapter.updateItems(list);
                }
                break;
        }
        return false;
    }

    /**
     * Entry point for new data. Non-empty lists go to the worker; the fade loop runs only when
     * there is more than one page, e.g. 6 items with pageSize 5 give 2 pages and start it, while 5
     * items stop it.
     */
    public void setPriceData(List<HotelPriceBrandLayoutBody> list) {
        if (list != null && list.size() > 0) {
            Message msg = workHandler.obtainMessage();
            msg.what = NET_DATA_ROOM_TYPE;
            msg.obj = list;
            workHandler.sendMessage(msg);
            if (list.size() > pageSize) {
                startPriceLoop();
            } else {
                stopPriceLoop();
            }
        } else {
            // Empties the visible list at once, without waiting for the worker.
            adapter.clear();
            // The worker drops the old pages too, so the loop's next refresh finds none.
            workHandler.obtainMessage(NET_DATA_ROOM_TYPE, new ArrayList<HotelPriceBrandLayoutBody>()).sendToTarget();
            stopPriceLoop();
        }
    }

    /**
     * Read by the fade-in listener. Setting it does not cancel a fade-out already posted, so one
     * more cycle can run before the loop ends.
     */
    private boolean isStopLoop = false;

    private void startPriceLoop() {
        isStopLoop = false;
        // Clears pending loop runnables so repeated calls do not stack parallel loops; the first
        // fade-out comes 8 s later.
        mRootHandler.removeCallbacksAndMessages(null);
        mRootHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startListViewFadeOutAnimation();
            }
        }, 8000);
    }

    private void stopPriceLoop() {
        isStopLoop = true;
    }

    /**
     * Asks the worker for the next page; the loop calls this while the list is hidden.
     */
    public void reRefreshPricePage() {
        workHandler.sendEmptyMessage(DEAL_DATA_ROOM_TYPE);
    }

    @Override
    public void doBusiness() {

    }

    private Animation listViewFadeInAnimation;
    private Animation listViewFadeOutAnimation;

    private void initLoopAnimation() {
        // Makes the method idempotent, so the listeners are attached only once.
        if (listViewFadeOutAnimation != null) return;
        listViewFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_fade_out);
        listViewFadeOutAnimation.setDuration(500);
        listViewFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the list before requesting the next page. The page arrives asynchronously
                // through the worker and then the main handler, possibly while the fade-in is
                // running.
                listView.setVisibility(View.INVISIBLE);
                reRefreshPricePage();
                startListViewFadeInAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        listViewFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_fade_in);
        listViewFadeInAnimation.setDuration(500);
        listViewFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // One cycle is a 500 ms fade-out, a 500 ms fade-in and an 8000 ms wait, so
                // successive fade-outs start 9 s apart.
                if (!isStopLoop) {
                    mRootHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startListViewFadeOutAnimation();
                        }
                    }, 8000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void startListViewFadeOutAnimation() {
        listView.startAnimation(listViewFadeOutAnimation);
    }

    private void startListViewFadeInAnimation() {
        listView.startAnimation(listViewFadeInAnimation);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onDestroy() {
        // Drops queued messages on all three handlers and quits the worker looper, which ends its
        // HandlerThread.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
        }
        if (mRootHandler != null) {
            mRootHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Schedules the fade loop; startPriceLoop and onDestroy clear its queue.
     */
    private final WeakHandler mRootHandler = new WeakHandler();

    @Override
    public void showProgress(int progress) {

    }

    @Override
    public void onCompleted(int requestCode) {

    }

    @Override
    public void onWidgetClick(View view) {

    }

    @Override
    public void onError(Throwable throwable, int errorCode) {

    }

    @Override
    @Nullable
    public MvpBasePresenter createPresenter() {
        // This fragment uses no presenter.
        return null;
    }
}
