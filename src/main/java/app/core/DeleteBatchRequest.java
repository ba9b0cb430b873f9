package app.core;

import java.util.List;

/**
 * Deletes the threats at the listed paths.
 */
public final class DeleteBatchRequest extends Job {
    final boolean byMediaStore;
    final List<String> paths;

    public DeleteBatchRequest(long id, boolean byMediaStore, List<String> paths) {
        super(id);
        this.byMediaStore = byMediaStore;
        this.paths = paths;
    }

    @Override
    public int getType() {
        return 443312;
    }

    @Override
    public void cancel() {
    }
}
