/*
 * Turns each batch into a ContentSaveTask on the owner's executor, tagged with this callback's
 * variant, so consume returns without waiting for the save.
 */
package app.cache2;

import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.ArrayList;

public final class HashDispatchCallback implements RecordBatchConsumer {
    public final int variant;
    public final ChannelLoader host;
    public final ContentHashDao contentHashDao;

    public HashDispatchCallback(ChannelLoader owner, ContentHashDao dao, int variant) {
        this.variant = variant;
        this.host = owner;
        this.contentHashDao = dao;
    }

    @Override
    public final void consume(ArrayList list) {
        // Variants 0 and 1 pass through unchanged, and any other value, negatives included,
        // becomes 2. Each task receives the same list reference it was given.
        switch (this.variant) {
            case 0:
                ChannelLoader owner = this.host;
                ContentHashDao dao = this.contentHashDao;
                owner.executor.execute(new ContentSaveTask(owner, list, dao, 0));
                break;
            case 1:
                ChannelLoader owner2 = this.host;
                ContentHashDao dao2 = this.contentHashDao;
                owner2.executor.execute(new ContentSaveTask(owner2, list, dao2, 1));
                break;
            default:
                ChannelLoader owner3 = this.host;
                ContentHashDao dao3 = this.contentHashDao;
                owner3.executor.execute(new ContentSaveTask(owner3, list, dao3, 2));
                break;
        }
    }
}
