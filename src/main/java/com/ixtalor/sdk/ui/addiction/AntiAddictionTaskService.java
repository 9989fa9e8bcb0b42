/*
 * Polls an online-time API while bound and reports the result to a callback. startTask records the
 * player's identity flag and schedules message POLLING_WORKER_WHAT on an ActionTaskHandler, either
 * at once or after a random delay. onTask posts the stored token, prepare turns the JSON reply
 * into a ResultBody, and onSuccess, onError and onCancelled decide whether to schedule the next
 * poll. Polling ends when the token is empty, when a non-zero code is passed to the callback, or
 * after onDestroy.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.task.ActionTaskHandler;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 防沉迷服务
 */
public class AntiAddictionTaskService extends Service implements ActionTaskHandler.OnTaskCallbacks, Callback.PrepareCallback<String, ResultBody<Integer>> {

    private static final String TAG = "防沉迷：";
    public static final int POLLING_WORKER_WHAT = 1001;
    private final ThreadLocalRandom random;
    private final AtomicReference<ActionTaskHandler> handlerRef;
    /**
     * The connection sets this after binding; while it is null, results are not reported and a
     * non-zero code keeps polling.
     */
    private OnAntiAddictionWorkerCallback callback;

    private boolean identity;
    private boolean destroyed;

    public AntiAddictionTaskService() {
        this.random = ThreadLocalRandom.current();
        this.handlerRef = new AtomicReference<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.d("防沉迷服务创建完成!");
        ActionTaskHandler taskHandler = new ActionTaskHandler();
        taskHandler.setCallbacks(this);
        handlerRef.set(taskHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the service is started, this asks the system to recreate it after it is killed;
        // binding alone does not use this value.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AntiAddictionBinder();
    }

    public void setOnAntiAddictionCallback(OnAntiAddictionWorkerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        LogHelper.d("防沉迷：关闭");
        // The flag is set before the pending poll is removed, so a reply still in flight cannot
        // reschedule.
        destroyed = true;
        try {
            if(getHandler() != null) {
                getHandler().removeTask(POLLING_WORKER_WHAT);
            }
        }catch (Exception e) {
            LogHelper.d(TAG + "关闭时异常，异常信息：" + e.getMessage());
        }
        super.onDestroy();
    }

    private ActionTaskHandler getHandler() {
        ActionTaskHandler handler = handlerRef.get();
        if(handler == null) {
            ActionTaskHandler taskHandler = new ActionTaskHandler();
            taskHandler.setCallbacks(this);
            handlerRef.set(taskHandler);
        }
        return handlerRef.get();
    }

    public void startTask(boolean identity, boolean isDelay) {
        LogHelper.d(TAG + "启动防沉迷任务 ——> 玩家实名状态：" + identity + "是否延迟执行防沉迷任务：" + isDelay);
        this.identity = identity;
        sendPollingTask(isDelay);
    }

    private void sendPollingTask(boolean isDelay) {
        // A reply that comes after onDestroy schedules nothing more.
        if (destroyed) {
            return;
        }
        // nextInt's upper bound is exclusive, so the delay is 4 or 5 minutes, which is 240000 or
        // 300000 ms.
        int taskDelayedTime = random.nextInt(4, 6) * 60 * 1000;
        try {
            ActionTaskHandler handler = getHandler();
            // The pending poll is removed before the new one is scheduled, so the latest call sets
            // the timing.
            handler.removeTask(POLLING_WORKER_WHAT);
            if(!isDelay) {
                handler.startTask(POLLING_WORKER_WHAT, 0);
            }else {
                handler.startTask(POLLING_WORKER_WHAT, taskDelayedTime);
            }
        }catch (Exception e) {
            // On failure a new handler replaces the stored one and always uses the random delay,
            // even when isDelay is false.
            ActionTaskHandler handler = new ActionTaskHandler();
            handler.startTask(POLLING_WORKER_WHAT, taskDelayedTime);
            handler.setCallbacks(this);
            handlerRef.set(handler);
        }
    }

    @Override
    public void onTask(Message msg) {
        switch (msg.what) {
            case POLLING_WORKER_WHAT:
                LogHelper.d(TAG + "请求在线时长API");
                String token = AccountManager.with().getToken();
                if(TextHelper.isEmpty(token)) {
                    // Without a token polling stops; stopSelf does not destroy the service while a
                    // client is still bound to it.
                    getHandler().removeTask(POLLING_WORKER_WHAT);
                    stopSelf();
                }else{
                    HashMap<String, String> map = new HashMap<>();
                    map.put("token", token);
                    // This service is passed as the PrepareCallback for the reply.
                    ClientRequest.with().post(HostConstants.getUserIndulgeNew, map, this);
                }
                break;
        }
    }

    @Override
    public ResultBody<Integer> prepare(String result) throws Throwable {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        JSONObject dataJson = jsonObject.optJSONObject("data");
        // On code 1 the nested data.code, or 0 when data is missing, is passed first to
        // ResultBody.create along with the outer code and msg; for example
        // {"code":1,"data":{"code":2}} gives 2. Other codes carry only code and msg.
        if(code == 1) {
            return ResultBody.create(dataJson != null ? dataJson.optInt("code") : 0, code, msg);
        }
        return ResultBody.create(code, msg);
    }

    @Override
    public void onSuccess(ResultBody<Integer> result) {
        // Any outer code other than 1 is treated as a failed check, and polling continues.
        if(result.getCode() == 1) {
            int code = result.getData();
            if(callback != null) {
                callback.onlineTimeState(code);
            }
            // code 为 0 时未触发防沉迷，继续轮询
            if(code == 0) {
                sendPollingTask(true);
            }else {
                // Reporting a non-zero code ends polling, because nothing is rescheduled here and
                // the next poll needs another startTask call. Without a callback the service keeps
                // polling instead.
                if (callback != null) {
                    callback.onAntiAddiction(identity);
                } else {
                    sendPollingTask(true);
                }
            }
        }else {
            LogHelper.d(TAG + "继续轮询任务" +result.getMsg());
            sendPollingTask(true);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Request errors and cancellations never stop polling; both schedule the next delayed
        // poll.
        sendPollingTask(true);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        sendPollingTask(true);
    }

    /**
     * Returns the service instance directly, so it works only for clients in the same process.
     */
    public class AntiAddictionBinder extends Binder {

        public AntiAddictionTaskService getService() {
            return AntiAddictionTaskService.this;
        }
    }
}
