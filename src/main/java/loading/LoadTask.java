package loading;

import java.util.List;
import java.util.concurrent.Callable;

import background.BackgroundExecutor;

/** Reads every stored recording with its chunks, newest first, for the Review tab. */
public final class LoadTask implements Callable<List> {
    public final BackgroundExecutor executor;

    public LoadTask(BackgroundExecutor executor) {
        this.executor = executor;
    }

    @Override
    public List call() throws Exception {
        return executor.database.getSignalDao().getAllSignals();
    }
}
