/*
 * Carries one queued removal of a file path or package name, with flags choosing package or
 * MediaStore handling; cancelling it does nothing.
 */
package app.core;

public final class DeleteRequest extends Job {

    final String path;
    final boolean useMediaStore;
    final boolean isPackage;

    public DeleteRequest(long id, String file, boolean isPackage, boolean useMediaStore) {
        super(id);

        path = file;
        this.useMediaStore = useMediaStore;
        this.isPackage = isPackage;
    }

    @Override
    public final int getType() {
        return 443311;
    }

    @Override
    public final void cancel() {
    }

}
