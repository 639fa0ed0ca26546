package app.onboarding.callbacks;

import java.util.ArrayList;

public final class ListUpdateTask implements Runnable {
    public final int kind;
    public final IntroPlaylistImportTask owner;
    public final ArrayList items;
    public final ArrayList extras;

    public ListUpdateTask(IntroPlaylistImportTask importTask, ArrayList arrayList, ArrayList arrayList2, int n) {
        this.kind = n;
        this.owner = importTask;
        this.items = arrayList;
        this.extras = arrayList2;
    }

    @Override
    public final void run() {
        // Kind 0 stores channels, any other kind series. Hashes are inserted only when some were
        // collected, so an empty batch never reaches the DAO.
        switch (this.kind) {
            default: {
                this.owner.serieDao.insertAll(this.items);
                if (!this.extras.isEmpty()) {
                    this.owner.contentHashDao.insertAll(this.extras);
                }
                return;
            }
            case 0: 
        }
        // EPG linking runs before the insert, on the same list.
        this.owner.linkChannelEpg(this.items);
        this.owner.channelDao.insertAll(this.items);
        if (!this.extras.isEmpty()) {
            this.owner.contentHashDao.insertAll(this.extras);
        }
    }
}
