package app.work;

/**
 * Background sync work, provided by ExpenseNavigator for kind 2.
 */
public class SyncWorker {
}
