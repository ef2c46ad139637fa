package auth.u16gw.com.base.gadgets.abs_view_holder

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The host's lifecycle events for a view holder; ignored unless overridden.
 */
interface ViewHolderLifecycleOb : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {}
}
