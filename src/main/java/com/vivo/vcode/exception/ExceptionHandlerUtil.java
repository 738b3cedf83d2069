/*
 * Logs a thread and throwable pair on a background executor and forwards it to the exception
 * handler from InstanceFactory, passing false as the third argument. The call returns as soon as
 * the task is queued, and the handler is looked up only when the task runs.
 */
package com.vivo.vcode.exception;

import com.vivo.vcode.executor.EventExecutorBuilder;
import com.vivo.vcode.impl.factory.InstanceFactory;
import com.vivo.vcode.interf.exception.IExceptionHandler;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

public final class ExceptionHandlerUtil {

    private static final String TAG = RuleUtil.genTag(ExceptionHandlerUtil.class);

    /**
     * 将需要处理异常信息通过VCODE的内部接口抛出，方便进行统一处理
     * @param thread 异常的线程
     * @param throwable 异常的内容
     */
    public static void handle(final Thread thread, final Throwable throwable) {
        // A null thread or a null throwable is dropped without logging or queuing anything.
        if (thread == null || throwable == null) {
            return;
        }
        EventExecutorBuilder.buildExternalEventExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, StringUtil.concat("ExceptionHandlerUtil handle thread: ", thread
                                ,", throwable: ", throwable));
                // When the factory returns null, the event is only logged and then lost.
                IExceptionHandler exceptionHandler = InstanceFactory.getExceptionHandler();
                if (exceptionHandler != null) {
                    exceptionHandler.handle(thread, throwable, false);
                }
            }
        });
    }

}
