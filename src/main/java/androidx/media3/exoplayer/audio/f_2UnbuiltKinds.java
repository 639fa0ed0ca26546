// Kinds of f_2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.audio;

import app.ui.SyncRepository;

public final class f_2UnbuiltKinds implements Runnable {
  public final int a;
  public final Object e;
  public final int c;
  public final long b;
  public final long d;

  public f_2UnbuiltKinds(SyncRepository repository, long firstId, int index, long secondId) {
    this.a = 1;
    this.e = repository;
    this.b = firstId;
    this.c = index;
    this.d = secondId;
  }

  @Override
  public final void run() {
    int kind = this.a;
    Object target = this.e;

    switch (kind) {
      case 1: {
        SyncRepository repo = (SyncRepository) target;
        int index = this.c;
        long firstId = this.b;
        long secondId = this.d;

        repo.requestSync(index, firstId, secondId);
        break;
      }
    }
  }
}
