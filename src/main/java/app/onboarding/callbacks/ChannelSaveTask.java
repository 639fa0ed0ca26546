/*
 * Saves a list of channel entities through the owner's channel DAO, always after linking them to
 * EPG data with linkChannelEpg. Kind 0 writes the whole list in one insertAll call. Every other
 * kind inserts each channel separately and adds one to the owner's channelCount for each insert
 * that succeeds.
 */
package app.onboarding.callbacks;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.ArrayList;

public final class ChannelSaveTask implements Runnable {
    public final int kind;
    public final IntroPlaylistImportTask owner;
    public final ArrayList items;

    public ChannelSaveTask(IntroPlaylistImportTask importTask, ArrayList arrayList, int n) {
        this.kind = n;
        this.owner = importTask;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        int n = this.kind;
        IntroPlaylistImportTask importTask = this.owner;
        ArrayList arrayList = this.items;
        switch (n) {
            default: {
                importTask.linkChannelEpg(arrayList);
                // insert one by one so a single bad channel does not abort the batch
                int size = arrayList.size();
                int n2 = 0;
                while (n2 < size) {
                    Object object = arrayList.get(n2);
                    ++n2;
                    ChaineTVEntity chaineTVEntity = (ChaineTVEntity)object;
                    try {
                        importTask.channelDao.insert(chaineTVEntity);
                        // This runs only when insert returns without throwing. With 5 channels of
                        // which one fails, channelCount grows by 4.
                        importTask.channelCount++;
                    } catch (Exception exception) {
                        String string = chaineTVEntity.name;
                    }
                }
                return;
            }
            case 0: 
        }
        // Kind 0 never touches channelCount, and an exception from insertAll propagates out of
        // run.
        importTask.linkChannelEpg(arrayList);
        importTask.channelDao.insertAll(arrayList);
    }
}
