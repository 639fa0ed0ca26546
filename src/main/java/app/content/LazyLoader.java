/*
 * Builds one dependency on demand from a ContentStorageManager, chosen by kind: the database,
 * session, content policy, device code, search index or sync coordinator.
 */
package app.content;

import com.albevo.wave_iptv.AppDatabase;

import java.util.Objects;

import kotlin.jvm.functions.Function0;

import account.SessionManager;
import app.core.SearchIndexManager;
import app.recording.DeviceCode;
import app.sync3.GroupSyncCoordinator;

public final class LazyLoader implements Function0 {
   public final int kind;
   public final ContentStorageManager source;

   public LazyLoader(ContentStorageManager source, int kind) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0:
         return AppDatabase.getInstance(this.source.context);
      case 1:
         return SessionManager.getInstance(this.source.context);
      case 2:
         // requireNonNull throws here if the manager's context is null, rather than later inside
         // the constructed object.
         return new PlaylistContentPolicy(Objects.requireNonNull(this.source.context));
      case 3:
         return new DeviceCode(Objects.requireNonNull(this.source.context));
      case 4:
         return SearchIndexManager.getInstance(this.source.context);
      default:
         // Any kind outside 0 to 4 lands here, built from the manager's database rather than its
         // context.
         return new GroupSyncCoordinator(this.source.getDatabase());
      }
   }
}
