package app.work;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The thread factory of the background executors.
 */
public class ExecutorConfig {

    public static final ThreadFactory threadFactory = Executors.defaultThreadFactory();
}
