package app.work;

/**
 * Background upload work, provided by ExpenseNavigator for kind 3.
 */
public class UploadWorker {
}
