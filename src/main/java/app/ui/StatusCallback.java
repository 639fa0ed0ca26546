package app.ui;

import com.albevo.wave_iptv.viewmodels.ActorDetailsViewModel;
import com.albevo.wave_iptv.viewmodels.ContentMoreInfoViewModel;

import java.util.function.BiConsumer;

/**
 * The whenComplete step of a lookup future: when the future finishes (with a value or an error)
 * it drops the owner's reference to that future. Kind 6: the actor screen's credits task is
 * cleared from ActorDetailsViewModel.playerSubscription, unless a newer task has taken its place.
 * Kind 7: the future leaves ContentMoreInfoViewModel.pendingFutures. Kinds 0 (content-info cache)
 * and 1 (trailer lookup) do nothing here yet.
 */
public final class StatusCallback implements BiConsumer {
    public final int kind;
    public final Object owner;
    public final Object subject;

    public StatusCallback(Object owner, Object subject, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.subject = subject;
    }

    @Override
    public final void accept(Object value, Object error) {
        switch (this.kind) {
            case 6: {
                ActorDetailsViewModel model = (ActorDetailsViewModel) this.owner;
                // The same lock the screen holds while it swaps tasks.
                synchronized (model) {
                    if (model.playerSubscription == this.subject) {
                        model.playerSubscription = null;
                    }
                }
                break;
            }
            case 7: {
                ContentMoreInfoViewModel viewModel = (ContentMoreInfoViewModel) this.owner;
                viewModel.pendingFutures.remove(this.subject);
                break;
            }
            default:
                break;
        }
    }
}
