/*
 * Keeps one TCP connection running as three background jobs on a shared pool: a connect job that
 * opens the socket, a send loop that writes queued tasks in order, and a receive loop that feeds
 * incoming bytes to a TcpParser. The first sendTask call starts the send loop. That loop connects
 * on demand, starts the receive loop, and moves each written task from tasks to sendedTasks to
 * await its reply. The loop sends task 101 every 30 seconds and quits on a write error or after 90
 * seconds with no data received. exitLogin then closes the socket and resets all shared state.
 */
package com.elnevan.patient.connect.tcp;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.connect.NetworkConnectManager;
import com.elnevan.patient.connect.SendTaskManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpConnectManager extends NetworkConnectManager<TCPNetworkTask, TcpByteSend> {
    private static final String TAG = "TcpConnectManager";
    private String ipAddress;
    private String port;
    private String dev;

    /**
     * Set true only by TcpConnectTask on a successful connect and cleared by exitLogin; while it
     * is true, Connect returns at once without opening another socket.
     */
    private boolean isConnect = false;
    /**
     * Tasks waiting to be written, oldest at index 0; copy-on-write lists let callers of sendTask,
     * the send loop and the receive loop share them across threads.
     */
    private List<TCPNetworkTask> tasks = new CopyOnWriteArrayList<TCPNetworkTask>();
    /**
     * Written tasks awaiting a reply; TcpParser removes the first one whose type matches a
     * received packet, and handleException hands the rest to their handlers on failure.
     */
    private List<TCPNetworkTask> sendedTasks = new CopyOnWriteArrayList<TCPNetworkTask>();

    /**
     * Shared by the connect, send and receive jobs; null until a connect succeeds and again after
     * exitLogin.
     */
    private Socket socket;

    private TcpAcceptTask acceptTask;
    private TcpSendTask sendTask;
    private final int TEST_INFO_TIME = 30 * 1000;
    /**
     * Time of the last activity, set when the send loop starts and on every received chunk; the
     * send loop ends once it is 90 seconds old.
     */
    private long sendTime;

    /**
     * Below API 11 this uses AsyncTask's default execute; otherwise it uses the pool below, so the
     * connect, send and receive jobs can run at the same time.
     */
    @SuppressLint("NewApi")
    private <T> void excuteTask(AsyncTask<T, ?, ?> task, T... objects) {
        if (Build.VERSION.SDK_INT < 11) {
            task.execute(objects);
        } else {
            task.executeOnExecutor(executorService, objects);
        }
    }

    private final int MAX_SIZE = 8;
    private ExecutorService executorService = Executors.newFixedThreadPool(MAX_SIZE);

    @Override
    protected void executeTask(TCPNetworkTask task) {
    }

    /**
     * Queues the task and starts the single send loop if none is running; the loop is given the
     * current socket, which may be null, in which case it connects first.
     */
    @Override
    public void sendTask(TCPNetworkTask task) {

        tasks.add(task);
        Log.e(TAG, "任务开始发送----->" + task.getTaskType());

        if (sendTask == null) {
            sendTask = new TcpSendTask();
            excuteTask(sendTask, socket);
        }
    }

    /**
     * Runs on the send loop's thread and blocks it until the connect attempt ends; without an IP
     * address it tears everything down and reports failure.
     */
    private boolean Connect() throws Exception {
        boolean result = true;
        if (isConnect) {
            return result;
        }
        if (queryStatus()) {
            Log.e(TAG, "开始连接任务");
            TcpConnectTask connectTask = new TcpConnectTask();
            excuteTask(connectTask, ipAddress, port);

            socket = connectTask.get();

            Log.e(TAG, "socket" + socket);
            // The receive loop is started only for a connected socket, once per successful
            // connect.
            if (socket != null) {
                acceptTask = new TcpAcceptTask();
                excuteTask(acceptTask, socket);
            }
            return socket != null ? true : false;
        } else {
            exitLogin();
            return false;
        }
    }

    /**
     * Receive loop; each instance has its own TcpParser, so partly received packets are buffered
     * per connection.
     */
    final class TcpAcceptTask extends AsyncTask<Socket, Void, Void> {
        private TcpParser parser;
        private boolean runner = true;

        public TcpAcceptTask() {
            parser = new TcpParser(TcpConnectManager.this);
        }

        @Override
        protected Void doInBackground(Socket... params) {
            InputStream inputStream = null;
            try {
                inputStream = socket.getInputStream();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            if (inputStream != null) {
                byte[] recData = new byte[8 * 1024];
                int length = -1;
                // The loop runs until end of stream, a read error, or cancel() or onCancelled()
                // clears runner.
                while (runner) {
                    try {
                        if ((length = inputStream.read(recData)) != -1) {
                            Log.e(TAG, "接收数据成功-->length" + length);
                            // Receiving data pushes back the send loop's 90-second timeout.
                            sendTime = System.currentTimeMillis();
                            parser.parse(recData, 0, length);
                        } else {
                            runner = false;
                        }
                    } catch (IOException e) {
                        runner = false;
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            runner = false;
            acceptTask = null;
        }

        /**
         * Only clears the flag; a read that is blocked ends when exitLogin closes the socket,
         * since a closed socket makes it throw.
         */
        public void cancel() {
            runner = false;

        }

    }


    /**
     * Send loop: polls the queue every 50 ms, writes one task per pass, issues the periodic 101
     * task and stops on timeout or write failure.
     */
    final class TcpSendTask extends AsyncTask<Socket, Void, Boolean> {
        private boolean runner = true;

        @Override
        protected Boolean doInBackground(Socket... params) {
            try {
                // Started without a socket, so it opens the connection before polling.
                if (params == null) {
                    Connect();
                } else if (params[0] == null) {
                    Connect();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            OutputStream os = null;
            if (socket != null) {

                try {
                    os = socket.getOutputStream();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (os != null) {
                    sendTime = System.currentTimeMillis();
                    long startTime = sendTime;

                    while (runner) {    //此处如果超时则是不在接收任务了！
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        TCPNetworkTask task = null;
                        // Returns a fresh start time whenever the 101 task was sent, restarting
                        // the 30-second interval.
                        startTime = checkTestTime(startTime);

                        if (checkTimeOut()) {
                            break;    //如果超时则是不在接收任务了！
                        }
                        if (tasks.size() != 0) {
                            try {
                                // Returns immediately while connected, so this costs nothing per
                                // pass.
                                Connect();
                                task = tasks.get(0);
                                os.write(task.getSendContent());

                                Log.e(TAG, "发送数据成功");
                                //发送成功，移除
                                sendedTasks.add(tasks.remove(0));
                            } catch (Exception e) {
                                // Handlers of every queued and sent task are run before the
                                // exitLogin below clears both lists.
                                runner = false;
                                handleException();

                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached however the loop ends, so the socket is closed and the receive loop
                    // stopped.
                    exitLogin();
                }
            } else if (sendTask == this) {
                sendTask = null;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            runner = false;
            sendTask = null;
            super.onCancelled();
        }

        public void cancel() {
            this.runner = false;
        }

        /*
         * 过期检测
         */
        private boolean checkTimeOut() {
            long endTime = System.currentTimeMillis();
            if (endTime - sendTime >= 90 * 1000) {
                return true;
            } else {
                return false;
            }
        }

        /*
         * 发送连接检测
         */
        private long checkTestTime(long starTime) {

            long endTime = System.currentTimeMillis();
            if (endTime - starTime >= TEST_INFO_TIME) {
                DfthMonitorApplication app = DfthMonitorApplication.getInstance();
                SendTaskManager client = SendTaskManager.getInstance(app);
                client.sendTask(101, null);
                return endTime;
            }
            return starTime;
        }
    }

    final class TcpConnectTask extends AsyncTask<String, Void, Socket> {
        @Override
        protected Socket doInBackground(String... params) {
            String ipAddress = params[0];
            String port = params[1];
            // A non-numeric port makes Integer.parseInt throw here, which reaches Connect through
            // get() as an exception.
            InetSocketAddress remoteAddr = new InetSocketAddress(ipAddress, Integer.parseInt(port));
            Socket socket = new Socket();
            try {
                // No timeout is given, so this waits until the system gives up on the connect.
                socket.connect(remoteAddr);
                Log.e(TAG, "服务器连接成功");
                isConnect = true;
            } catch (IOException e) {
                socket = null;
                e.printStackTrace();

            }
            return socket;
        }

    }

    private boolean queryStatus() {
        Log.e(TAG, "ipAddress" + ipAddress);
        return ipAddress != null;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    /*
	 * 关闭服务器以及线程
	 */
    public void exitLogin() {
        if (socket != null) {
            try {
                socket.close();
                Log.e(TAG, "服务器断开");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        tasks.clear();
        sendedTasks.clear();
        if (acceptTask != null) {
            acceptTask.cancel();
        }
        if (sendTask != null) {
            sendTask.cancel();
        }
        acceptTask = null;
        sendTask = null;
        socket = null;
        isConnect = false;
        sendTime = 0l;
    }

    /**
     * Returns the live list, not a copy; TcpParser removes matched tasks from it directly.
     */
    public List<TCPNetworkTask> getSendedTasks() {
        return sendedTasks;
    }

    /**
     * 连接断开统一处理
     */
    private void handleException() {

        TcpParser parser = new TcpParser(this);
        for (TCPNetworkTask task : tasks) {
            try {
                parser.parserCommand(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (TCPNetworkTask task : sendedTasks) {
            try {
                parser.parserCommand(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
