package unnamed;

/** Runs work on the UI thread for {@link AppUpdater#postToUiThread}; id 1 runs the given runnable. */
public final class DispatchRunnable implements Runnable {

    public final AppUpdater updater;
    public final int        id;
    public final Runnable   runnable;

    public DispatchRunnable(AppUpdater updater, int id, Runnable runnable) {
        this.updater  = updater;
        this.id       = id;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        switch (id) {
            case 1:
                runnable.run();
                break;
            default:
                break;
        }
    }
}
