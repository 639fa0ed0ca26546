/*
 * Batch consumer that hands each batch to the service's databaseExecutor as a SyncContentHashTask,
 * so consume returns at once and the work runs on that executor. The task gets the same list
 * object, not a copy, along with the DAO and a mode: 0 and 1 pass through unchanged, and any other
 * value, negatives included, becomes 2.
 */
package app.epg3;

import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.ArrayList;

import app.cache2.RecordBatchConsumer;

public final class UpdateServiceListener implements RecordBatchConsumer {

	public final int mode;
	public final UpdateService service;
	public final ContentHashDao dao;

	public UpdateServiceListener(
			UpdateService updateService, ContentHashDao contentHashDao, int i) {
		this.mode = i;
		this.service = updateService;
		this.dao = contentHashDao;
	}

	@Override // app.cache2.RecordBatchConsumer
	public final void consume(ArrayList arrayList) {
		int i = this.mode;
		ContentHashDao contentHashDao = this.dao;
		UpdateService updateService = this.service;
		switch (i) {
			case 0:
				updateService.databaseExecutor.execute(
						new SyncContentHashTask(updateService, arrayList, contentHashDao, 0));
				break;
			case 1:
				updateService.databaseExecutor.execute(
						new SyncContentHashTask(updateService, arrayList, contentHashDao, 1));
				break;
			default:
				updateService.databaseExecutor.execute(
						new SyncContentHashTask(updateService, arrayList, contentHashDao, 2));
				break;
		}
	}
}
