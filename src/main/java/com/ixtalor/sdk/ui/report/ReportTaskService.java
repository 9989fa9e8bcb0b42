/*
 * Bound service that repeatedly posts the account's online state to the report endpoint. send
 * stores the state and the account credentials in fields and replaces any pending polling message
 * with one due in 100 ms. onTask builds the request from those fields. This class is also the
 * request's callback, so it either reschedules the poll about nine minutes later or removes it and
 * stops itself. All scheduling goes through the one handler kept in handlerRef.
 */
package com.ixtalor.sdk.ui.report;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.task.ActionTaskHandler;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ServiceHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * <b>创建描述：</b>上报服务<br>
 **/
public class ReportTaskService extends Service implements
        ActionTaskHandler.OnTaskCallbacks, Callback.PrepareCallback<String, ResultBody<Integer>> {
    private final ThreadLocalRandom random = ThreadLocalRandom.current();

    /**
     * 轮询时间总任务
     */
    private static final int POLLING_WORKER_WHAT = 1000;

    /**
     * getHandler fills this lazily when it is empty, and a scheduling failure in startPollingTask
     * replaces it.
     */
    private final AtomicReference<ActionTaskHandler> handlerRef = new AtomicReference<>();

    /**
     * Read on every poll, so each repeat reports the same state until send is called again.
     */
    private int onlineState = PLAYER_OFFLINE;
    /**
     * 在线状态：
     *  在线
     */
    public final static int PLAYER_ONLINE = 1;
    /**
     * 在线状态：
     *  离线
     */
    public final static int PLAYER_OFFLINE = 0;

    /**
     * 当前请求账号Pi
     */
    private String currentAccountPi = "";
    /**
     * 当前请求账号Token
     */
    private String currentAccountToken = "";

    @Override
    public void onCreate() {
        super.onCreate();
        ActionTaskHandler taskHandler = new ActionTaskHandler();
        taskHandler.setCallbacks(this);
        handlerRef.set(taskHandler);
        LogHelper.d("上报服务创建完成!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; polling itself starts only
        // through send.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ReportTaskBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With an empty token, a poll that still fires sends nothing.
        currentAccountPi = "";
        currentAccountToken = "";
        LogHelper.e("Pi上报任务\t服务关闭");
    }

    public void send(int state) {
        if (getHandler() != null) {
            // When the account has reporting turned off, the call is ignored and the previous
            // state and credentials stay.
            if (AccountManager.with().isReport()) {
                onlineState = state;
                Account account = AccountManager.with().getAccount();
                currentAccountPi = account != null ? account.getPi() : "";
                currentAccountToken = account != null ? account.getToken() : "";
                // 替换默认任务
                getHandler().removeTask(POLLING_WORKER_WHAT);
                // false makes the first report go out after 100 ms instead of after the full
                // interval.
                startPollingTask(false);
            }
        }
    }

    /**
     * 开始轮询任务
     */
    private void startPollingTask(boolean isDelay) {
        if (getHandler() != null) {
            // 任务延迟时间（nextInt(9, 10) 固定为9分钟）
            int delayMillis = random.nextInt(9, 10) * 1000 * 60;
            // With the bound fixed, delayMillis is 9 × 1000 × 60 = 540000 ms.
            LogHelper.e("Pi上报任务消息延迟时间：" + delayMillis + "毫秒");
            try {
                // 移除原有任务
                getHandler().removeTask(POLLING_WORKER_WHAT);
                getHandler().startTask(POLLING_WORKER_WHAT, isDelay ? delayMillis : 100L);
            } catch (Exception ex) {
                LogHelper.e("轮询Handler" + getHandler());
                // If scheduling throws, a new handler replaces the stored one and starts with the
                // full delay, not 100 ms.
                ActionTaskHandler handler = new ActionTaskHandler();
                handler.startTask(POLLING_WORKER_WHAT, delayMillis);
                handler.setCallbacks(this);
                handlerRef.set(handler);
            }
        }
    }

    /**
     * 获取Handler
     */
    private ActionTaskHandler getHandler() {
        if (handlerRef.get() == null) {
            ActionTaskHandler handler = new ActionTaskHandler();
            handler.setCallbacks(this);
            handlerRef.set(handler);
        }
        return handlerRef.get();
    }

    @Override
    public void onTask(Message message) {
        if (message.what == POLLING_WORKER_WHAT) {
            String currentTime = DateHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            LogHelper.e(currentTime + "执行Pi上报任务，任务类型：" + onlineState);
            startReport(onlineState);
        }
    }

    private void startReport(int state) {
        // An empty token sends nothing and also schedules nothing, because only send and onSuccess
        // restart polling.
        if (TextHelper.isNotEmpty(currentAccountToken)) {
            if (AccountManager.with().isReport()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("pi", currentAccountPi);
                params.put("di", DeviceHelper.getDeviceId());
                params.put("bt", String.valueOf(state));
                params.put("token", currentAccountToken);
                // 替换为wapi域名
                String url = HostConstants.real_report.replace("api.", "wapi.");
                // This service is the callback: prepare parses the reply, then onSuccess or an
                // error callback decides whether polling continues.
                ClientRequest.with().post(url, params, this);
            }
        }
    }

    @Override
    public ResultBody<Integer> prepare(String json) throws Throwable {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        JSONObject data = jsonObject.optJSONObject("data");
        // Code 1 carries data.data_code, or 0 when data is absent; for example
        // {"code":1,"data":{"data_code":1}} gives data 1, which keeps polling.
        return code == 1
                ? ResultBody.create(Integer.valueOf(data != null ? data.optInt("data_code") : 0), code, msg)
                : ResultBody.create(code, msg);
    }

    @Override
    public void onSuccess(ResultBody<Integer> result) {
        // Once the service is no longer running, the pending poll is removed and the service stops
        // whatever the result.
        if (!ServiceHelper.isServiceRunning(getClass())) {
            getHandler().removeTask(POLLING_WORKER_WHAT);
            stopSelf();
        } else {
            if (result.getCode() == 1) {
                // Any data_code other than 1 only logs, leaving no poll pending until send is
                // called again.
                if (result.getData() == 1) {
                    startPollingTask(true);
                } else {
                    LogHelper.e(result.getMsg());
                }
            } else {
                LogHelper.e("上报PI失败:" + result.getMsg());
                getHandler().removeTask(POLLING_WORKER_WHAT);
                stopSelf();
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogHelper.e("上报失败：" + ex.getMessage());
        // Errors and cancellations end reporting the same way as a rejected code: the pending poll
        // is removed and the service stops.
        getHandler().removeTask(POLLING_WORKER_WHAT);
        stopSelf();
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        LogHelper.e("上报失败：" + cex.getMessage());
        getHandler().removeTask(POLLING_WORKER_WHAT);
        stopSelf();
    }

    /**
     * Returned from onBind so a connection in the same process can reach the service instance
     * directly.
     */
    public class ReportTaskBinder extends Binder {
        public ReportTaskService getService() {
            return ReportTaskService.this;
        }
    }
}
