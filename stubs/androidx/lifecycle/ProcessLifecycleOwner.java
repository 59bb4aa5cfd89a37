// Stand-in for androidx.lifecycle's ProcessLifecycleOwner, whose counters and flags the served
// class keeps private: the process's lifecycle, driven through the served LifecycleRegistry.
package androidx.lifecycle;

/**
 * Public constructor and fields, unlike androidx, which offers only ProcessLifecycleOwner.get()
 * and keeps its counters private.
 */
public class ProcessLifecycleOwner implements LifecycleOwner {
   public int startedCounter;
   public int resumedCounter;
   public boolean pauseSent;
   public boolean stopSent;
   public final LifecycleRegistry registry = new LifecycleRegistry(this);

   @Override
   public Lifecycle getLifecycle() {
      return registry;
   }
}
