package de.valvidex.sdk.messages;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread, shared by the whole process, that runs the downloads of the server
 * messages. Its thread is a daemon, so it never keeps the process alive.
 */
public class MessagesExecutorService implements Executor {

    private static MessagesExecutorService instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "messages");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized MessagesExecutorService getInstance() {
        if (instance == null) {
            instance = new MessagesExecutorService();
        }
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
