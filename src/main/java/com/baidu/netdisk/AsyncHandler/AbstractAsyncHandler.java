/*
 * Runs subclass work on a background thread and hands the result back to the thread that owns the
 * handler. taskStart stamps the args with this handler and posts them to a worker Handler on one
 * HandlerThread looper shared by every instance. WorkerHandler.handleMessage then calls
 * taskExecute there, stores its return in args.result, and sends the same args object back through
 * args.handler, whose handleMessage calls onTaskComplete. Because the looper is static, tasks from
 * all instances and subclasses run one at a time in submission order.
 */
package com.baidu.netdisk.AsyncHandler;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 异步执行的基类Handler，该类维护了一个工作线程，所有异步执行的任务都将在这个
 * 工作线程运行，而最终的结果返回给发起任务的Handler所在的线程，并由子类实现的onTaskComplete进行处理
 *
 * 本抽象类封装了异步操作的基本框架，子类只要实现工作线程需要执行的任务的具体过程，
 * 以及在执行完工作任务之后的处理过程即可，
 * 其中工作线程需要执行的任务的具体过程由子类在taskExecute函数中实现；
 * 而执行完工作任务之后的处理过程则由子类实现onTaskComplete
 *
 * <p><b>注意</b>
 * 子类通过泛型参数来指定该类需要异步执行的参数类型
 * @param<T>
 */
public abstract class AbstractAsyncHandler<T extends WorkArgs> extends Handler
{
    private static final String TAG = "AbstractQueryHandler";

    /**
     * 维护一个任务执行线程的Looper实例，是所有AsyncHandler的共享的Looper
     * <p><b>注意</b>
     * 这里特别需要注意的是，该变量是static变量，其对应AbstractQueryHandler及其子类只有一个，
     * 即当有多个AbstractQueryHandler实例存在时，它们将使用同一个Looper（换句话说，使用的是同一个任务队列），
     * 因此它们的任务将按提交的顺序依次执行
     */
    private static Looper sLooper = null;

    protected Context context;

    /**
     * 工作线程的Handler，任务通过它被放入工作线程的队列中执行
     */
    private Handler mWorkerThreadHandler;
    private int mType;

    /**
     * 构造函数
     * @param context  上下文，不能为null
     */
    public AbstractAsyncHandler(Context context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException();
        }

        this.context = context;
        // The class lock makes concurrent constructors start at most one worker thread; later
        // instances reuse its looper.
        synchronized (AbstractAsyncHandler.class)
        {
            if (sLooper == null)
            {
                HandlerThread thread = new HandlerThread("AbstractQueryWorker");
                thread.start();

                // getLooper blocks until the new thread has prepared its looper, so sLooper is
                // usable as soon as it is assigned.
                sLooper = thread.getLooper();
            }
        }

        // createHandler is overridable and runs inside this constructor, before any subclass
        // constructor body, so an override must not depend on subclass fields.
        mWorkerThreadHandler = createHandler(sLooper);
    }

    protected Handler createHandler(Looper looper)
    {
        return new WorkerHandler(looper);
    }

    /**
     * 当需要开始执行一个异步任务时，调用者需要调用该函数，该函数将把要执行的任务加入执行队列，开始执行任务
     * @param args  要处理的任务
     */
    public void taskStart(T args)
    {
        Message msg = mWorkerThreadHandler.obtainMessage();
        // The same args object is passed to the worker and back again, so its fields are shared by
        // both threads while the task is queued.
        args.handler = this;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg)
    {
        // 任务执行完成，统一返回给子类处理，由子类决定后续需要的处理过程
        T args = (T) msg.obj;
        // Runs on this handler's looper thread; the implicit default Handler constructor binds
        // that to the thread that built this instance, which must therefore have a looper.
        onTaskComplete(args);
    }

    /**
     * 当一个完整的请求处理完成后，将调用该函数
     * @param args  子线程需要返回给UI处理的结果
     */
    protected abstract void onTaskComplete(T args);

    /**
     * 由子类实现，真正完成网络请求的过程，结果可赋值给相应的变量，
     * 具体如何处理该结果则由子类在onTaskComplete函数中实现
     */
    public abstract T taskExecute(T args);

    /**
     * 定义异步请求执行结束后，返回的执行结果的接口
     * @param<T>
     */
    public interface TaskCompleteListener<T> {
        void taskComplete(T args);
    }

    /**
     * 工作线程，其Looper为所有AsyncHandler所共享
     */
    protected class WorkerHandler extends Handler
    {
        public WorkerHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {

            T args = (T) msg.obj;
            if (args == null)
            {
                throw new IllegalArgumentException("args is null");
            }

            // 调用子类实现的taskExecute函数，完成查询，并将得到的结果保存到msg的args对象中
            T newView = taskExecute(args);
            args.result = newView;

            // 通知发起任务的Handler，任务已经执行完毕，回调在该Handler所在的线程执行
            Message newMsg = args.handler.obtainMessage();
            newMsg.obj = args;
            newMsg.sendToTarget();
        }
    }
}
