/*
 * Base application class that sets up a Hilt application component. The component is built lazily
 * by ApplicationComponentManager from an AppServices object wrapping this application. onCreate
 * runs the injection step once before the platform's onCreate.
 */
package com.albevo.wave_iptv;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import app.content.AppContextHolder;
import app.epg3.AppServices;
import app.epg3.MyApplicationInjector;

public abstract class Hilt_MyApplication extends Application implements GeneratedComponentManager<Object> {
  /**
   * The supplier runs only when the component is first requested.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(() -> new AppServices(new AppContextHolder(this)));
  private boolean injected = false;

  public GeneratedComponentManager<Object> componentManager() {
    return componentManagerInternal();
  }

  @Override
  public final Object generatedComponent() {
    return componentManagerInternal().generatedComponent();
  }

  public void hiltInternalInject() {
    // The flag makes repeated calls do nothing.
    if (!injected) {
      injected = true;
      MyApplicationInjector generatedComponent = (MyApplicationInjector) generatedComponent();
      MyApplication newMyApplication = (MyApplication) this;
    }
  }

  @Override
  public void onCreate() {
    // Runs before super.onCreate so the step happens first.
    hiltInternalInject();
    super.onCreate();
  }

  public final ApplicationComponentManager componentManagerInternal() {
    return componentManager;
  }
}
