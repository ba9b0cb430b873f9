package app.core;

/**
 * Resolves the infection record of an id.
 */
public final class DeleteByIdRequest extends Job {
    final long mediaId;
    final boolean viaMediaStore;

    public DeleteByIdRequest(long id, long mediaId, boolean viaMediaStore) {
        super(id);
        this.mediaId = mediaId;
        this.viaMediaStore = viaMediaStore;
    }

    @Override
    public int getType() {
        return 553311;
    }

    @Override
    public void cancel() {
    }
}
