// MetadataResolver.build(): the runtime component builder; nothing in this tree calls build() on a MetadataResolver. Set apart as it is, out of the build.
package app.focus;

import android.content.Context;

import app.database.adapters.AppDaoImpl;
import app.dao.SessionUpdateHelper;
import app.database.dao.UserProgressDaoImpl;
import app.defaults.DefaultsHolder;
import app.history.ChannelSyncManager;
import holders.ContextHolder;
import inject.Memoizer;
import app.misc.DispatchHolder;
import app.misc.MultiRoleHandler;
import w0.PageLoader;
import runtime.BaseModule;
import runtime.RuntimeComponent;
import support.AdapterHolder;
import app.sync3.SyncManager;

public final class MetadataResolverUnbuiltKinds {
   /**
    * Must be set before build(), or build() throws.
    */
   public Context context;

   // The same adapter holder and session provider instances are shared by several consumers.
   public RuntimeComponent build() {
      Context context = this.context;
      if (context != null) {
         RuntimeComponent component = new RuntimeComponent();
         // Each dependency is built from ones made on earlier lines, so this order must hold;
         // moving a line up would hand a constructor a field that is still null.
         component.baseProvider = Memoizer.memoize(BaseModule.INSTANCE);
         component.contextHolder = new ContextHolder(context);
         // One ContextHolder instance is shared by every dependency built here.
         component.syncManagerProvider = Memoizer.memoize(new ChannelSyncManager(component.contextHolder, new PageLoader(component.contextHolder)));
         component.dispatchHolder = new DispatchHolder(component.contextHolder, 6);
         component.roleHandlerProvider = Memoizer.memoize(new MultiRoleHandler(component.contextHolder, 6));
         // Needs dispatchHolder and roleHandlerProvider, which are why those two are built just
         // above.
         component.sessionUpdateProvider = Memoizer.memoize(new SessionUpdateHelper(component.dispatchHolder, component.roleHandlerProvider, false, 6));
         AdapterHolder adapterHolder = new AdapterHolder(component.contextHolder, component.sessionUpdateProvider, new DefaultsHolder(2, (byte)0), 1);
         // sessionUpdateProvider fills two parameter slots here.
         UserProgressDaoImpl progressDao = new UserProgressDaoImpl(component.baseProvider, component.syncManagerProvider, adapterHolder, component.sessionUpdateProvider, component.sessionUpdateProvider);
         // The SyncManager is made with 0 and then filled field by field; sessionUpdateProvider
         // goes into three of its slots.
         SyncManager syncManager = new SyncManager(0);
         syncManager.contextHolder = component.contextHolder;
         syncManager.syncProvider = component.syncManagerProvider;
         syncManager.sessionProvider = component.sessionUpdateProvider;
         syncManager.adapterHolder = adapterHolder;
         syncManager.baseProvider = component.baseProvider;
         syncManager.sessionQueueProvider = component.sessionUpdateProvider;
         syncManager.sessionCleanupProvider = component.sessionUpdateProvider;
         // The arguments map to the factory's providers as executor = baseProvider, store =
         // sessionUpdateProvider, scheduler = adapterHolder, guard = sessionUpdateProvider; each
         // get() builds a new WorkInitializer from them.
         WorkInitializerFactory stateHolder = new WorkInitializerFactory(3, component.baseProvider, component.sessionUpdateProvider, adapterHolder, component.sessionUpdateProvider);
         // syncManager's fields are assigned before it is handed to AppDaoImpl.
         component.appDaoProvider = Memoizer.memoize(new AppDaoImpl(progressDao, syncManager, stateHolder, 7));
         return component;
      } else {
         // The message reads "android.content.Context must be set".
         throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
      }
   }
}
